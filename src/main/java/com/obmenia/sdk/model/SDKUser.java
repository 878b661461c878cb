/*
 * Holds the identity handed to the game; neither constructor checks its values.
 */
package com.obmenia.sdk.model;

/**
 * The user that the game is told about; empty on a failed login.
 */
public class SDKUser {
    private String userID;
    private String userName;

    /**
     * Leaves both fields null; this is the empty user used for failures.
     */
    public SDKUser() {
    }

    public SDKUser(String userID, String userName) {
        this.userID = userID;
        this.userName = userName;
    }

    public String getUserID() {
        return userID;
    }

    public String getUserName() {
        return userName;
    }
}
