/*
 * Logging helpers: warning, debug and verbose calls do nothing, while info and error calls write
 * to the Android log.
 */
package com.lanretix.android.emailprov.common;

import android.util.Log;

/**
 * Log utility class
 *
 */
public class CustomLog {

    // Log output object indication flag
    private static final boolean sLoggingWngLogFlg = false;
    private static final boolean sLoggingDebugLogFlg = false;
    private static final boolean sLoggingVerboseLogFlg = false;
    private static final int LOG_LINE_MAX_LENGTH = 200;

    private static final String TAG = "MailProviApp";
    private static final String FORMAT = "%s:%s";

    public static void WngLog(String tag, String msg) {
    }

    public static void WngLog(String tag, String msg, Object... args) {
    }

    public static void InfLog(String tag, String msg) {
        // The tag argument is ignored; every line uses TAG, and the FORMAT prefix is empty, so "x"
        // is logged as ":x".
        Log.i(TAG, String.format(FORMAT, "", msg));
    }

    public static void InfLog(String tag, String msg, Object... args) {
        // msg is a format string filled from args before the prefix is added, so a stray '%' in
        // msg can make String.format throw.
        Log.i(TAG, String.format(FORMAT, "", String.format(msg, args)));
    }

    public static void ErrLog(String tag, String msg) {
        Log.e(TAG, String.format(FORMAT, "", msg));
    }

    public static void ErrLog(String tag, String msg, Object... args) {
        Log.e(TAG, String.format(FORMAT, "", String.format(msg, args)));
    }

    public static void DbgLog(String tag, String msg) {
    }

    public static void DbgLog(String tag, String msg, Object... args) {
    }

    public static void VerLog(String tag, String msg) {
    }

    public static void VerLog(String tag, String msg, Object... args) {
    }
}
