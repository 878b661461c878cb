/*
 * Keeps a single static Dialog: showing first closes the current one, and cancelling dismisses and
 * forgets it, so at most one is open across all callers.
 */
package com.obmenia.sdk.widget;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.obmenia.sdk.utils.RUtils;

/**
 * One progress dialog at a time, shown while a request runs.
 */
public class LoadingDialog {
    private static Dialog sDialog;

    public static void showDialogForLoading(Activity activity, String msg, boolean cancelable) {
        cancelDialogForLoading();
        // The cancel runs before this check, so a call with a null or finishing activity still
        // closes the previous dialog while showing nothing.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        sDialog = new Dialog(activity);
        sDialog.setContentView(RUtils.addRInfo(activity, "layout", "buer_dialog_loading"));
        ((TextView) sDialog.findViewById(RUtils.addRInfo(activity, "id", "buer_tv_loading_msg"))).setText(msg);
        sDialog.setCancelable(cancelable);
        sDialog.show();
    }

    public static void cancelDialogForLoading() {
        if (sDialog != null && sDialog.isShowing()) {
            sDialog.dismiss();
        }
        // Cleared even when the dialog is not showing, so a dialog dismissed elsewhere is not
        // held.
        sDialog = null;
    }
}
