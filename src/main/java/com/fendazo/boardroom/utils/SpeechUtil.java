/*
 * Lazily creates one shared SpeechUtilOffline on the first getInstance call; later calls return it
 * and ignore their context.
 */
package com.fendazo.boardroom.utils;

import android.content.Context;

public class SpeechUtil {
    private static SpeechUtilOffline offline = null;

    public SpeechUtil() {
    }

    public static SpeechUtilOffline getInstance(Context context) {
        if (offline == null) {
            offline = new SpeechUtilOffline(context);
        }
        return offline;
    }
}
