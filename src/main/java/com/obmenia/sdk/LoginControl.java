/*
 * Drives the SDK's login flow: choosing between one-tap, SMS-code and automatic login, sending
 * login requests, and finishing a successful login. Entry points (login, startAutoLogin, the
 * auto-login popup's timeout, ThirdLogin) post to the server through HttpUtils and store the
 * returned LoginReturn in the shared BaseInfo.gSessionObj. Password-based successes then go
 * through startFloatViewService, which reports the result, saves credentials, shows the floating
 * ball and a welcome toast, checks the account's cancellation state and requests permissions.
 * Dialogs are created by reflection and added under fixed fragment tags, so a dialog that already
 * exists is never added twice.
 */
package com.obmenia.sdk;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.obmenia.BeSdk;
import com.obmenia.OauthResp;
import com.obmenia.SDKParams;
import com.obmenia.connect.ConnectSDK;
import com.obmenia.sdk.dialog.BaseDialogFragment;
import com.obmenia.sdk.dialog.CommonDialog;
import com.obmenia.sdk.dialog.RegisterQuickDialog;
import com.obmenia.sdk.dialog.callback.SwiAccountCallBack;
import com.obmenia.sdk.floatView.FloatView;
import com.obmenia.sdk.log.Log;
import com.obmenia.sdk.model.CheckDestroyAccountBean;
import com.obmenia.sdk.model.LoginReturn;
import com.obmenia.sdk.model.SDKUser;
import com.obmenia.sdk.model.ThirdLogin;
import com.obmenia.sdk.net.http.CallBackAdapter;
import com.obmenia.sdk.net.status.BaseInfo;
import com.obmenia.sdk.net.utilss.MD5;
import com.obmenia.sdk.onelogin.OneLogin;
import com.obmenia.sdk.popwindows.SwiAccountLoadingPop;
import com.obmenia.sdk.utils.CommonUtils;
import com.obmenia.sdk.utils.HttpUtils;
import com.obmenia.sdk.utils.LoginInfoUtils;
import com.obmenia.sdk.utils.RUtils;
import com.obmenia.sdk.utils.SPUtils;
import com.obmenia.sdk.utils.ToastUtils;
import com.obmenia.sdk.widget.LoadingDialog;
import com.nbx.permission.NbxPermissionUtils;
import com.nbx.permission.NbxStyle;

public class LoginControl {
    private String mAgentId;
    private String mSiteId;
    private String mDeviceId;

    /**
     * Single shared instance, created lazily on the first getInstance call and kept for the
     * process lifetime.
     */
    private static LoginControl mLoginControl = null;

    public static LoginControl getInstance() {
        if (mLoginControl == null) {
            mLoginControl = new LoginControl();
        }
        return mLoginControl;
    }

    private LoginControl() {
    }

