/*
 * Drives the one-tap login flow: it registers a listener on the helper, then requests the token at
 * once if pre-fetching already succeeded, or pre-fetches first, and that success leads to the same
 * token request. A received token goes to the server through login, and a successful reply becomes
 * the session and starts the floating view. When the authorization page opens, the dialog tagged
 * "logindialog" shrinks to 70%, and the operation events restore it. The first shrink records the
 * full size in dialogWidth and dialogHeight, which both animations scale. A failed pre-fetch, or
 * the verification-code event, switches to phone code login.
 */
package com.obmenia.sdk.onelogin;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.view.WindowManager;

import com.obmenia.BeSdk;
import com.obmenia.logreport.LogReportUtils;
import com.obmenia.sdk.LoginControl;
import com.obmenia.sdk.dialog.BaseDialogFragment;
import com.obmenia.sdk.log.Log;
import com.obmenia.sdk.model.LoginReturn;
import com.obmenia.sdk.model.SDKUser;
import com.obmenia.sdk.net.http.CallBackAdapter;
import com.obmenia.sdk.net.status.BaseInfo;
import com.obmenia.sdk.utils.HttpUtils;
import com.obmenia.sdk.widget.LoadingDialog;

public class OneLogin {

    /**
     * Full dialog size, captured on the first narrow and kept for this object's life; a restore
     * animates back to these values, not to whatever size the window has then.
     */
    private int dialogWidth;
    private int dialogHeight;
    /**
     * Created lazily by the first getInstance call, without locking.
     */
    private static OneLogin instance;

    public static OneLogin getInstance() {
        if (instance == null) {
            instance = new OneLogin();
        }
        return instance;
    }

    public void startOneLogin(Activity activity) {
        Log.e("拉起一键登录");
        // Registered before either request below so the helper's callbacks reach this listener;
        // each call installs a new listener bound to the given activity.
        BeOneLoginManager.getInstance().getHelper().setAbstractTwOneLoginListener(new AbstractTwOneLoginListener() {

            @Override
            public void onAuthActivityCreate() {
                BaseDialogFragment fragmentDialog = (BaseDialogFragment) activity.getFragmentManager().findFragmentByTag("logindialog");
                // When no dialog with that tag is attached, nothing is resized.
                if (fragmentDialog!=null) {
                    narrow(fragmentDialog);
                }
            }

            //预取号成功
            @Override
            public void onPreGetTokenSuccess(String phoneNumber, boolean checkSIM) {
                Log.e("预取号成功 = " + phoneNumber + " 是否需要拉起授权 = " + checkSIM);
                LoadingDialog.cancelDialogForLoading();
                // Same request as the immediate path at the end of startOneLogin, passing the
                // agreement URL with both flags true.
                BeOneLoginManager.getInstance().getHelper().requestToken(activity, BaseInfo.argeement_url, true, true);
            }

            //预取号失败
            @Override
            public void onPreGetTokenFail(int ret, String msg) {
                Log.e("预取号失败：" + msg + ",errorMessage:" + msg);
                LoadingDialog.cancelDialogForLoading();
                // Without a pre-fetched number, login falls back to the phone verification-code
                // screen.
                LoginControl.getInstance().showPhoneLoginByCode(activity);
            }

            //取token成功
            @Override
            public void onRequestTokenSuccess(String processId, String token, String authcode) {
                Log.e("processId: " + processId + ",token:" + token + ",authcode:" + authcode);
                login(activity, processId, token, authcode);
            }

            //取token失败
            @Override
            public void onRequestTokenFail(int ret, String msg) {
                super.onRequestTokenFail(ret, msg);
            }

            //点击其他按钮
            @Override
            public void onOperationEvent(int eventIndex) {
                Log.e("onOperationEvent: event: " + eventIndex);
                // Account login, register and back only restore the dialog, and verification-code
                // login also opens the code screen; codes 5 to 8 match no branch and change
                // nothing.
                if (eventIndex == AbstractTwOneLoginListener.EVENT_ACCOUNT_LOGIN) {
                    reset(activity);
                } else if (eventIndex == AbstractTwOneLoginListener.EVENT_REGISTER
                ) {
                    reset(activity);
                } else if (eventIndex == AbstractTwOneLoginListener.EVENT_ORDER_PHONE
                        ) {
                    reset(activity);
                    LoginControl.getInstance().showPhoneLoginByCode(activity);
                } else if (eventIndex == AbstractTwOneLoginListener.EVENT_BACK
                        ) {
                    reset(activity);
                }
            }
        });
        // The no-op fallback helper returns false here and its preGetToken does nothing, so
        // without a loaded implementation no callback follows.
        if (BeOneLoginManager.getInstance().getHelper().isPreGetTokenSuccess()) {
            Log.e("预取号成功，拉起授权页");
            BeOneLoginManager.getInstance().getHelper().requestToken(activity, BaseInfo.argeement_url, true, true);
        } else {
            Log.e("预取号失败，重新预取号");
            BeOneLoginManager.getInstance().getHelper().preGetToken();
        }
    }

