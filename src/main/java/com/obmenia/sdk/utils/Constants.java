package com.obmenia.sdk.utils;

public class Constants {
    /** Set when the account list changed, so the history dialog starts with an empty field once. */
    public static boolean BUER_ISUPDATA_ACCOUNT = false;
}
