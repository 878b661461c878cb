// Stand-in for the maker's analytics reporter (outside code that no registry serves). A plain
// stand-in: it sends nothing anywhere, it only writes each event to android.util.Log (tag "buer").
package com.obmenia.logreport;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;

public class LogReportUtils {

    private static final String TAG = "buer";
    private static volatile LogReportUtils sDefault;

    public static LogReportUtils getDefault() {
        if (sDefault == null) {
            synchronized (LogReportUtils.class) {
                if (sDefault == null) {
                    sDefault = new LogReportUtils();
                }
            }
        }
        return sDefault;
    }

    /** A step of the login or register flow, e.g. "50" quick register started. */
    public void onReportInterval(String step) {
        Log.i(TAG, "report step: " + step);
    }

    /** A server answer that ended a login or register; logged as its JSON form. */
    public void onEventReport(Object result) {
        Log.i(TAG, "report event: " + toJson(result));
    }

    public void onRegisterSuccReport(Context context, String uname) {
        String pkg = context == null ? null : context.getPackageName();
        Log.i(TAG, "report register success: uname=" + uname + ", package=" + pkg);
    }

    public void onRegisterErrorReport(int code, String msg) {
        Log.w(TAG, "report register error: code=" + code + ", msg=" + msg);
    }

    public void onErrReport(int code, int type, String msg, String url, String params) {
        Log.w(TAG, "report error: code=" + code + ", type=" + type + ", msg=" + msg
                + ", url=" + url + ", params=" + params);
    }

    private static String toJson(Object o) {
        try {
            return new Gson().toJson(o);
        } catch (RuntimeException e) {
            return String.valueOf(o);
        }
    }
}
