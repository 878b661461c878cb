package com.obmenia.sdk.model;

/**
 * The answer to a third-party (WeChat, QQ) login.
 */
public class ThirdLogin extends LoginReturn {
}
