/*
 * Shows a message dialog built through chained setters. Every getInstance call makes a new dialog.
 * The setters only store values, and initView copies them into the inflated views, so everything
 * must be set before show. Both buttons close the dialog unless the left one was given a listener
 * of its own.
 */
package com.obmenia.sdk.dialog;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.obmenia.sdk.utils.RUtils;

/**
 * A message dialog: title, content, a left button (closing it unless given a listener) and,
 * unless setShowOneBtn, a right one that closes it.
 */
public class CommonDialog extends BaseDialogFragment {
    private String title;
    private String content;
    private String leftText;
    private boolean showOneBtn;
    private View.OnClickListener leftClickListener;

    public static CommonDialog getInstance() {
        // A new dialog on every call, so settings never carry over from one dialog to the next.
        return new CommonDialog();
    }

    /**
     * Each setter returns this so calls can be chained.
     */
    public CommonDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    public CommonDialog setContent(String content) {
        this.content = content;
        return this;
    }

    public CommonDialog setShowOneBtn(boolean showOneBtn) {
        this.showOneBtn = showOneBtn;
        return this;
    }

    public CommonDialog setLeftText(String leftText) {
        this.leftText = leftText;
        return this;
    }

    public CommonDialog setLeftClickListener(View.OnClickListener listener) {
        this.leftClickListener = listener;
        return this;
    }

    @Override
    public String getLayoutId() {
        return "buer_dialog_common";
    }

    @Override
    public void initView(View view) {
        // Set here because BaseDialogFragment's onStart reads it after initView, which makes the
        // window half the screen's height.
        panelHeightRatio = 0.5f;
        ((TextView) view.findViewById(RUtils.addRInfo(mContext, "id", "buer_tv_common_title"))).setText(title);
        ((TextView) view.findViewById(RUtils.addRInfo(mContext, "id", "buer_tv_common_content"))).setText(content);
        Button left = view.findViewById(RUtils.addRInfo(mContext, "id", "buer_btn_common_left"));
        // A null leftText keeps the text the layout defines.
        if (leftText != null) {
            left.setText(leftText);
        }
        View.OnClickListener close = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        };
        // A given listener replaces the close action completely, so it has to dismiss the dialog
        // itself if it should close.
        left.setOnClickListener(leftClickListener != null ? leftClickListener : close);
        Button right = view.findViewById(RUtils.addRInfo(mContext, "id", "buer_btn_common_right"));
        // GONE also frees the button's space, so the left button stands alone.
        right.setVisibility(showOneBtn ? View.GONE : View.VISIBLE);
        right.setOnClickListener(close);
    }
}
