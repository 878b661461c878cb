/*
 * Callback base for one-tap login results whose methods have empty bodies, so a subclass overrides
 * only the events it handles; the integer constants are the codes passed to onOperationEvent.
 */
package com.obmenia.sdk.onelogin;

public abstract class AbstractTwOneLoginListener {

    /**
     * 拉取授权页面事件
     */
    public static final int EVENT_ACCOUNT_LOGIN = 1;//账号登录
    /**
     * Codes are distinct values 1 to 8, matched with == by listeners such as the one in OneLogin.
     */
    public static final int EVENT_REGISTER = 2;//注册
    public static final int EVENT_ORDER_PHONE = 3;//验证码登录
    public static final int EVENT_BACK = 4;//返回
    public static final int EVENT_ClOSE = 5;//关闭
    public static final int EVENT_OTHER_ACCOUNT = 6;//其他账号
    public static final int EVENT_OTHER_WECHAT = 7;//微信登录
    public static final int EVENT_OTHER_DOUYIN = 8;//抖音登录


    //预取号成功，是否需要拉起授权页
    public void  onPreGetTokenSuccess(String phoneNumber,boolean checkSIM) {}

    //预取号失败
    public void  onPreGetTokenFail(int ret,String msg) {}

    //拉起授权页成功
    public void  onAuthActivityCreate() {}

    //取token成功
    public void  onRequestTokenSuccess(String processId,String token,String authcode) {}

    //取token失败
    public void  onRequestTokenFail(int ret,String msg) {}

    //其他按钮
    public void  onOperationEvent(int eventIndex) {}
}
