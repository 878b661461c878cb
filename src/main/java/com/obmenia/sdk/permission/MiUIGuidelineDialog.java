package com.obmenia.sdk.permission;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.obmenia.sdk.dialog.BaseDialogFragment;
import com.obmenia.sdk.utils.RUtils;

/**
 * Asks a Xiaomi user to allow the app's network access: left goes on, right opens the settings.
 */
public class MiUIGuidelineDialog extends BaseDialogFragment {
    private int leftVisible;
    private View.OnClickListener leftClickListener;
    private View.OnClickListener rightClickListener;

    public static MiUIGuidelineDialog getInstance() {
        return new MiUIGuidelineDialog();
    }

    public MiUIGuidelineDialog setLeftBtnVisibility(int visible) {
        this.leftVisible = visible;
        return this;
    }

    public MiUIGuidelineDialog setLeftClickListener(View.OnClickListener listener) {
        this.leftClickListener = listener;
        return this;
    }

    public MiUIGuidelineDialog setRightClickListener(View.OnClickListener listener) {
        this.rightClickListener = listener;
        return this;
    }

    @Override
    public String getLayoutId() {
        return "buer_dialog_common";
    }

    @Override
    public void initView(View view) {
        setCancelable(false);
        panelHeightRatio = 0.5f;
        ((TextView) view.findViewById(RUtils.addRInfo(mContext, "id", "buer_tv_common_title"))).setText("网络权限提示");
        ((TextView) view.findViewById(RUtils.addRInfo(mContext, "id", "buer_tv_common_content")))
                .setText("请在应用设置中允许本应用使用网络(WLAN与移动数据),否则无法登录。");
        Button left = (Button) view.findViewById(RUtils.addRInfo(mContext, "id", "buer_btn_common_left"));
        left.setText("已允许");
        left.setVisibility(leftVisible);
        left.setOnClickListener(leftClickListener);
        Button right = (Button) view.findViewById(RUtils.addRInfo(mContext, "id", "buer_btn_common_right"));
        right.setText("去设置");
        right.setOnClickListener(rightClickListener);
    }
}