    /**
     * 开启悬浮球
     */
    public void startFloatViewService(final Activity mActivity, LoginReturn results, String password, boolean isSave, String channelId, boolean isShowAuthentication) {
        // The login result is handed to BeSdk first, before any UI work, so the host learns of the
        // login even if a later step throws.
        BeSdk.getInstance().loginResult(results);
        mAgentId = CommonUtils.getAgentId(mActivity);
        mSiteId = CommonUtils.getSiteId(mActivity);
        mDeviceId = CommonUtils.getDeviceParams(mActivity);
        // Closes the progress dialog and the fragment tagged "logindialog";
        // dismissAllowingStateLoss avoids an exception when the activity has already saved its
        // state.
        LoadingDialog.cancelDialogForLoading();
        BaseDialogFragment dialog = (BaseDialogFragment) mActivity.getFragmentManager().findFragmentByTag("logindialog");
        if (dialog != null)
            dialog.dismissAllowingStateLoss();

        /** 本地数据库保存用户信息 */
        if (!TextUtils.isEmpty(results.getInfo().getUname())) {
            if (!TextUtils.isEmpty(password)) {
                Log.e("no write ac");
                if (ConnectSDK.isOfficial())
                    LoginInfoUtils.addLoginInfoToStorage(mActivity, results.getInfo().getUname(), password, isSave);
            }
        }

        FloatView.getInstance().startFloatView(mActivity);//显示登录后的悬浮球
        // The welcome toast uses a custom layout whose resource and view ids are resolved by name
        // through RUtils, then shown pinned to the top of the screen.
        View toastRoot = LayoutInflater.from(mActivity).inflate(RUtils.addRInfo("layout", "buer_dialog_swiaccountloading"), null);
        TextView buer_tv_loading_text = toastRoot.findViewById(RUtils.addRInfo("id", "buer_tv_loading_text"));
        buer_tv_loading_text.setText("亲爱的" + results.getInfo().getUname() + ",欢迎回来");
        Toast toastStart = new Toast(mActivity);
        toastStart.setGravity(Gravity.TOP, 0, 0);
        // 设置Toast显示的View对象
        toastStart.setView(toastRoot);
        toastStart.show();

        Log.e("results.getYs_wz_0001().getLogin() : " + (results.getInfo().getYs_wz_0001() != null ? results.getInfo().getYs_wz_0001().getLogin() : null));
        /* 实名认证 */
        if (results.getInfo().getYs_wz_0001() != null && results.getInfo().getYs_wz_0001().getLogin() == 1 && isShowAuthentication) {
        }

        // Runs after the float view and toast, so the cancellation dialog and permission prompts
        // appear over the logged-in screen.
        destroyAccount(mActivity);
        checkPermission(mActivity);
    }

