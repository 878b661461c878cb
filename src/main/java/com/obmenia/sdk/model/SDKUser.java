package com.obmenia.sdk.model;

/**
 * The user that the game is told about; empty on a failed login.
 */
public class SDKUser {
    private String userID;
    private String userName;
    private String token;

    public SDKUser() {
    }

    public SDKUser(String userID, String userName, String token) {
        this.userID = userID;
        this.userName = userName;
        this.token = token;
    }

    public String getUserID() {
        return userID;
    }

    public String getUserName() {
        return userName;
    }

    public String getToken() {
        return token;
    }
}
