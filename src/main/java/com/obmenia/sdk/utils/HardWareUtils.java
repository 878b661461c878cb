/*
 * Compares Build.MANUFACTURER with one maker's name, ignoring case.
 */
package com.obmenia.sdk.utils;

import android.os.Build;

public class HardWareUtils {

    public static boolean isMi() {
        return "Xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
    }
}
