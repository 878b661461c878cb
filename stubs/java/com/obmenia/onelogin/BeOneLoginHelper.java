// Stand-in for the carrier's one-tap login SDK (outside code that no registry serves). A plain
// stand-in: the "pre-fetch" reads the device's own line number, the auth page is a plain
// AlertDialog, and the token is the number in Base64, which the account server turns back into
// that phone's account.
package com.obmenia.onelogin;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.obmenia.sdk.onelogin.AbstractOneLoginHelper;
import com.obmenia.sdk.onelogin.AbstractTwOneLoginListener;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.UUID;

public class BeOneLoginHelper extends AbstractOneLoginHelper {

    private static final String TAG = "buer";

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private Context mContext;
    private String mAppId;
    private AbstractTwOneLoginListener mListener;
    private String mPhoneNumber;
    private boolean mPreGetTokenSuccess;

    public BeOneLoginHelper() {
    }

    @Override
    public void init(Context context, String appId) {
        mContext = context == null ? null : context.getApplicationContext() != null ? context.getApplicationContext() : context;
        mAppId = appId;
        Log.i(TAG, "one-tap login init, appId=" + appId);
    }

    @Override
    public void setAbstractTwOneLoginListener(AbstractTwOneLoginListener listener) {
        mListener = listener;
    }

    @Override
    public void preGetToken() {
        preGetToken(true);
    }

    /** Reads the line number now; the listener hears of it later on the main thread. */
    @Override
    public void preGetToken(boolean checkSim) {
        final AbstractTwOneLoginListener listener = mListener;
        final String number = readLineNumber();
        if (!TextUtils.isEmpty(number)) {
            mPhoneNumber = number;
            mPreGetTokenSuccess = true;
            Log.i(TAG, "pre-fetch ok: " + mask(number));
            post(() -> listener.onPreGetTokenSuccess(number, true), listener);
        } else {
            mPhoneNumber = null;
            mPreGetTokenSuccess = false;
            Log.i(TAG, "pre-fetch failed: no line number");
            post(() -> listener.onPreGetTokenFail(-1, "未获取到本机号码"), listener);
        }
    }

    @Override
    public boolean isPreGetTokenSuccess() {
        return mPreGetTokenSuccess;
    }

    @Override
    public void requestToken(Activity context, boolean android_MI_SIM) {
        requestToken(context, null, false, false);
    }

    /** Shows the auth page; xieyi and isSaveToken are only logged, the page keeps no token. */
    @Override
    public void requestToken(Activity activity, String xieyi, boolean isShow_xy, boolean isSaveToken) {
        final AbstractTwOneLoginListener listener = mListener;
        final String number = mPhoneNumber;
        if (!mPreGetTokenSuccess || TextUtils.isEmpty(number)) {
            post(() -> listener.onRequestTokenFail(-1, "未预取号"), listener);
            return;
        }
        if (activity == null || activity.isFinishing()) {
            post(() -> listener.onRequestTokenFail(-1, "授权页无法显示"), listener);
            return;
        }
        Log.i(TAG, "auth page, xieyi=" + xieyi + ", saveToken=" + isSaveToken);
        String message = mask(number) + (isShow_xy ? "\n登录即同意《服务协议》" : "");
        new AlertDialog.Builder(activity)
                .setTitle("本机号码一键登录")
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton("一键登录", (dialog, which) -> {
                    mPreGetTokenSuccess = false;
                    mPhoneNumber = null;
                    String token = Base64.getEncoder().encodeToString(number.getBytes(StandardCharsets.UTF_8));
                    if (listener != null) {
                        listener.onRequestTokenSuccess(UUID.randomUUID().toString(), token, UUID.randomUUID().toString());
                    }
                })
                .setNeutralButton("验证码登录", (dialog, which) -> {
                    if (listener != null) {
                        listener.onOperationEvent(AbstractTwOneLoginListener.EVENT_ORDER_PHONE);
                    }
                })
                .setNegativeButton("关闭", (dialog, which) -> {
                    if (listener != null) {
                        listener.onOperationEvent(AbstractTwOneLoginListener.EVENT_ClOSE);
                    }
                })
                .show();
        if (listener != null) {
            listener.onAuthActivityCreate();
        }
    }

    private String readLineNumber() {
        if (mContext == null) {
            Log.w(TAG, "one-tap login not initialised");
            return null;
        }
        try {
            TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
            return tm == null ? null : tm.getLine1Number();
        } catch (SecurityException e) {
            Log.w(TAG, "no permission to read the line number: " + e.getMessage());
            return null;
        }
    }

    private void post(Runnable r, AbstractTwOneLoginListener listener) {
        if (listener != null) {
            mMainHandler.post(r);
        }
    }

    /** 13812345678 -> 138****5678; shorter numbers are shown as they are. */
    static String mask(String number) {
        return number.length() < 8 ? number : number.substring(0, 3) + "****" + number.substring(number.length() - 4);
    }
}
