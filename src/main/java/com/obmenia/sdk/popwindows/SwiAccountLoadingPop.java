/*
 * Shows a full-width popup pinned to the top of the activity's window, and at the same time posts
 * mTimeOut on the main looper. If WAIT_MILLIS passes, the popup closes and the callback's
 * timeOutLogin runs. If the switch button is clicked first, the pending timeout is removed, the
 * popup closes and swiAccount runs instead. The callback has to be set before showPop, since both
 * paths call it.
 */
package com.obmenia.sdk.popwindows;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obmenia.sdk.dialog.callback.SwiAccountCallBack;
import com.obmenia.sdk.utils.RUtils;

/**
 * The strip shown while auto-login waits: after WAIT_MILLIS it logs the saved account in, unless
 * "switch account" is pressed first.
 */
public class SwiAccountLoadingPop extends PopupWindow {
    public static final long WAIT_MILLIS = 2000;
    private final Activity mActivity;
    /**
     * A main-looper handler, so the timeout runs on the UI thread, where dismiss and the callback
     * may touch views.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private SwiAccountCallBack mCallBack;
    private final Runnable mTimeOut = new Runnable() {
        @Override
        public void run() {
            dismiss();
            mCallBack.timeOutLogin();
        }
    };

    public SwiAccountLoadingPop(Activity activity) {
        super(LayoutInflater.from(activity).inflate(RUtils.addRInfo(activity, "layout", "buer_dialog_swiaccountloading"), null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mActivity = activity;
        // The label is built from the account stored under buer_account, so it names whichever
        // account was saved last.
        View view = getContentView();
        ((TextView) view.findViewById(RUtils.addRInfo(activity, "id", "buer_tv_loading_text")))
                .setText(RUtils.getStringKeyForValue(activity, "buer_account") + " 正在登录...");
        view.findViewById(RUtils.addRInfo(activity, "id", "buer_btn_swi_account")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removing the timeout first keeps timeOutLogin from also running after a switch.
                mHandler.removeCallbacks(mTimeOut);
                dismiss();
                mCallBack.swiAccount();
            }
        });
    }

    public void setswiAccountCallBack(SwiAccountCallBack callBack) {
        mCallBack = callBack;
    }

    public void showPop() {
        // The game asks for login in onResume, before its window has a token: post() waits for it.
        final View decor = mActivity.getWindow().getDecorView();
        decor.post(new Runnable() {
            @Override
            public void run() {
                // A finishing activity's window can't host the popup, so the show is skipped.
                if (!mActivity.isFinishing()) {
                    showAtLocation(decor, Gravity.TOP, 0, 0);
                }
            }
        });
        // The timer starts at this call, not when the deferred show runs, and it still fires even
        // if the finishing check skipped the show.
        mHandler.postDelayed(mTimeOut, WAIT_MILLIS);
    }
}
