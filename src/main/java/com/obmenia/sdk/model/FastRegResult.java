/*
 * Gson fills the suggestion from the answer's info object; when info is missing, getInfo returns
 * null.
 */
package com.obmenia.sdk.model;

/**
 * A free account name and password that the server suggests for quick registration.
 */
public class FastRegResult extends BaseResult {
    private Info info;

    public Info getInfo() {
        return info;
    }

    public static class Info {
        private String uname;
        private String pwd;

        public String getUname() {
            return uname;
        }

        public String getPwd() {
            return pwd;
        }
    }
}
