package com.fendazo.boardroom.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * This device's id, by which the server knows it. It is made once, from ANDROID_ID where the
 * device has a usable one and at random otherwise, and kept in its own preferences file, so it
 * survives changes to the "Setting" preferences and stays the same for the app's life.
 */
public class DeviceUuidFactory {

    private static final String PREFS_FILE = "device_id";
    private static final String PREFS_DEVICE_ID = "device_id";
    /** The ANDROID_ID that many devices of one broken build share. */
    private static final String SHARED_ANDROID_ID = "9774d56d682e549c";

    private static volatile String uuid;

    public DeviceUuidFactory(Context context) {
        if (uuid == null) {
            synchronized (DeviceUuidFactory.class) {
                if (uuid == null) {
                    SharedPreferences prefs = context.getApplicationContext()
                            .getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
                    String id = prefs.getString(PREFS_DEVICE_ID, null);
                    if (id == null) {
                        String androidId = Settings.Secure.getString(
                                context.getContentResolver(), Settings.Secure.ANDROID_ID);
                        if (androidId != null && androidId.length() > 0
                                && !SHARED_ANDROID_ID.equals(androidId)) {
                            id = UUID.nameUUIDFromBytes(androidId.getBytes(StandardCharsets.UTF_8)).toString();
                        } else {
                            id = UUID.randomUUID().toString();
                        }
                        prefs.edit().putString(PREFS_DEVICE_ID, id).commit();
                    }
                    uuid = id;
                }
            }
        }
    }

    /**
     * Never null; 36 characters (a UUID string).
     */
    public String getDeviceUuid() {
        return uuid;
    }
}
