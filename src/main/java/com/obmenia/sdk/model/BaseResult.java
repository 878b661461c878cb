/*
 * Holds the fields every answer shares. ret has no getter, because CallBackAdapter reads ret
 * straight from the JSON.
 */
package com.obmenia.sdk.model;

/**
 * The part every server answer has: ret 1 is success, msg says why otherwise.
 */
public class BaseResult {
    private int ret;
    private String msg;

    public String getMsg() {
        return msg;
    }
}
