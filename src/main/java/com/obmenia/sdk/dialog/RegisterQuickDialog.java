package com.obmenia.sdk.dialog;

import android.app.Activity;
import android.view.View;

/**
 * Shows a newly registered account and its password, so the player can note them.
 */
public class RegisterQuickDialog {

    public static void startDialog(Activity activity, String uname, String pwd) {
        final CommonDialog dialog = CommonDialog.getInstance();
        dialog.setTitle("注册成功,请牢记账号密码").setContent("账号：" + uname + "\n密码：" + pwd);
        dialog.setShowOneBtn(true);
        dialog.setLiftText("我已记住");
        dialog.setLiftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show(activity.getFragmentManager(), "registerSuccessDialog");
    }
}
