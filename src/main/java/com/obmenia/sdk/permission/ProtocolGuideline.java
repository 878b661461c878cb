/*
 * Runs a caller's action only after the consent dialogs are dealt with. show takes its URL from
 * the BUER_PROTOCOL_GUIDELINE SDK parameter and asks on every call. showOnlyBySdk first goes
 * through the network-permission dialog on API 31 and above for devices isMi reports, then asks
 * only when no consent is stored and the server flag allows it. Accepting stores GUIDELINE via
 * SPUtils and then runs the action; when no dialog is needed, the action runs at once.
 */
package com.obmenia.sdk.permission;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;

import com.obmenia.BeSdk;
import com.obmenia.SDKParams;
import com.obmenia.sdk.log.Log;
import com.obmenia.sdk.net.status.BaseInfo;
import com.obmenia.sdk.utils.HardWareUtils;
import com.obmenia.sdk.utils.SPUtils;

@Keep
public class ProtocolGuideline {

    /**
     * Set and cleared only by showOnlyBySdk; show uses its own local dialog, so it is not blocked
     * by this guard.
     */
    private static ProtocolDialog protocolDialog;

    @Keep
    public static void show(@NonNull final Activity activity, @NonNull final Runnable runnable) {
        SDKParams sdkParams = BeSdk.getInstance().getSDKParams();
        if (sdkParams != null) {
            String guideline = sdkParams.getString("BUER_PROTOCOL_GUIDELINE");
            if (!TextUtils.isEmpty(guideline)) {
                final ProtocolDialog protocolDialog = ProtocolDialog.getInstance().setGuideline(guideline);
                protocolDialog.setLeftBtnVisibility(View.VISIBLE).setRightClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Dismisses before recording consent and running the action, so the action
                        // does not start under the dialog.
                        protocolDialog.dismiss();
                        SPUtils.put(activity, "GUIDELINE", true);
                        if (null != runnable) {
                            runnable.run();
                        }
                    }
                });
                protocolDialog.show(activity.getFragmentManager(), "ProtocolGuideline");
                return;
            }
        }
        if (null != runnable) {
            runnable.run();
        }
    }

    @Keep
    public static void showOnlyBySdk(final Activity activity, final Runnable runnable) {
        // A second call while this dialog is showing returns without running the action.
        if (protocolDialog != null && protocolDialog.getDialog() != null && protocolDialog.getDialog().isShowing()) {
            Log.w("protocolDialog is showing");
            return;
        }
        requestMiUINetworkCompatApi31(activity, true, new Runnable() {
            @Override
            public void run() {
                //请求隐私协议弹窗
                boolean agreement = (boolean) SPUtils.get(activity, "GUIDELINE", false);
                // Shown only when consent is not stored and show_xy is 1; e.g. with show_xy 0 the
                // action runs even without stored consent.
                if (!agreement && BaseInfo.show_xy == 1) {
                    protocolDialog = ProtocolDialog.getInstance().setGuideline(BaseInfo.ysxy_url);
                    protocolDialog.setLeftBtnVisibility(View.VISIBLE).setRightClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            protocolDialog.dismiss();
                            // Cleared so the guard above does not block a later call.
                            protocolDialog = null;
                            SPUtils.put(activity, "GUIDELINE", true);
                            if (null != runnable) {
                                runnable.run();
                            }
                        }
                    });
                    protocolDialog.show(activity.getFragmentManager(), "ProtocolGuideline");
                } else if (null != runnable) {
                    runnable.run();
                }
            }
        });
    }

    public static void requestMiUINetworkCompatApi31(final Activity activity, final boolean checkSp, final Runnable runnable) {
        // All four conditions must hold; checkSp false shows the dialog even if MIUI_GUIDELINE was
        // already stored.
        if (activity != null &&                                     // 传进来的activity要存在
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.S &&      // 31以上
                HardWareUtils.isMi() &&                             // 小米机型
                (!checkSp || !(boolean) SPUtils.get(activity, "MIUI_GUIDELINE", false))) { // 不按照SP历史可以存在 || SP里面没有历史
            final MiUIGuidelineDialog dialog = MiUIGuidelineDialog.getInstance();
            // The action runs only from the left button, which also stores MIUI_GUIDELINE; the
            // right button opens this app's settings page with request code 202204 and leaves the
            // dialog open.
            dialog.setLeftBtnVisibility(View.VISIBLE).setLeftClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    SPUtils.put(activity, "MIUI_GUIDELINE", true);
                    if (null != runnable) {
                        runnable.run();
                    }
                }
            }).setRightClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                            .setData(Uri.fromParts("package", activity.getPackageName(), null));
                    activity.startActivityForResult(intent, 202204);
                }
            });
            dialog.show(activity.getFragmentManager(), "MiuiGuideline");
        } else {
            if (null != runnable) {
                runnable.run();
            }
        }
    }
}
