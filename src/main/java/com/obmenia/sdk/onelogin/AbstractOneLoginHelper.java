/*
 * Defines the one-tap login operations as overridable no-op methods, so a subclass implements only
 * what it supports and an empty subclass serves as a do-nothing helper.
 */
package com.obmenia.sdk.onelogin;

import android.app.Activity;
import android.content.Context;

public abstract class AbstractOneLoginHelper {

    //一键登录初始化
    public  void init(Context mContext,String appId) {}

    //预取号
    public void preGetToken() {}

    //预取号状态
    public boolean isPreGetTokenSuccess() {
        // Default false sends callers such as OneLogin down the preGetToken path.
        return false;
    }

    //预取号
    public void preGetToken(boolean checkSim) {}

    //设置回调监听
    public void setAbstractTwOneLoginListener(AbstractTwOneLoginListener listener) {}

    //拉取授权页
    public void requestToken(Activity context, boolean android_MI_SIM) {}

    //拉取授权页
    public void requestToken(Activity context, String xieyi, boolean isShow_xy, boolean isSaveToken) {}
}
