/*
 * Thin logging facade under one fixed tag: each call goes to android.util.Log and, if that throws
 * a RuntimeException, the same text is printed to standard output instead; diag discards its
 * input.
 */
package com.dradeto.adsdk.internal.util;

import android.util.Log;

public final class AdLog {

    private static final String TAG = "DradeToADSDK";
    private static final String DIAG_PREFIX = "ADSDK_DIAG ";

    private AdLog() {
    }

    public static void d(String message) {
        try {
            Log.d(TAG, message);
        } catch (RuntimeException e) {
            System.out.println(TAG + " D: " + message);
        }
    }

    public static void w(String message) {
        try {
            Log.w(TAG, message);
        } catch (RuntimeException e) {
            System.out.println(TAG + " W: " + message);
        }
    }

    public static void w(String message, Throwable throwable) {
        try {
            Log.w(TAG, message, throwable);
        } catch (RuntimeException e) {
            System.out.println(TAG + " W: " + message + " " + throwable);
        }
    }

    /**
     * Describes a value without revealing it: null gives "null", a value that is empty after
     * ValueUtils.trimToEmpty gives "empty", anything else gives "set(len=n)" using the trimmed
     * length.
     */
    public static String presence(String value) {
        if (value == null) {
            return "null";
        }
        String safe = ValueUtils.trimToEmpty(value);
        return safe.isEmpty() ? "empty" : "set(len=" + safe.length() + ")";
    }

    public static void diag(String message) {
        // 诊断日志已停用，不输出。
    }
}
