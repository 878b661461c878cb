/*
 * Logs the user in with a phone number and a verification code. Every control sends its click
 * through one onClick, which checks the network first. It then needs a phone number before
 * requesting a code, and both fields before logging in. A successful code request stores its
 * result in mGetVerificationCodeResult, and doPhoneLogin will not send anything until that field
 * is set, so the code must be requested first. A successful login dismisses the dialog, keeps the
 * response in BaseInfo.gSessionObj and hands off to LoginControl. The other controls open the
 * agreement page, the general login dialog or the account selection dialog.
 */
package com.obmenia.sdk.login.dialog;

import android.app.FragmentManager;
import android.content.Intent;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.obmenia.BeSdk;
import com.obmenia.logreport.LogReportUtils;
import com.obmenia.sdk.LoginControl;
import com.obmenia.sdk.activity.CommonWebActivity;
import com.obmenia.sdk.dialog.BaseDialogFragment;
import com.obmenia.sdk.log.Log;
import com.obmenia.sdk.model.GetVerificationCodeResult;
import com.obmenia.sdk.model.LoginReturn;
import com.obmenia.sdk.model.SDKUser;
import com.obmenia.sdk.net.http.CallBackAdapter;
import com.obmenia.sdk.net.service.BaseService;
import com.obmenia.sdk.net.status.BaseInfo;
import com.obmenia.sdk.utils.CommonUtils;
import com.obmenia.sdk.utils.HttpUtils;
import com.obmenia.sdk.utils.RUtils;
import com.obmenia.sdk.utils.ToastUtils;
import com.obmenia.sdk.widget.CountDownTimerButton;

/**
 * 手机验证码登录
 */
public class LoginByPhoneCodeDialog extends BaseDialogFragment implements View.OnClickListener {

    private EditText mET_PhoneNumInput;
    private EditText mET_VerificationCodeInput;
    private CountDownTimerButton mBtn_GetVerificationCode;
    private Button mBtn_LoginByPhoneNum;
    private TextView buer_tv_accept_agreement;
    /**
     * Default agreement page. A click on the agreement link may overwrite it with the server or
     * local URL, and that overwrite stays in place for later clicks.
     */
    private String buer_tv_accept_agreement_url = BaseService.COMMON_DOMAIN_IMAGE + "/html/xieyi.html";
    private String buer_tv_local_accept_agreement_url = null;      //本地字符串资源中配置的用户及隐私协议链接
    private TextView buer_tv_login_other;
    private ImageView buer_img_goto_select_acc;
    private CheckBox buer_cb_accept_agreement;
    /**
     * Set only after a successful code request. doPhoneLogin only checks it for null and never
     * reads its contents.
     */
    private GetVerificationCodeResult mGetVerificationCodeResult;


    @Override
    public String getLayoutId() {
        return "buer_login_phone_code";
    }

