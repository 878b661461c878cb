/*
 * Receives the outcome of permission requests as one shared instance and only logs it.
 */
package com.obmenia.sdk;

import android.content.pm.PackageManager;

import com.obmenia.sdk.log.Log;

/**
 * The SDK's API object; it receives the results of the permissions asked after login.
 */
public class BeApi {
    private static final BeApi INSTANCE = new BeApi();

    public static BeApi getInstance() {
        return INSTANCE;
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Stops at the shorter of the two arrays, so arrays of different lengths do not throw;
        // each permission is logged as granted or denied.
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            Log.i(permissions[i] + (grantResults[i] == PackageManager.PERMISSION_GRANTED ? " granted" : " denied"));
        }
    }
}
