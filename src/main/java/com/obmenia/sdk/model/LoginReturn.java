/*
 * Holds a login answer. The account details sit in the nested Info, and CallBackAdapter has Gson
 * fill every field by its JSON name.
 */
package com.obmenia.sdk.model;

/**
 * A login answer: the account and the session the server opened for it.
 */
public class LoginReturn extends BaseResult {
    private Info info;
    private String sessionId;

    public Info getInfo() {
        return info;
    }

    public String getSessionId() {
        return sessionId;
    }

    public static class Info {
        private String uid;
        private String uname;
        /** The password hash that logs in again with type 2. */
        private String p;
        /**
         * Named after its JSON key; it is null when the answer leaves that key out.
         */
        private Ys ys_wz_0001;

        public String getUid() {
            return uid;
        }

        public String getUname() {
            return uname;
        }

        public String getP() {
            return p;
        }

        public Ys getYs_wz_0001() {
            return ys_wz_0001;
        }
    }

    /** Real-name verification: login 1 asks for it at login. */
    public static class Ys {
        /**
         * 0 when the key is missing.
         */
        private int login;

        public int getLogin() {
            return login;
        }
    }
}