    @Override
    public void initView(View mView) {
        // Back presses and outside touches cannot cancel the dialog, so the back icon and the
        // other-login link are the exits.
        this.setCancelable(false);

        mET_PhoneNumInput = mView.findViewById(RUtils.addRInfo("id", "buer_phonenum_input"));
        mET_VerificationCodeInput = mView.findViewById(RUtils.addRInfo("id", "buer_verificationcode_input"));
        mBtn_GetVerificationCode = mView.findViewById(RUtils.addRInfo("id", "buer_btn_getverificationcode"));
        mBtn_LoginByPhoneNum = mView.findViewById(RUtils.addRInfo("id", "buer_btn_login_phonenum"));
        buer_tv_accept_agreement = mView.findViewById(RUtils.addRInfo("id", "buer_tv_accept_agreement"));
        buer_tv_login_other = mView.findViewById(RUtils.addRInfo("id", "buer_tv_login_other"));
        buer_img_goto_select_acc = mView.findViewById(RUtils.addRInfo("id", "buer_img_goto_select_acc"));

        mBtn_GetVerificationCode.setOnClickListener(this);
        mBtn_LoginByPhoneNum.setOnClickListener(this);
        buer_tv_login_other.setOnClickListener(this);
        buer_img_goto_select_acc.setOnClickListener(this);

        // A zero id counts as a missing resource, which leaves the local URL null so the server or
        // default URL is used.
        int local_accept_agreement_url_string_id = RUtils.addRInfo(mContext, "string", "local_accept_agreement_url");
        buer_tv_local_accept_agreement_url = local_accept_agreement_url_string_id != 0 ? mContext.getString(local_accept_agreement_url_string_id) : null;

        // The layout may lack the agreement link and checkbox, so both are null-checked here and
        // at login.
        if (null != buer_tv_accept_agreement) {
            buer_tv_accept_agreement.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            buer_tv_accept_agreement.getPaint().setAntiAlias(true);
            buer_tv_accept_agreement.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Precedence from lowest to highest is the default page, then
                    // BaseInfo.argeement_url, then the local resource; for example, when both of
                    // the last two are set, the local URL opens.
                    if (!TextUtils.isEmpty(BaseInfo.argeement_url)) {
                        buer_tv_accept_agreement_url = BaseInfo.argeement_url;
                    }
                    if (!TextUtils.isEmpty(buer_tv_local_accept_agreement_url)) {
                        buer_tv_accept_agreement_url = buer_tv_local_accept_agreement_url;
                    }
                    Intent intent = new Intent(mContext, CommonWebActivity.class).putExtra("url", buer_tv_accept_agreement_url);
                    mContext.startActivity(intent);
                }
            });
        }
        buer_cb_accept_agreement = mView.findViewById(RUtils.addRInfo("id", "buer_cb_accept_agreement"));
        if (null != buer_cb_accept_agreement) {
            // Consent starts unchecked every time the view is built.
            buer_cb_accept_agreement.setChecked(false);
        }
    }


    @Override
    public void onClick(View v) {
        // The network check runs before any branch, so while offline even the other-login link and
        // the back icon only show this toast.
        if (!CommonUtils.isNetWorkAvailable(mContext)) {
            ToastUtils.toastShow(mContext, "网络异常,请检查连接状态或稍后再试");
        } else if (v == mBtn_GetVerificationCode && !TextUtils.isEmpty(mET_PhoneNumInput.getText())) {
            LogReportUtils.getDefault().onReportInterval("80");
            getVerificationCode();
        } else if (v == mBtn_LoginByPhoneNum && !TextUtils.isEmpty(mET_PhoneNumInput.getText()) && !TextUtils.isEmpty(mET_VerificationCodeInput.getText())) {
            // When the layout has no agreement checkbox, login goes ahead without consent.
            if (null != buer_cb_accept_agreement) {
                if (buer_cb_accept_agreement.isChecked()) {
                    doPhoneLogin();
                } else {
                    ToastUtils.toastShow(mContext, "请先阅读并同意用户及隐私协议");
                }
            } else {
                doPhoneLogin();
            }
        } else if (buer_tv_login_other == v) {
            otherLogin();
        } else if (buer_img_goto_select_acc == v) {
            // This dialog is dismissed first, then the account selection dialog is shown.
            dismiss();
            LoginControl.getInstance().showSelectAccDialog(mContext);
        }


    }

    /**
     * 手机验证码登录页面，点击其它登录
     */
    private void otherLogin() {
        Log.e("其它登录方式");
        dismiss();
        FragmentManager manager = mContext.getFragmentManager();
        // If a dialog tagged logindialog already exists, nothing new is added. Otherwise one is
        // created by reflection from its class name, and any failure, such as a missing class or
        // an instantiation error, is only logged.
        BaseDialogFragment loginDialog = (BaseDialogFragment) manager.findFragmentByTag("logindialog");
        if (loginDialog == null) {
            try {
                loginDialog = (BaseDialogFragment) Class.forName("com.obmenia.sdk.dialog.LoginDialog").newInstance();
                if (loginDialog != null && !loginDialog.isAdded() && !loginDialog.isVisible() && !loginDialog.isRemoving()) {
                    // commitAllowingStateLoss lets the add go through even after the activity has
                    // saved its state.
                    manager.beginTransaction().add(loginDialog, "logindialog").commitAllowingStateLoss();
                    Log.e("dialog添加成功  ");
                } else {
                    Log.e("dialog添加失败");
                }
            } catch (Exception e) {
                Log.e(e.getMessage());
            }
        }
    }


    private void getVerificationCode() {

        // Posts only the typed phone number, with a progress dialog shown while the request runs.
        HttpUtils.getInstance().postBASE_URL()
                .addDo("get_login_phone_code")   //手机登录 获取验证码
                .addParams("phone", mET_PhoneNumInput.getText().toString())
                .isShowprogressDia(mContext, true, "验证码发送中")
                .build()
                .execute(new CallBackAdapter<GetVerificationCodeResult>(GetVerificationCodeResult.class) {

                    @Override
                    protected void onNext(GetVerificationCodeResult t) {
                        mGetVerificationCodeResult = t;
                        // The countdown starts only after a successful response; the server
                        // message is concatenated with an empty string before it is toasted.
                        mBtn_GetVerificationCode.startTimer();
                        ToastUtils.toastShow(mContext, t.getMsg() + "");
                    }

                });
    }

    private void doPhoneLogin() {
        if (null != mGetVerificationCodeResult) {
            LogReportUtils.getDefault().onReportInterval("90");

            // This request carries the session id from BaseInfo.tempPhpsessid and the typed code,
            // but not the phone number.
            HttpUtils.getInstance().postBASE_URL()
                    .addDo("check_login_phone_code")  //手机登录
                    .addParams("phpsessid", BaseInfo.tempPhpsessid)
                    .addParams("code", mET_VerificationCodeInput.getText().toString())
                    .isShowprogressDia(mContext, true, "登录中...")
                    .build()
                    .execute(new CallBackAdapter<LoginReturn>(LoginReturn.class) {
                        @Override
                        protected void onNext(LoginReturn results) {
                            // The success order is to dismiss, keep the response as the global
                            // session, and report the event. It then starts the floating view
                            // service with the value from getInfo().getP() and reports the user
                            // name as a registration success.
                            LoginByPhoneCodeDialog.this.dismiss();
                            BaseInfo.gSessionObj = results;
                            LogReportUtils.getDefault().onEventReport(results);

                            LoginControl.getInstance().startFloatViewService(mContext, results, results.getInfo().getP(), true, "1", true);
                            LogReportUtils.getDefault().onRegisterSuccReport(mContext, results.getInfo().getUname());
                        }

                        @Override
                        protected void onError(int ret, String msg, String mParameters) {
                            super.onError(ret, msg, mParameters);
                            // On failure a common dialog shows the code and message, and auth
                            // result 5 is reported with an empty SDKUser, so the caller still gets
                            // a result.
                            BeSdk.showCommonDialog(mContext, ret, msg);
                            BeSdk.getInstance().onAuthResult(5,
                                    "UserInfo is Empty caused by " + msg, new SDKUser(), true);

                        }

                        @Override
                        public void onErrorData(int ret, String msg, String url, String mParameters) {
                            super.onErrorData(ret, msg, url, mParameters);
                            // Error payloads are also reported with the request url and
                            // parameters, and the message is prefixed with "login: ".
                            LogReportUtils.getDefault().onErrReport(ret, 1, "login: " + msg, url, mParameters);
                        }

                        @Override
                        protected void onErrorJavaBean(LoginReturn loginReturn) {
                        }

                    });
        } else {
            // A login click before any successful code request only shows this toast.
            ToastUtils.toastShow(mContext, "请先获取验证码");
        }
    }


}
