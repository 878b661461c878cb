/*
 * Wraps two lookups. Resource ids are found by name at run time through Resources.getIdentifier,
 * and string preferences go through SPUtils' file, so both classes read the same keys. Stored
 * account lists are turned into LoginInfo objects with Gson.
 */
package com.obmenia.sdk.utils;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obmenia.BeSdk;
import com.obmenia.sdk.model.LoginInfo;

import java.util.List;

/**
 * Looks resources up by name in the app's package, and keeps string values in the SDK's
 * preferences.
 */
public class RUtils {

    public static int addRInfo(String type, String name) {
        // Resolves against the application that BeSdk returns, so that has to be set before this
        // overload is used.
        return addRInfo(BeSdk.getInstance().getApplication(), type, name);
    }

    /**
     * The id of the named resource, or 0 when the app has none.
     */
    public static int addRInfo(Context context, String type, String name) {
        // Lookup by name searches the host app's package; a misspelled name gives 0 instead of
        // throwing here.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static String getStringKeyForValue(Context context, String key) {
        // A missing key reads as an empty string, which is what callers rely on when they call
        // isEmpty or equals on the result.
        return SPUtils.prefs(context).getString(key, "");
    }

    /**
     * A null value removes the key.
     */
    public static void setSharePreferences(Context context, String key, String value) {
        SPUtils.put(context, key, value);
    }

    /**
     * Parses the old version's account list, a JSON array of {"u":..,"p":..}.
     */
    public static List<LoginInfo> getLoginInfo(Context context, String listStr) {
        // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
        // LoginInfo objects rather than maps.
        return new Gson().fromJson(listStr, new TypeToken<List<LoginInfo>>() {
        }.getType());
    }
}
