package com.fendazo.boardroom.utils;

import android.util.Log;

/**
 * Thin wrapper over android.util.Log. A null message is logged as "null", because Log refuses a
 * null message.
 */
public class LogUtil {

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
