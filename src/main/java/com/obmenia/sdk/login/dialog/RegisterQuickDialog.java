/*
 * Handles one-tap registration. When the view is built it fetches a generated account name and
 * password and fills both fields, and the refresh icon repeats that fetch. Submitting needs the
 * agreement checkbox ticked, a network connection and both fields non-empty; it then posts the
 * trimmed values. On success it sets the auto-login and save-password flags, dismisses itself and
 * passes the credentials and the response's session id to ControlCenter.registerSuccess. The
 * password starts masked, and a checkbox switches it between masked and visible.
 */
package com.obmenia.sdk.login.dialog;

import android.content.Intent;
import android.graphics.Paint;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.obmenia.logreport.LogReportUtils;
import com.obmenia.sdk.ControlCenter;
import com.obmenia.sdk.activity.CommonWebActivity;
import com.obmenia.sdk.dialog.BaseDialogFragment;
import com.obmenia.sdk.model.FastRegResult;
import com.obmenia.sdk.model.RegSucResult;
import com.obmenia.sdk.net.http.CallBackAdapter;
import com.obmenia.sdk.net.service.BaseService;
import com.obmenia.sdk.net.status.BaseInfo;
import com.obmenia.sdk.utils.CommonUtils;
import com.obmenia.sdk.utils.HttpUtils;
import com.obmenia.sdk.utils.RUtils;
import com.obmenia.sdk.utils.SPUtils;
import com.obmenia.sdk.utils.ToastUtils;
import com.obmenia.sdk.widget.CustomEditText;

/**
 * 快速注册 对话框
 */
public class RegisterQuickDialog extends BaseDialogFragment {

    private CustomEditText mEtaccount_login_account;
    private Button mBtnAccountLoginRe;
    private ImageView iv_login_refurbish;
    private TextView buer_tv_accept_agreement;
    /**
     * Default agreement page. The agreement link may overwrite it with the server or local URL,
     * and the overwrite stays for later clicks.
     */
    private String buer_tv_accept_agreement_url = BaseService.COMMON_DOMAIN_IMAGE + "/html/xieyi.html";
    private String buer_tv_local_accept_agreement_url = null;      //本地字符串资源中配置的用户及隐私协议链接
    private EditText mEtAccountLoginPassword;
    private CheckBox buer_cb_accept_agreement;
    private CheckBox buer_cb_account_login_hide_show;

    @Override
    public String getLayoutId() {
        return "buer_register_quick";
    }

