/*
 * Wraps Android logging behind a single on/off switch and prefixes messages with the calling
 * method, file and line. init reads the switch from a bundled asset, and logging stays on until it
 * runs. Each logging method checks the switch and copies the caller from a fresh stack trace into
 * shared static fields. It then splits the message into chunks of at most MAX_LENGTH characters
 * and writes them through android.util.Log, formatting chunks with createLog. Every logging method
 * is static and synchronized on the class.
 */
package com.obmenia.sdk.log;

import android.app.Application;
import android.text.TextUtils;

import java.io.InputStream;

public class Log {
    /**
     * Default tag, used by the one-argument methods and by the two-argument ones when the given
     * tag is null or empty.
     */
    private static String tag = "buer";
    /**
     * Starts true, so anything logged before init runs is still written.
     */
    private static boolean Debug = true;

    /**
     * Turns logging on or off from the app's Log.ini asset (see initLog).
     */
    public static void init(Application app) {
        Debug = initLog(app);
    }

    private static boolean initLog(Application app) {
        String isLog = "";
        // A missing asset or any read error is swallowed here, which leaves isLog empty and turns
        // logging off.
        try {
            InputStream is = app.getAssets().open("Log.ini");
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            isLog = new String(buffer, "UTF-8");
        } catch (Exception e) {
        }
        // Logging is on for any non-empty content except the exact text "false"; the comparison is
        // exact, so "false" followed by a newline or spaces leaves logging on.
        return !TextUtils.isEmpty(isLog) && !isLog.equals("false");
    }

    public static boolean isDebuggable() {
        return Debug;
    }

    /**
     * Example result: "methodName : onClick(LoginView.java:42)---" then a tab and the segment;
     * className actually holds the source file name from the stack frame.
     */
    private static String createLog(String log) {

        StringBuffer buffer = new StringBuffer();
        buffer.append("methodName : " + methodName);
        buffer.append("(").append(className).append(":").append(lineNumber).append(")---");
        buffer.append("\t" + log);

        return buffer.toString();
    }

    private static final int MAX_LENGTH = 1000;
    /**
     * These hold the caller of the most recent log call and are overwritten on every call, so
     * getMethodNames must run before createLog. The logging methods hold the class lock from one to
     * the other, so another thread's call cannot overwrite them in between.
     */
    static String className;
    static String methodName;
    static int lineNumber;

    private static void getMethodNames(StackTraceElement[] sElements) {
        // Index 0 is the logging method that built the Throwable, so index 1 is its caller; the
        // array must come straight from that method, because this method never builds a trace
        // itself.
        className = sElements[1].getFileName();
        methodName = sElements[1].getMethodName();
        lineNumber = sElements[1].getLineNumber();
    }

    public static synchronized void e(String message) {
        if (!isDebuggable())
            return;

        // The trace is captured only after the switch check, so its cost is skipped when logging
        // is off.
        getMethodNames(new Throwable().getStackTrace());

        // Example: a 2500-character message gives i = 0, 1000, 2000 with counts 1000, 1000, 500;
        // an empty message logs nothing, and a null one throws NullPointerException from length().
        for (int i = 0; i < message.length(); i += MAX_LENGTH) {
            int count = Math.min(MAX_LENGTH, message.length() - i);
            String segment = message.substring(i, i + count);
            // In e only the first chunk gets the caller prefix and later chunks are written bare;
            // i, d, v, w and wtf prefix every chunk with the same caller.
            if (i == 0) {
                android.util.Log.e(tag, createLog(segment));
            } else {
                android.util.Log.e(tag, segment);
            }
        }
    }

    public static synchronized void e(String TAG, String message) {
        if (!isDebuggable())
            return;

        getMethodNames(new Throwable().getStackTrace());

        for (int i = 0; i < message.length(); i += MAX_LENGTH) {
            int count = Math.min(MAX_LENGTH, message.length() - i);
            String segment = message.substring(i, i + count);
            // TextUtils.isEmpty is true for null as well as "", so either falls back to the
            // default tag.
            if (!TextUtils.isEmpty(TAG)) {
                if (i == 0) {
                    android.util.Log.e(TAG, createLog(segment));
                } else {
                    android.util.Log.e(TAG, segment);
                }
            } else {
                if (i == 0) {
                    android.util.Log.e(tag, createLog(segment));
                } else {
                    android.util.Log.e(tag, segment);
                }
            }
        }
    }

    public static synchronized void i(String message) {
        if (!isDebuggable())
            return;

        getMethodNames(new Throwable().getStackTrace());

        for (int i = 0; i < message.length(); i += MAX_LENGTH) {
            int count = Math.min(MAX_LENGTH, message.length() - i);
            String segment = message.substring(i, i + count);
            android.util.Log.i(tag, createLog(segment));
        }
    }

    public static synchronized void i(String TAG, String message) {
        if (!isDebuggable())
            return;

        getMethodNames(new Throwable().getStackTrace());

        for (int i = 0; i < message.length(); i += MAX_LENGTH) {
            int count = Math.min(MAX_LENGTH, message.length() - i);
            String segment = message.substring(i, i + count);
            if (!TextUtils.isEmpty(TAG)) {
                android.util.Log.i(TAG, createLog(segment));
            } else {
                android.util.Log.i(tag, createLog(segment));
            }
        }
    }

    public static synchronized void d(String message) {
        if (!isDebuggable())
            return;

        getMethodNames(new Throwable().getStackTrace());

        for (int i = 0; i < message.length(); i += MAX_LENGTH) {
            int count = Math.min(MAX_LENGTH, message.length() - i);
            String segment = message.substring(i, i + count);
            android.util.Log.d(tag, createLog(segment));
        }
    }

    public static synchronized void v(String message) {
        if (!isDebuggable())
            return;

        getMethodNames(new Throwable().getStackTrace());

        for (int i = 0; i < message.length(); i += MAX_LENGTH) {
            int count = Math.min(MAX_LENGTH, message.length() - i);
            String segment = message.substring(i, i + count);
            android.util.Log.v(tag, createLog(segment));
        }
    }

    public static synchronized void w(String message) {

        if (!isDebuggable())
            return;

        getMethodNames(new Throwable().getStackTrace());

        for (int i = 0; i < message.length(); i += MAX_LENGTH) {
            int count = Math.min(MAX_LENGTH, message.length() - i);
            String segment = message.substring(i, i + count);
            android.util.Log.w(tag, createLog(segment));
        }
    }

    public static synchronized void wtf(String message) {

        if (!isDebuggable())
            return;

        getMethodNames(new Throwable().getStackTrace());

        for (int i = 0; i < message.length(); i += MAX_LENGTH) {
            int count = Math.min(MAX_LENGTH, message.length() - i);
            String segment = message.substring(i, i + count);
            android.util.Log.wtf(tag, createLog(segment));
        }
    }
}
