/*
 * Parses one server answer and sends it down a single path of hooks. A missing body, text that is
 * not a JSON object, or one Gson cannot map all count as no data: onErrorData gets the reason and
 * onError gets a fixed network message, both with ret -1. Otherwise any phpsessid is stored first,
 * and then ret decides between onNext and onErrorJavaBean followed by onError.
 */
package com.obmenia.sdk.net.http;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.obmenia.BeSdk;
import com.obmenia.sdk.log.Log;
import com.obmenia.sdk.net.status.BaseInfo;
import com.obmenia.sdk.utils.ToastUtils;

/**
 * Turns a server answer into calls on the main thread: ret 1 gives onNext; another ret gives
 * onErrorJavaBean, then onError; no answer or one that does not parse gives onErrorData, then
 * onError. By default onError toasts the message.
 */
public abstract class CallBackAdapter<T> {
    /**
     * One Gson instance is shared by all callbacks.
     */
    private static final Gson GSON = new Gson();
    private final Class<T> clazz;

    public CallBackAdapter(Class<T> clazz) {
        this.clazz = clazz;
    }

    protected abstract void onNext(T t);

    protected void onErrorJavaBean(T t) {
    }

    /**
     * Overridable; the toast sits in onErrorAfterToast, so an override can still reach the default
     * toast.
     */
    protected void onError(int ret, String msg, String params) {
        onErrorAfterToast(ret, msg, params);
    }

    protected void onErrorAfterToast(int ret, String msg, String params) {
        ToastUtils.toastShow(BeSdk.getInstance().getApplication(), msg);
    }

    public void onErrorData(int ret, String msg, String url, String params) {
        Log.e("request failed: " + url + " " + params + " : " + msg);
    }

    /**
     * answer is the body, or null with error saying why there is none.
     */
    public void onResponse(String answer, String error, String url, String params) {
        // json left null means failure; it stays null when there is no answer or when parsing
        // throws.
        JsonObject json = null;
        T t = null;
        if (answer != null) {
            try {
                // getAsJsonObject throws when the text is valid JSON but not an object; an answer
                // of "[]" becomes a bad answer.
                json = JsonParser.parseString(answer).getAsJsonObject();
                t = GSON.fromJson(json, clazz);
            } catch (RuntimeException e) {
                // Cleared again because the JSON may have parsed before Gson's mapping threw.
                json = null;
                error = "bad answer: " + e.getMessage();
            }
        }
        if (json == null) {
            onErrorData(-1, error, url, params);
            onError(-1, "网络异常,请稍后再试", params);
            return;
        }
        // Runs before ret is checked, so even an error answer replaces the stored phpsessid.
        if (json.has("phpsessid")) {
            BaseInfo.tempPhpsessid = json.get("phpsessid").getAsString();
        }
        // A missing ret counts as -1, so the answer is an error. Example: {"ret":0,"msg":"x"}
        // gives onErrorJavaBean with the parsed object and then onError(0, "x", params).
        int ret = json.has("ret") ? json.get("ret").getAsInt() : -1;
        if (ret == 1) {
            onNext(t);
        } else {
            onErrorJavaBean(t);
            // A missing msg becomes an empty string.
            onError(ret, json.has("msg") ? json.get("msg").getAsString() : "", params);
        }
    }
}
