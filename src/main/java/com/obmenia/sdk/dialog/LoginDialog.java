/*
 * Handles account and password login. onClick sends the register link to AccRegView, which takes
 * over the content frame. Every other click goes through a network check and an empty-field check
 * before login posts the request. On a ret 1 answer it stores the session in BaseInfo and hands
 * over to LoginControl. On any failure, including no answer at all, it shows a toast, opens a
 * common dialog and reports code 5 to the game.
 */
package com.obmenia.sdk.dialog;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.obmenia.BeSdk;
import com.obmenia.sdk.LoginControl;
import com.obmenia.sdk.login.AccRegView;
import com.obmenia.sdk.model.LoginReturn;
import com.obmenia.sdk.model.SDKUser;
import com.obmenia.sdk.net.http.CallBackAdapter;
import com.obmenia.sdk.net.status.BaseInfo;
import com.obmenia.sdk.utils.CommonUtils;
import com.obmenia.sdk.utils.HttpUtils;
import com.obmenia.sdk.utils.RUtils;
import com.obmenia.sdk.utils.ToastUtils;

/**
 * Account and password login (tag "logindialog"); its register link puts AccRegView in its place.
 */
public class LoginDialog extends BaseDialogFragment implements View.OnClickListener {
    private FrameLayout mContent;
    private EditText mAccount;
    private EditText mPassword;
    private View mLogin;
    private View mRegister;

    @Override
    public String getLayoutId() {
        return "buer_dialog_login";
    }

    @Override
    public void initView(View view) {
        // Back and outside touches cannot close it; the player has to log in or register.
        setCancelable(false);
        mContent = view.findViewById(RUtils.addRInfo("id", "buer_fl_login_content"));
        mAccount = view.findViewById(RUtils.addRInfo("id", "buer_et_login_account"));
        mPassword = view.findViewById(RUtils.addRInfo("id", "buer_et_login_password"));
        mLogin = view.findViewById(RUtils.addRInfo("id", "buer_btn_login"));
        mRegister = view.findViewById(RUtils.addRInfo("id", "buer_tv_login_register"));
        mLogin.setOnClickListener(this);
        mRegister.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The register link is checked before the network, so switching to registration works
        // offline.
        if (v == mRegister) {
            // The frame's current children are removed before AccRegView is added, so only one
            // form shows at a time.
            mContent.removeAllViews();
            mContent.addView(new AccRegView(mContext));
        } else if (!CommonUtils.isNetWorkAvailable(mContext)) {
            ToastUtils.toastShow(mContext, "网络异常,请检查连接状态或稍后再试");
        } else if (TextUtils.isEmpty(mAccount.getText()) || TextUtils.isEmpty(mPassword.getText())) {
            ToastUtils.toastShow(mContext, "请输入账号和密码");
        } else {
            // Both values are trimmed, so "  bob " is sent as "bob".
            login(mAccount.getText().toString().trim(), mPassword.getText().toString().trim());
        }
    }

    /**
     * psd is final so the callback can pass the plain password on to LoginControl.
     */
    private void login(String uname, final String psd) {
        HttpUtils.getInstance().postBASE_URL()
                .addDo("login")
                .addParams("uname", uname)
                .addParams("pwd", psd)
                .addParams("type", "1")
                .isShowprogressDia(mContext, true, "登录中")
                .build()
                .execute(new CallBackAdapter<LoginReturn>(LoginReturn.class) {
                    @Override
                    protected void onNext(LoginReturn results) {
                        // Stored in BaseInfo before LoginControl is called, so the rest of the
                        // login flow can read this session.
                        BaseInfo.gSessionObj = results;
                        LoginControl.getInstance().startFloatViewService(mContext, results, psd, true, "1", true);
                    }

                    @Override
                    protected void onError(int ret, String msg, String params) {
                        // super shows the toast. The code 5 report also goes out for the ret -1
                        // that CallBackAdapter gives when there was no usable answer.
                        super.onError(ret, msg, params);
                        BeSdk.showCommonDialog(mContext, ret, msg);
                        BeSdk.getInstance().onAuthResult(5, "UserInfo is Empty caused by " + msg, new SDKUser(), true);
                    }
                });
    }
}