    /**
     * Asks the server for the account's cancellation state. When gChannelId is "1" the uid comes
     * from BaseInfo.gSessionObj, so a login must have stored that session first; every path that
     * reaches this through startFloatViewService sets it beforehand. For any other channel the uid
     * comes from BeSdk's current user.
     */
    public void destroyAccount(Activity mActivity) {
        String uid = "";
        if (BaseInfo.gChannelId.equals("1")) {
            uid = BaseInfo.gSessionObj.getInfo().getUid();
        } else {
            uid = BeSdk.getInstance().getUser().getUserID();
        }
        HttpUtils.getInstance()
                .postBASE_URL()
                .addDo("checkAccount")
                .addParams("uid", uid)
                .build()
                .execute(new CallBackAdapter<CheckDestroyAccountBean>(CheckDestroyAccountBean.class) {
                    @Override
                    protected void onNext(CheckDestroyAccountBean results) {
                        //注销中 弹窗
                        if (results.getCancel_reset_login() == 1) {
                            CommonDialog commonDialog = CommonDialog.getInstance();
                            commonDialog.setTitle("温馨提示").setContent(results.getCancel_reset_msg());
                            commonDialog.setShowOneBtn(true);
                            commonDialog.setLeftText("确认");
                            commonDialog.setLeftClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Any exception thrown while dismissing, for example after the
                                    // activity has gone, is swallowed so the click handler never
                                    // crashes.
                                    try {
                                        commonDialog.dismiss();
                                    } catch (Exception e) {

                                    }
                                }
                            });
                            commonDialog.show(mActivity.getFragmentManager(), "onAuthResult");
                        }
                    }
                });
    }

    /**
     * The permission dialog style depends on the host's SDK params: a non-empty
     * BUER_PROTOCOL_GUIDELINE selects SingleDialogDesc, a missing or empty one selects NoDesc. The
     * BUER_REQUEST_PERMISSION metadata flag defaults to true when absent.
     */
    private void checkPermission(Activity activity) {
        boolean hasProtocolGuideline = false;
        SDKParams sdkParams = BeSdk.getInstance().getSDKParams();
        if (sdkParams != null && !TextUtils.isEmpty(sdkParams.getString("BUER_PROTOCOL_GUIDELINE"))) {
            hasProtocolGuideline = true;
        }

        // The listener is registered before the request so that permission results are forwarded
        // to BeApi.
        NbxPermissionUtils.getInstance()
                .addOnRequestPermissionsResultListener(new NbxPermissionUtils.OnRequestPermissionsResultListener() {
                    @Override
                    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
                        BeApi.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
                    }
                });
        NbxPermissionUtils.getInstance()
                .requestPermission(activity, "buer_permission.json",
                        CommonUtils.getBooleanFromMateData(BeSdk.getInstance().getApplication(), "BUER_REQUEST_PERMISSION", true),
                        hasProtocolGuideline ? NbxStyle.SingleDialogDesc : NbxStyle.NoDesc
                        , new NbxPermissionUtils.RequestPermissionCallback() {
                            @Override
                            public void onRequestPermissionCallback() {
                            }
                        });

    }


    /**
     * Logs in with given credentials and a session id. mContext must be an Activity, because it is
     * cast both for the progress dialog and inside the callbacks. The outer try catches only
     * failures while building and sending the request, such as a null password; exceptions in the
     * callbacks are not caught here.
     */
    public void startAutoLogin(final Context mContext, final String username, final String password, final boolean isCutLogin, final String channelId, String sessionId) {
        try {
            //pwd长度
            int type = password.length() == 32 ? 2 : 1;
            HttpUtils.getInstance()
                    .postBASE_URL()
                    .addDo("login")
                    .addParams("uname", username)
                    .addParams("pwd", password)
                    .addParams("phpsessid", sessionId)
                    .addParams("type", type + "")
                    .isShowprogressDia((Activity) mContext, true, "登录中")
                    .build()
                    .execute(new CallBackAdapter<LoginReturn>(LoginReturn.class) {
                        @Override
                        protected void onNext(LoginReturn results) {
                            if (results.getInfo() != null) {
                                // The session is stored whenever info is present, even when
                                // isCutLogin is false; in that case nothing else happens and no UI
                                // is shown.
                                BaseInfo.gSessionObj = results;
                                if (isCutLogin) {
                                    RegisterQuickDialog.startDialog((Activity) mContext, results.getInfo().getUname(), password);
                                    // The save flag comes from the "savepsd" preference, which
                                    // defaults to true, and the authentication prompt is turned
                                    // off for this path.
                                    LoginControl.this.startFloatViewService((Activity) mContext, results, password, (Boolean) SPUtils.get(mContext, "savepsd", true), channelId, false);
                                }
                            } else {
                                ToastUtils.toastShow(mContext, "登录失败,请稍后再试");
                            }
                        }

                        @Override
                        protected void onError(int ret, String msg, String desc) {
                            super.onError(ret, msg, desc);
                            // A failed request shows the server message in a dialog and reports
                            // code 5 with an empty SDKUser to the host.
                            BeSdk.showCommonDialog((Activity) mContext, ret, msg);
                            BeSdk.getInstance().onAuthResult(5,
                                    "UserInfo is Empty caused by " + msg,
                                    new SDKUser(), true);
                        }

                        @Override
                        protected void onErrorJavaBean(LoginReturn loginReturn) {
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * The floating ball is torn down first so that it never stays from a previous session. Manual
     * login is chosen when either the stored account or the stored password is empty. Otherwise
     * the "isautologin" preference, default false, decides between the auto-login popup and the
     * manual dialog.
     */
    public void login(Activity activity, String channelId) {
        FloatView.getInstance().onDestroyFloatView();
        if (activity != null && !activity.isFinishing()) {
            if (TextUtils.isEmpty(RUtils.getStringKeyForValue(activity, "buer_account")) || TextUtils.isEmpty(RUtils.getStringKeyForValue(activity, "buer_password"))) {
                Log.i("手动登录");
                showPhoneLginDialog(activity);
            } else {
                boolean isautologin = (boolean) SPUtils.get(activity, "isautologin", false);
                if (isautologin) {
                    Log.i("自动登录");
                    initAutoLogin(activity, channelId);
                    return;
                } else {
                    showPhoneLginDialog(activity);
                }

            }
        } else {
            Log.i("activity is null or isFinishing");
        }
    }

    /**
     * 跳转到手机验证码登录
     */
    public void showPhoneLoginByCode(Activity mActivity) {
        Log.e("手机短信登录");

        FragmentManager fragmentManager = mActivity.getFragmentManager();
        BaseDialogFragment loginByPhoneCodeDialog = (BaseDialogFragment) fragmentManager.findFragmentByTag("loginByPhoneCodeDialog");
        if (loginByPhoneCodeDialog == null) {
            try {
                loginByPhoneCodeDialog = (BaseDialogFragment) Class.forName("com.obmenia.sdk.login.dialog.LoginByPhoneCodeDialog").newInstance();
                if (loginByPhoneCodeDialog != null && !loginByPhoneCodeDialog.isAdded() && !loginByPhoneCodeDialog.isVisible() && !loginByPhoneCodeDialog.isRemoving()) {
                    fragmentManager.beginTransaction().add(loginByPhoneCodeDialog, "loginByPhoneCodeDialog").commitAllowingStateLoss();
                }
            } catch (Exception ignored) {
                Log.e("ignored : " + ignored);
            }
        }
    }

    /**
     * 显示手机登录弹窗
     */
    public void showPhoneLginDialog(Activity mActivity) {
        // A non-empty BUER_ONELOGIN_APPID metadata value selects one-tap login behind a loading
        // dialog; otherwise the SMS-code dialog is added in the same way as in
        // showPhoneLoginByCode.
        if (!TextUtils.isEmpty(CommonUtils.getStringFromMateData(mActivity, "BUER_ONELOGIN_APPID"))) {
            Log.e("一键登录");
            LoadingDialog.showDialogForLoading(mActivity, "加载中", true);
            OneLogin.getInstance().startOneLogin(mActivity);
        } else {
            Log.e("手机短信登录");

            FragmentManager fragmentManager = mActivity.getFragmentManager();
            BaseDialogFragment loginByPhoneCodeDialog = (BaseDialogFragment) fragmentManager.findFragmentByTag("loginByPhoneCodeDialog");
            if (loginByPhoneCodeDialog == null) {
                try {
                    loginByPhoneCodeDialog = (BaseDialogFragment) Class.forName("com.obmenia.sdk.login.dialog.LoginByPhoneCodeDialog").newInstance();
                    if (loginByPhoneCodeDialog != null && !loginByPhoneCodeDialog.isAdded() && !loginByPhoneCodeDialog.isVisible() && !loginByPhoneCodeDialog.isRemoving()) {
                        fragmentManager.beginTransaction().add(loginByPhoneCodeDialog, "loginByPhoneCodeDialog").commitAllowingStateLoss();
                    }
                } catch (Exception ignored) {
                    Log.e("ignored : " + ignored);
                }
            }
        }
    }

    /**
     * 显示快速登录
     */
    public void showRegFastDialog(Activity mActivity) {
        // Same tag-guarded, reflective add as the phone dialog, but under "registerQuickDialog",
        // and any failure is silently ignored.
        FragmentManager fragmentManager = mActivity.getFragmentManager();
        BaseDialogFragment registerQuickDialog = (BaseDialogFragment) fragmentManager.findFragmentByTag("registerQuickDialog");
        if (registerQuickDialog == null) {
            try {
                registerQuickDialog = (BaseDialogFragment) Class.forName("com.obmenia.sdk.login.dialog.RegisterQuickDialog").newInstance();
                if (registerQuickDialog != null && !registerQuickDialog.isAdded() && !registerQuickDialog.isVisible() && !registerQuickDialog.isRemoving()) {
                    fragmentManager.beginTransaction().add(registerQuickDialog, "registerQuickDialog").commitAllowingStateLoss();
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * 显示选择账号的悬浮窗
     */
    public void showSelectAccDialog(Activity mActivity) {
        FragmentManager fragmentManager = mActivity.getFragmentManager();
        BaseDialogFragment selectAccDialog = (BaseDialogFragment) fragmentManager.findFragmentByTag("selectAccDialog");
        if (selectAccDialog == null) {
            try {
                selectAccDialog = (BaseDialogFragment) Class.forName("com.obmenia.sdk.login.dialog.SelectAccDialog").newInstance();
                // The account picker is made non-cancelable, so back presses and outside touches
                // cannot close it without a choice.
                selectAccDialog.setCancelable(false);
                if (selectAccDialog != null && !selectAccDialog.isAdded() && !selectAccDialog.isVisible() && !selectAccDialog.isRemoving()) {
                    fragmentManager.beginTransaction().add(selectAccDialog, "selectAccDialog").commitAllowingStateLoss();
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * 自动登录，加载中可切换账号
     */
    private void initAutoLogin(final Activity mActivity, final String channelId) {
        if (!CommonUtils.isNetWorkAvailable(mActivity)) {
            ToastUtils.toastShow(mActivity, "网络异常,请检查连接状态或稍后再试");
            return;
        }
        final SwiAccountLoadingPop swiAccountLoadingPop = new SwiAccountLoadingPop(mActivity);
        swiAccountLoadingPop.setswiAccountCallBack(new SwiAccountCallBack() {
            @Override
            public void timeOutLogin() {
                final String uname = RUtils.getStringKeyForValue(mActivity, "buer_account");
                final String psd = RUtils.getStringKeyForValue(mActivity, "buer_password");
                // Same 32-character rule as startAutoLogin; unlike that method, no phpsessid and
                // no progress dialog are sent.
                int type = psd.length() == 32 ? 2 : 1;
                HttpUtils.getInstance()
                        .postBASE_URL()
                        .addDo("login")
                        .addParams("uname", uname)
                        .addParams("pwd", psd)
                        .addParams("type", type + "")
                        .build()
                        .execute(new CallBackAdapter<LoginReturn>(LoginReturn.class) {
                            @Override
                            protected void onNext(LoginReturn results) {
                                if (results.getInfo() != null) {
                                    BaseInfo.gSessionObj = results;
                                    // Auto-login always saves the credentials and allows the
                                    // authentication prompt, unlike the switch-account path in
                                    // startAutoLogin.
                                    LoginControl.getInstance().startFloatViewService(mActivity, results, psd, true, channelId, true);
                                } else {
                                    ToastUtils.toastShow(mActivity, "登录失败,请稍后再试");
                                }
                            }

                            @Override
                            protected void onError(int ret, String msg, String desc) {
                                super.onError(ret, msg, desc);
                                BeSdk.showCommonDialog(mActivity, ret, msg);
                                BeSdk.getInstance().onAuthResult(5,
                                        "UserInfo is Empty caused by " + msg,
                                        new SDKUser(), true);
                            }

                            @Override
                            protected void onErrorJavaBean(LoginReturn loginReturn) {
                            }
                        });
            }

            @Override
            public void swiAccount() {
                FloatView.getInstance().onDestroyFloatView();
                // Clearing "isautologin" before calling login() is required: login reads this
                // flag, so with it false the manual dialog opens instead of this popup reopening
                // in a loop.
                SPUtils.put(mActivity, "isautologin", false);

                // When the buer_ISTENCENT metadata flag is true, no login dialog is opened here
                // and the floating ball stays destroyed.
                if (!CommonUtils.getBooleanFromMateData(mActivity, "buer_ISTENCENT"))
                    LoginControl.this.login(mActivity, channelId);
            }
        });
        swiAccountLoadingPop.setOutsideTouchable(false);
        swiAccountLoadingPop.showPop();
        return;
    }

    /**
     * 第三方登录
     */
    public void ThirdLogin(Context context, OauthResp oauthResp) {
        String openId = oauthResp.getOpenId();
        String type = "wechat";
        if (oauthResp.getLoginType() == 258) {
            type = "qq";
        }
        String loginSign = MD5.getMD5String(MD5.getMD5String(openId + type) + "<login-sign-salt>");
        HttpUtils.getInstance()
                .postTHIRD_LOGIN_URL()
                .addParams("openId", openId)
                .addParams("loginType", type)
                .addParams("loginSign", loginSign)
                .build()
                .execute(new CallBackAdapter<ThirdLogin>(ThirdLogin.class) {
                    @Override
                    protected void onNext(ThirdLogin thirdLogin) {
                        // The result is stored as the session and reported directly; unlike
                        // password logins, this path does not show the floating ball, the toast or
                        // the account and permission checks.
                        BaseInfo.gSessionObj = thirdLogin;
                        BeSdk.getInstance().loginResult(thirdLogin);
                    }
                });
    }

}
