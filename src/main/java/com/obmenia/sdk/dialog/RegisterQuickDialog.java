/*
 * Shows the new account's name and password, on two lines, in a one-button CommonDialog tagged
 * registerSuccessDialog.
 */
package com.obmenia.sdk.dialog;

import android.app.Activity;

/**
 * Shows a newly registered account and its password, so the player can note them.
 */
public class RegisterQuickDialog {

    public static void startDialog(Activity activity, String uname, String pwd) {
        CommonDialog dialog = CommonDialog.getInstance();
        dialog.setTitle("注册成功,请牢记账号密码").setContent("账号：" + uname + "\n密码：" + pwd);
        // No left listener is set, so the only button just closes the dialog.
        dialog.setShowOneBtn(true);
        dialog.setLeftText("我已记住");
        dialog.show(activity.getFragmentManager(), "registerSuccessDialog");
    }
}