    @Override
    public void initView(View view) {
        setCancelable(false);
        mEtaccount_login_account = view.findViewById(RUtils.addRInfo("id", "buer_account_login_account"));
        mEtAccountLoginPassword = view.findViewById(RUtils.addRInfo("id", "buer_account_login_password"));
        // Each time the account field's delete callback fires, the password field is cleared.
        mEtaccount_login_account.setmDelListener(new CustomEditText.CustomEditTextDelListener() {
            @Override
            public void DelStr() {
                mEtAccountLoginPassword.setText("");
            }
        });
        mBtnAccountLoginRe = view.findViewById(RUtils.addRInfo("id", "buer_account_login_reg"));
        mBtnAccountLoginRe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The agreement checkbox is read here without a null check, so the layout must
                // contain it.
                if (buer_cb_accept_agreement.isChecked()) {
                    initRegister();
                } else {
                    ToastUtils.toastShow(mContext, "请先阅读并同意用户及隐私协议");
                }

            }
        });
        iv_login_refurbish = view.findViewById(RUtils.addRInfo("id", "iv_login_refurbish"));

        buer_tv_accept_agreement = view.findViewById(RUtils.addRInfo("id", "buer_tv_accept_agreement"));
        // The agreement link is also used without a null check; it is underlined and opens the
        // resolved agreement page.
        buer_tv_accept_agreement.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        buer_tv_accept_agreement.getPaint().setAntiAlias(true);
        buer_tv_accept_agreement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Precedence from lowest to highest is the default page, then
                // BaseInfo.argeement_url, then the local resource, so the local URL wins when
                // present.
                if (!TextUtils.isEmpty(BaseInfo.argeement_url)) {
                    buer_tv_accept_agreement_url = BaseInfo.argeement_url;
                }
                if (!TextUtils.isEmpty(buer_tv_local_accept_agreement_url)) {
                    buer_tv_accept_agreement_url = buer_tv_local_accept_agreement_url;
                }
                mContext.startActivity(new Intent(mContext, CommonWebActivity.class).putExtra("url", buer_tv_accept_agreement_url));
            }
        });

        buer_cb_accept_agreement = view.findViewById(RUtils.addRInfo("id", "buer_cb_accept_agreement"));
        // Consent starts unchecked each time the view is built, so it must be ticked before
        // registering.
        buer_cb_accept_agreement.setChecked(false);

        iv_login_refurbish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Refresh replaces the shown pair only if the new fetch succeeds with info
                // present.
                initData();
            }
        });

        buer_cb_account_login_hide_show = view.findViewById(RUtils.addRInfo("id", "buer_cb_account_login_hide_show"));
        buer_cb_account_login_hide_show
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        // A checked box shows the password in plain text, and an unchecked box
                        // masks it.
                        if (isChecked) {
                            mEtAccountLoginPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                        } else {
                            mEtAccountLoginPassword
                                    .setTransformationMethod(PasswordTransformationMethod.getInstance());
                        }

                        // 光标移到末尾
                        mEtAccountLoginPassword.setSelection(mEtAccountLoginPassword.length());
                    }
                });
        // The change listener fires only on a change, so the masked starting state is set directly
        // here.
        mEtAccountLoginPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
        // initData also loads the local agreement URL, so the link can use it from the first
        // click.
        initData();
        // This also marks the underlying Dialog as non-cancelable, in addition to the fragment
        // flag set above.
        getDialog().setCancelable(false);
    }

    private void initData() {
        LogReportUtils.getDefault().onReportInterval("50");             //快速注册开始请求
        HttpUtils.getInstance().postBASE_URL()
                .addDo("get_reg_user")   //获取一键注册的账号密码
                .isShowprogressDia(mContext, true, "账号获取中")
                .build()
                .execute(new CallBackAdapter<FastRegResult>(FastRegResult.class) {

                    @Override
                    protected void onNext(FastRegResult t) {
                        // A null response or missing info leaves both fields as they are.
                        if (t != null && t.getInfo() != null) {
                            mEtaccount_login_account.setText(t.getInfo().getUname());
                            mEtAccountLoginPassword.setText(t.getInfo().getPwd());
                        }
                    }
                });
        // This is read again on every refresh. A zero id means there is no local resource, which
        // leaves the server or default URL in effect.
        int local_accept_agreement_url_string_id = RUtils.addRInfo(mContext, "string", "local_accept_agreement_url");
        buer_tv_local_accept_agreement_url = local_accept_agreement_url_string_id != 0 ? mContext.getString(local_accept_agreement_url_string_id) : null;
    }

    protected void initRegister() {
        // The checks run in order (network, account, password), and only the first failure is
        // toasted.
        if (!CommonUtils.isNetWorkAvailable(mContext)) {
            ToastUtils.toastShow(mContext, "网络异常,请检查连接状态或稍后再试");
        } else if (TextUtils.isEmpty(mEtaccount_login_account.getText())) {
            ToastUtils.toastShow(mContext, "未获取账号");
        } else if (TextUtils.isEmpty(mEtAccountLoginPassword.getText())) {
            ToastUtils.toastShow(mContext, "未获取密码");
        } else {
            LogReportUtils.getDefault().onReportInterval("60");             //账号、密码填写完成，提交注册
            HttpUtils.getInstance().postBASE_URL()
                    .addDo("reg")   //提交注册
                    .addParams("uname", mEtaccount_login_account.getText().toString().trim())
                    .addParams("pwd", mEtAccountLoginPassword.getText().toString().trim())
                    .isShowprogressDia(mContext, true, "登录中")
                    .build()
                    .execute(new CallBackAdapter<RegSucResult>(RegSucResult.class) {

                        @Override
                        protected void onNext(RegSucResult t) {
                            // Both preference flags are set to true before the dialog is
                            // dismissed. The fields are read again below and still hold the
                            // submitted pair.
                            SPUtils.put(mContext, "isautologin", true);
                            SPUtils.put(mContext, "savepsd", true);
                            dismiss();
                            LogReportUtils.getDefault().onEventReport(t);             //快速注册成功
                            LogReportUtils.getDefault().onRegisterSuccReport(mContext, t.getInfo().getUname());//上报注册成功
                            // Passes on the same trimmed credentials that were submitted, together
                            // with BaseInfo.gChannelId and the session id from the response.
                            ControlCenter.getInstance().registerSuccess(mContext, mEtaccount_login_account.getText().toString().trim(), mEtAccountLoginPassword.getText().toString().trim(), true, BaseInfo.gChannelId, t.getSessionId());
                        }

                        @Override
                        protected void onErrorAfterToast(int ret, String msg, String mParameters) {
                            // A registration failure shows the server message and reports the code
                            // and message.
                            ToastUtils.toastShow(mContext, msg);
                            LogReportUtils.getDefault().onRegisterErrorReport(ret, msg);
                        }
                    });
        }
    }
}
