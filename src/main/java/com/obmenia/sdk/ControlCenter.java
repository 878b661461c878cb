/*
 * Routes a finished registration into the login flow through one shared instance.
 */
package com.obmenia.sdk;

import android.app.Activity;

/**
 * Where the registration screens hand a new account on.
 */
public class ControlCenter {
    private static final ControlCenter INSTANCE = new ControlCenter();

    public static ControlCenter getInstance() {
        return INSTANCE;
    }

    /**
     * Logs the new account in, passing the registration's session on.
     */
    public void registerSuccess(Activity activity, String uname, String pwd, boolean isCut, String channelId, String sessionId) {
        // Passes every argument on unchanged, so the new account logs in with the session id the
        // registration returned.
        LoginControl.getInstance().startAutoLogin(activity, uname, pwd, isCut, channelId, sessionId);
    }
}
