/*
 * Forwards each call unchanged to the android.util.Log method of the same level (debug, info,
 * warning, error). The overloads that take a throwable pass it on so its stack trace is logged
 * too.
 */
package tn.com.hyundai.util;

import android.util.Log;

/**
 * Thin wrapper over android.util.Log.
 */
public class DebugLog {

    public static void d(String tag, String message) {
        Log.d(tag, message);
    }

    public static void i(String tag, String message) {
        Log.i(tag, message);
    }

    public static void w(String tag, String message) {
        Log.w(tag, message);
    }

    public static void w(String tag, String message, Throwable throwable) {
        Log.w(tag, message, throwable);
    }

    public static void e(String tag, String message) {
        Log.e(tag, message);
    }

    public static void e(String tag, String message, Throwable throwable) {
        Log.e(tag, message, throwable);
    }
}
