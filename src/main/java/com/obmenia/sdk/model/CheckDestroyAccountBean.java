/*
 * Gson fills both fields by their exact JSON names; when the keys are missing they stay 0 and
 * null.
 */
package com.obmenia.sdk.model;

/**
 * Whether the account is being cancelled (cancel_reset_login 1), with the message to show.
 */
public class CheckDestroyAccountBean extends BaseResult {
    private int cancel_reset_login;
    private String cancel_reset_msg;

    public int getCancel_reset_login() {
        return cancel_reset_login;
    }

    public String getCancel_reset_msg() {
        return cancel_reset_msg;
    }
}
