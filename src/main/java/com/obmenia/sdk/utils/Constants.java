/*
 * A single mutable static flag that SDK code reads and sets directly.
 */
package com.obmenia.sdk.utils;

public class Constants {
    /** When set and no account is stored, the history dialog starts with an empty field, once. */
    public static boolean BUER_ISUPDATA_ACCOUNT = false;
}
