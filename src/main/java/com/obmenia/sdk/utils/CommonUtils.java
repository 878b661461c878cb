/*
 * Reads values the game declares as application meta-data in its manifest, keeps a random
 * per-install id in the SDK's preferences, and checks connectivity. Every meta-data lookup goes
 * through getStringFromMateData. A number or boolean declared there therefore comes back as its
 * String.valueOf text, and a missing bundle, key or package yields null.
 */
package com.obmenia.sdk.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import java.util.UUID;

/**
 * The game's manifest meta-data, the device id and the network state.
 */
public class CommonUtils {

    public static String getStringFromMateData(Context context, String key) {
        try {
            Bundle metaData = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            // The bundle is null when the application declares no meta-data at all.
            Object value = metaData == null ? null : metaData.get(key);
            return value == null ? null : String.valueOf(value);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static boolean getBooleanFromMateData(Context context, String key) {
        return getBooleanFromMateData(context, key, false);
    }

    public static boolean getBooleanFromMateData(Context context, String key, boolean defaultValue) {
        String value = getStringFromMateData(context, key);
        // Boolean.parseBoolean is true only for "true", ignoring case, so any other present value,
        // such as "1" or "yes", gives false rather than defaultValue.
        return value == null ? defaultValue : Boolean.parseBoolean(value);
    }

    public static String getAgentId(Context context) {
        return getStringFromMateData(context, "BUER_AGENT_ID");
    }

    public static String getSiteId(Context context) {
        return getStringFromMateData(context, "BUER_SITE_ID");
    }

    /**
     * An id of this device, made once and kept in the SDK's preferences.
     */
    public static String getDeviceParams(Context context) {
        // An empty string means no id yet; the first call makes a UUID and stores it, and later
        // calls return that same one until the preferences are cleared.
        String device = (String) SPUtils.get(context, "buer_device", "");
        if (device.isEmpty()) {
            device = UUID.randomUUID().toString();
            SPUtils.put(context, "buer_device", device);
        }
        return device;
    }

    public static boolean isNetWorkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        // Only a connected network counts; one that is still connecting reads as unavailable.
        return info != null && info.isConnected();
    }
}
