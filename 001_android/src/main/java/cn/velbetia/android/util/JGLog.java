/*
 * Static pass-throughs to android.util.Log at debug and error level, with the tag and message
 * unchanged.
 */
package cn.velbetia.android.util;

import android.util.Log;

/**
 * Log wrapper used across the parts.
 */
public class JGLog {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
