/*
 * Holds session state as static fields shared by every screen. Nothing synchronises them, and the
 * last writer wins.
 */
package com.obmenia.sdk.net.status;

import com.obmenia.sdk.model.LoginReturn;

/**
 * Session state shared by the login screens: the logged-in answer, the channel, and what the
 * server's init answer tells (agreement pages, whether to show the privacy policy).
 */
public class BaseInfo {
    public static LoginReturn gSessionObj;
    /**
     * Starts as "1", which ConnectSDK.isOfficial treats as the official channel.
     */
    public static String gChannelId = "1";
    public static String argeement_url;
    /**
     * Overwritten by every server answer that carries a phpsessid.
     */
    public static String tempPhpsessid;
    /**
     * 0 until the init answer sets it.
     */
    public static int show_xy;
    /**
     * null until a successful init answer carries it; the example start polls this field.
     */
    public static String ysxy_url;
}
