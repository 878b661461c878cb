/*
 * BeSdk is a single shared instance that holds the game's Application, its settings and its
 * listener. Every login outcome, success or failure, goes through onAuthResult. init derives the
 * server addresses from BUER_DOMAIN, sends the init request, and on a ret 1 answer copies the
 * policy settings into the static BaseInfo fields. loginResult turns a login answer into the
 * stored SDKUser and reports success. showCommonDialog is the shared way the login screens show a
 * server error.
 */
package com.obmenia;

import android.app.Activity;
import android.app.Application;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.obmenia.sdk.dialog.CommonDialog;
import com.obmenia.sdk.log.Log;
import com.obmenia.sdk.model.LoginReturn;
import com.obmenia.sdk.model.SDKUser;
import com.obmenia.sdk.net.http.CallBackAdapter;
import com.obmenia.sdk.net.service.BaseService;
import com.obmenia.sdk.net.status.BaseInfo;
import com.obmenia.sdk.onelogin.BeOneLoginManager;
import com.obmenia.sdk.utils.CommonUtils;
import com.obmenia.sdk.utils.HttpUtils;

/**
 * The SDK's entry: the game hands init its settings and its listener, and is told each login
 * through onAuthResult.
 */
public class BeSdk {
    /** The code that onAuthResult gives for a successful login; 5 is a failed one. */
    public static final int AUTH_SUCCESS = 1;

    public interface AuthListener {
        void onAuthResult(int code, String msg, SDKUser user, boolean fromSdk);
    }

    /**
     * Created eagerly when the class loads, so getInstance is always non-null.
     */
    private static final BeSdk INSTANCE = new BeSdk();
    private Application mApplication;
    private SDKParams mSDKParams;
    /**
     * Stays null until init runs; onAuthResult only logs when there is no listener.
     */
    private AuthListener mListener;
    /**
     * Starts as an empty user and is only ever replaced by a new SDKUser, so getUser never returns
     * null.
     */
    private SDKUser mUser = new SDKUser();

    public static BeSdk getInstance() {
        return INSTANCE;
    }

    /**
     * Keeps the app and settings, points the server addresses at BUER_DOMAIN, asks the server's
     * init for the policy settings, and starts one-tap login when BUER_ONELOGIN_APPID is set.
     */
    public void init(Application application, SDKParams params, AuthListener listener) {
        mApplication = application;
        mSDKParams = params;
        mListener = listener;
        // BaseService's addresses are empty strings until this call, so it has to run before any
        // request is built.
        BaseService.setDomain(params.getString("BUER_DOMAIN"));
        HttpUtils.getInstance().postBASE_URL()
                .addDo("init")
                .build()
                .execute(new CallBackAdapter<JsonObject>(JsonObject.class) {
                    @Override
                    protected void onNext(JsonObject info) {
                        // Runs only on a ret 1 answer. A missing key leaves show_xy at 0 and the
                        // urls at null; a failed request changes none of these fields.
                        BaseInfo.show_xy = info.has("show_xy") ? info.get("show_xy").getAsInt() : 0;
                        BaseInfo.ysxy_url = info.has("ysxy_url") ? info.get("ysxy_url").getAsString() : null;
                        BaseInfo.argeement_url = info.has("argeement_url") ? info.get("argeement_url").getAsString() : null;
                    }
                });
        String appId = CommonUtils.getStringFromMateData(application, "BUER_ONELOGIN_APPID");
        // TextUtils.isEmpty covers both a missing and an empty meta-data value; either one skips
        // the one-tap login setup.
        if (!TextUtils.isEmpty(appId)) {
            BeOneLoginManager.getInstance().init();
            // The manager's init comes first, and only then is its helper given the app and the
            // app id.
            BeOneLoginManager.getInstance().getHelper().init(application, appId);
        }
    }

    public Application getApplication() {
        return mApplication;
    }

    public SDKParams getSDKParams() {
        return mSDKParams;
    }

    public SDKUser getUser() {
        return mUser;
    }

    /**
     * Tells the game who logged in.
     */
    public void loginResult(LoginReturn results) {
        // Needs an answer with a non-null info; the previous user is replaced, not updated.
        mUser = new SDKUser(results.getInfo().getUid(), results.getInfo().getUname());
        onAuthResult(AUTH_SUCCESS, "登录成功", mUser, true);
    }

    /**
     * Public because the dialogs report failures through it too, for example LoginDialog's code 5
     * with an empty SDKUser. It always logs, and it forwards to the listener only when one is set.
     */
    public void onAuthResult(int code, String msg, SDKUser user, boolean fromSdk) {
        Log.i("onAuthResult " + code + " " + msg);
        if (mListener != null) {
            mListener.onAuthResult(code, msg, user, fromSdk);
        }
    }

    /**
     * A one-button dialog telling why a request failed.
     */
    public static void showCommonDialog(Activity activity, int ret, String msg) {
        CommonDialog dialog = CommonDialog.getInstance();
        // The error code is appended to the message in brackets; ret -1 with message m reads "m
        // (-1)".
        dialog.setTitle("温馨提示").setContent(msg + " (" + ret + ")");
        dialog.setShowOneBtn(true);
        dialog.setLeftText("确定");
        dialog.show(activity.getFragmentManager(), "commonDialog");
    }
}
