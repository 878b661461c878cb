/*
 * Stores and reads values in the SDK's private preferences file, choosing the typed putter or
 * getter from the runtime class of the value or of the default. put commits with apply, so readers
 * see the change at once while the disk write happens later.
 */
package com.obmenia.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Typed access to the SDK's preferences file; RUtils keeps its values in the same file.
 */
public class SPUtils {
    public static final String FILE_NAME = "buer_sdk";

    /**
     * Package-private so that RUtils reads strings from this same file without going through get.
     */
    static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static void put(Context context, String key, Object value) {
        SharedPreferences.Editor editor = prefs(context).edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value == null) {
            // Deleting the key means a later read returns the caller's default.
            editor.remove(key);
        } else {
            // Every other type, such as a Double or any other object, is saved as its toString
            // text.
            editor.putString(key, value.toString());
        }
        editor.apply();
    }

    /**
     * Reads the value with the type of defaultObject, or defaultObject when there is none.
     */
    public static Object get(Context context, String key, Object defaultObject) {
        SharedPreferences sp = prefs(context);
        if (defaultObject instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultObject);
        } else if (defaultObject instanceof Integer) {
            return sp.getInt(key, (Integer) defaultObject);
        } else if (defaultObject instanceof Long) {
            return sp.getLong(key, (Long) defaultObject);
        } else if (defaultObject instanceof Float) {
            return sp.getFloat(key, (Float) defaultObject);
        }
        // A default outside the four typed cases reads the key as a String, and a null default
        // gives null for a missing key; a key stored with another type throws ClassCastException.
        return sp.getString(key, defaultObject == null ? null : defaultObject.toString());
    }
}
