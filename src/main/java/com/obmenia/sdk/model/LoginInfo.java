/*
 * Holds one saved account. Field names match the JSON keys, so Gson can fill it as well as the
 * constructor.
 */
package com.obmenia.sdk.model;

/**
 * A saved account: name u, password p (plain or the server's hash), is_yyb 1 for a YYB account.
 */
public class LoginInfo {
    private String u;
    private String p;
    /**
     * Stays 0 for accounts built with the constructor.
     */
    private int is_yyb;

    public LoginInfo(String u, String p) {
        this.u = u;
        this.p = p;
    }

    public String getU() {
        return u;
    }

    public String getP() {
        return p;
    }

    public int getIs_yyb() {
        return is_yyb;
    }
}
