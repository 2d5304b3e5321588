/*
 * Writes single-line diagnostic entries to the Android log under one tag, each prefixed by the
 * process id and a short hash of the room id stored in the Setting preferences, so the raw id
 * itself is not written. Text fields pass through safe() so embedded line breaks cannot split an
 * entry, and exception() logs at error level with the stack trace.
 */
package com.fendazo.boardroom.utils;

import android.content.Context;
import android.util.Log;

import java.nio.charset.Charset;
import java.security.MessageDigest;

public final class PresetRecoveryDiagnostics {
    public static final String TAG = "OPM-PresetRecovery";

    private PresetRecoveryDiagnostics() {}

    public static void lifecycle(Context context, String component, String instance, String action) {
        Log.i(TAG, base(context) + " component=" + safe(component)
                + " instance=" + safe(instance)
                + " action=" + safe(action));
    }

    public static void data(Context context,
                            String kind,
                            String source,
                            int style,
                            long roomAt,
                            long resourcesAt) {
        Log.i(TAG, base(context)
                + " kind=" + safe(kind)
                + " source=" + safe(source)
                + " style=" + style
                + " roomAt=" + roomAt
                + " resourcesAt=" + resourcesAt);
    }

    public static void snapshot(Context context, boolean restored, String reason) {
        Log.i(TAG, base(context)
                + " snapshotRestored=" + restored
                + " reason=" + safe(reason));
    }

    public static void exception(Context context, String where, Throwable throwable) {
        Log.e(TAG, base(context) + " exceptionAt=" + safe(where), throwable);
    }

    private static String base(Context context) {
        String roomId = "";
        if (context != null) {
            // A null context skips the lookup and a missing key yields an empty id; both print as
            // roomIdHash=empty.
            roomId = context.getApplicationContext()
                    .getSharedPreferences("Setting", Context.MODE_PRIVATE)
                    .getString("roomId", "");
        }
        return "pid=" + android.os.Process.myPid() + " roomIdHash=" + hash(roomId);
    }

    private static String hash(String input) {
        if (input == null || input.length() == 0) {
            return "empty";
        }
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256")
                    .digest(input.getBytes(Charset.forName("UTF-8")));
            StringBuilder builder = new StringBuilder();
            // Keeps the first 6 of the 32 digest bytes as 12 hex digits; & 0xff stops negative
            // bytes from sign-extending, so byte -1 prints as ff, and %02x pads 10 to 0a.
            for (int i = 0; i < 6; i++) {
                builder.append(String.format("%02x", digest[i] & 0xff));
            }
            return builder.toString();
        } catch (Exception ex) {
            return "hash-error";
        }
    }

    private static String safe(String value) {
        if (value == null) {
            return "null";
        }
        // Example: "a\r\nb" becomes "a__b", and null prints as the word null.
        return value.replace('\n', '_').replace('\r', '_');
    }
}
