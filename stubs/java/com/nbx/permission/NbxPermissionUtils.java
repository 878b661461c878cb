// Stand-in for an outside runtime-permission library (no registry serves it). A plain stand-in,
// written from its callers: it reads the permissions from a JSON asset, optionally explains them in
// one dialog, and asks for those not yet granted through a headless fragment.
package com.nbx.permission;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class NbxPermissionUtils {

    private static final String TAG = "buer";
    public static final int REQUEST_CODE = 1001;
    public static final String FRAGMENT_TAG = "NbxPermissionFragment";

    private static volatile NbxPermissionUtils sInstance;
    private final List<OnRequestPermissionsResultListener> mListeners = new CopyOnWriteArrayList<>();

    public interface OnRequestPermissionsResultListener {
        void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
    }

    public interface RequestPermissionCallback {
        void onRequestPermissionCallback();
    }

    public static NbxPermissionUtils getInstance() {
        if (sInstance == null) {
            synchronized (NbxPermissionUtils.class) {
                if (sInstance == null) {
                    sInstance = new NbxPermissionUtils();
                }
            }
        }
        return sInstance;
    }

    /** Every added listener receives every later result; listeners are never removed. */
    public void addOnRequestPermissionsResultListener(OnRequestPermissionsResultListener l) {
        if (l != null) {
            mListeners.add(l);
        }
    }

    public void requestPermission(Activity activity, String assetName, boolean request, NbxStyle style,
                                  RequestPermissionCallback callback) {
        if (!request || activity == null || activity.isFinishing()) {
            done(callback);
            return;
        }
        // name -> desc of the listed permissions that are not granted yet
        Map<String, String> missing = new LinkedHashMap<>();
        try (Reader reader = new InputStreamReader(activity.getAssets().open(assetName), StandardCharsets.UTF_8)) {
            Config config = new Gson().fromJson(reader, Config.class);
            if (config != null && config.permissions != null) {
                for (Item item : config.permissions) {
                    if (item != null && !TextUtils.isEmpty(item.name)
                            && activity.checkSelfPermission(item.name) != PackageManager.PERMISSION_GRANTED) {
                        missing.put(item.name, item.desc);
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "permission asset " + assetName + " unreadable: " + e);
            done(callback);
            return;
        }
        if (missing.isEmpty()) {
            done(callback);
            return;
        }
        String[] perms = missing.keySet().toArray(new String[0]);
        if (style == NbxStyle.SingleDialogDesc) {
            StringBuilder text = new StringBuilder();
            for (String desc : missing.values()) {
                if (!TextUtils.isEmpty(desc)) {
                    text.append(text.length() == 0 ? "" : "\n").append(desc);
                }
            }
            new AlertDialog.Builder(activity)
                    .setTitle("权限说明")
                    .setMessage(text.toString())
                    .setCancelable(false)
                    .setPositiveButton("去授权", (dialog, which) -> ask(activity, perms, callback))
                    .show();
        } else {
            ask(activity, perms, callback);
        }
    }

    private void ask(Activity activity, String[] perms, RequestPermissionCallback callback) {
        if (activity.isFinishing() || activity.isDestroyed()) {
            done(callback);
            return;
        }
        FragmentManager fm = activity.getFragmentManager();
        PermissionFragment fragment = new PermissionFragment();
        fragment.mCallback = callback;
        // A newer request replaces one still waiting for its answer.
        Fragment old = fm.findFragmentByTag(FRAGMENT_TAG);
        android.app.FragmentTransaction ft = fm.beginTransaction();
        if (old != null) {
            ft.remove(old);
        }
        ft.add(fragment, FRAGMENT_TAG).commitAllowingStateLoss();
        fm.executePendingTransactions();
        Log.i(TAG, "requesting permissions: " + TextUtils.join(",", perms));
        fragment.requestPermissions(perms, REQUEST_CODE);
    }

    void dispatch(int requestCode, String[] permissions, int[] grantResults) {
        for (OnRequestPermissionsResultListener l : mListeners) {
            l.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    private static void done(RequestPermissionCallback callback) {
        if (callback != null) {
            callback.onRequestPermissionCallback();
        }
    }

    /** Headless fragment that receives the system's answer, passes it on, then removes itself. */
    public static class PermissionFragment extends Fragment {

        RequestPermissionCallback mCallback;

        public PermissionFragment() {
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            Log.i(TAG, "permission result: code=" + requestCode + ", count=" + permissions.length);
            getInstance().dispatch(requestCode, permissions, grantResults);
            done(mCallback);
            mCallback = null;
            FragmentManager fm = getFragmentManager();
            if (fm != null) {
                fm.beginTransaction().remove(this).commitAllowingStateLoss();
            }
        }
    }

    /** The asset: {"permissions":[{"name":"android.permission.X","desc":"..."}]} */
    private static class Config {
        List<Item> permissions;
    }

    private static class Item {
        String name;
        String desc;
    }
}
