/*
 * Holds a third-party authorisation as two values that cannot change, because both fields are
 * final and set only in the constructor.
 */
package com.obmenia;

/**
 * A third-party authorisation that the game hands to LoginControl.ThirdLogin. loginType 258 is QQ,
 * any other WeChat.
 */
public class OauthResp {
    private final String openId;
    private final int loginType;

    public OauthResp(String openId, int loginType) {
        this.openId = openId;
        this.loginType = loginType;
    }

    public String getOpenId() {
        return openId;
    }

    public int getLoginType() {
        return loginType;
    }
}
