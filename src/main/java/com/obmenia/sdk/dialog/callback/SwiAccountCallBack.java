/*
 * Callback with two choices for the auto-login strip.
 */
package com.obmenia.sdk.dialog.callback;

/**
 * What the auto-login strip does: log the saved account in when the wait ends, or switch account.
 */
public interface SwiAccountCallBack {
    void timeOutLogin();

    void swiAccount();
}
