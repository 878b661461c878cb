/*
 * Builds a two-button dialog on top of CommonDialog. getInstance fills the title, the content and
 * the left label. The chained setters only store values, and initView applies them to the inflated
 * view. So the setters must be called before the view exists, because a later call changes a field
 * that initView has already read.
 */
package com.obmenia.sdk.permission;

import android.view.View;
import android.widget.Button;

import com.obmenia.sdk.dialog.CommonDialog;
import com.obmenia.sdk.utils.RUtils;

/**
 * Asks a Xiaomi user to allow the app's network access: left goes on, right opens the settings.
 */
public class MiUIGuidelineDialog extends CommonDialog {
    /**
     * Passed straight to View.setVisibility, so it takes VISIBLE, INVISIBLE or GONE; left unset it
     * is 0, which equals View.VISIBLE.
     */
    private int leftVisible;
    private View.OnClickListener rightClickListener;

    public static MiUIGuidelineDialog getInstance() {
        MiUIGuidelineDialog dialog = new MiUIGuidelineDialog();
        dialog.setTitle("网络权限提示").setContent("请在应用设置中允许本应用使用网络(WLAN与移动数据),否则无法登录。")
                .setLeftText("已允许");
        return dialog;
    }

    public MiUIGuidelineDialog setLeftBtnVisibility(int visible) {
        this.leftVisible = visible;
        return this;
    }

    public MiUIGuidelineDialog setLeftClickListener(View.OnClickListener listener) {
        super.setLeftClickListener(listener);
        return this;
    }

    public MiUIGuidelineDialog setRightClickListener(View.OnClickListener listener) {
        this.rightClickListener = listener;
        return this;
    }

    @Override
    public void initView(View view) {
        super.initView(view);
        // Without this, back or an outside touch could close the dialog without either button
        // being pressed.
        setCancelable(false);
        view.findViewById(RUtils.addRInfo(mContext, "id", "buer_btn_common_left")).setVisibility(leftVisible);
        Button right = view.findViewById(RUtils.addRInfo(mContext, "id", "buer_btn_common_right"));
        right.setText("去设置");
        // A null listener leaves the right button with no click action.
        right.setOnClickListener(rightClickListener);
    }
}
