/*
 * Sends messages to Android's info log. info uses level 1, so setting logLevel above 1 silences
 * them.
 */
package com.ralveria.util;

import android.util.Log;

public class LogUtils {

    static public int logLevel = 0;

    public static void info(String tag, String msg) {
        log(tag, msg, 1);
    }

    private static void log(String tag, String msg, int level) {
        if (level >= logLevel) {
            Log.i(tag, msg);
        }
    }
}