    /**
     * 缩小登录弹窗
     */
    private void narrow(final BaseDialogFragment dialog) {
        WindowManager.LayoutParams wl = dialog.getDialog().getWindow().getAttributes();
        // Captured only once; e.g. a 1000x600 window is recorded, and every later narrow animates
        // to 700x420 from those stored numbers.
        if (dialogWidth == 0 || dialogHeight == 0) {
            dialogWidth = wl.width;
            dialogHeight = wl.height;
        }
        // The factor runs from 1 down to 0.7, and reset runs the reverse range.
        ValueAnimator narrow = ValueAnimator.ofFloat(1, 0.7f);
        dialogAnimation(dialog, narrow);
    }

    /**
     * 恢复
     */
    private void reset(Activity activity) {
        BaseDialogFragment fragmentDialog = (BaseDialogFragment) activity.getFragmentManager().findFragmentByTag("logindialog");
        if (fragmentDialog != null) {
            ValueAnimator scale = ValueAnimator.ofFloat(0.7f, 1);
            dialogAnimation(fragmentDialog, scale);
        }
    }

    private void dialogAnimation(final BaseDialogFragment dialog, ValueAnimator animator) {
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The animated value arrives as an Object holding a Float.
                float animatorValue = (float) animation.getAnimatedValue();
                // Each frame sets the stored size times the factor, truncated to int; at 0.85 a
                // 1000-pixel width becomes 850.
                dialog.getDialog().getWindow().setLayout((int) (dialogWidth * animatorValue), (int) (dialogHeight * animatorValue));
            }
        });
        animator.setTarget(dialog);
        // A 10 ms duration makes the resize nearly immediate.
        animator.setDuration(10).start();
    }


    private void login(final Activity activity, String processId, String token, String authcode) {
        // Posts the process id, authcode and token as the "once_login" action behind a progress
        // dialog; the callbacks below handle the reply.
        HttpUtils.getInstance()
                .postBASE_URL()
                .addDo("once_login")
                .addParams("process_id", processId)
                .addParams("authcode", authcode)
                .addParams("token", token)
                .isShowprogressDia(activity, true, "登录中...")
                .build()
                .execute(new CallBackAdapter<LoginReturn>(LoginReturn.class) {
                    @Override
                    protected void onNext(LoginReturn results) {
                        // The session is stored first, then the event report, floating view start
                        // and registration report run in that order on the same result.
                        BaseInfo.gSessionObj = results;
                        LogReportUtils.getDefault().onEventReport(results);
                        LoginControl.getInstance().startFloatViewService(activity, results, results.getInfo().getP(), true, "1", true);
                        LogReportUtils.getDefault().onRegisterSuccReport(activity, results.getInfo().getUname());
                    }

                    @Override
                    protected void onError(int errcode, String errmsg, String requestId) {
                        super.onError(errcode, errmsg, requestId);
                        // After the error dialog, the auth result is reported with code 5, the
                        // error text and an empty SDKUser.
                        BeSdk.showCommonDialog(activity, errcode, errmsg);
                        BeSdk.getInstance().onAuthResult(
                                5,
                                "UserInfo is Empty caused by " + errmsg,
                                new SDKUser(),
                                true);
                    }

                    @Override
                    protected void onErrorJavaBean(LoginReturn loginReturn) {

                    }

                    @Override
                    public void onErrorData(int errcode, String errmsg, String url, String mParameters) {
                        super.onErrorData(errcode, errmsg, url, mParameters);
                        // Request-level failures are reported together with the URL and
                        // parameters.
                        LogReportUtils.getDefault().onErrReport(errcode, 1, "login: " + errmsg, url, mParameters);
                    }
                });
    }

}
