/*
 * Reads the USB and adb TCP system properties and, unless they already match USB functions
 * including adb with both TCP ports at -1, rewrites them through a root shell and restarts adbd.
 * scheduleApply is the entry point: it acts once per process, waits five seconds on the main
 * looper, then runs applyNow on a new thread because the root shell and waitFor block. applyNow
 * gets the target USB string from AdbTransportPolicyConfig, clears the wireless-debugging global
 * setting, and runs the command batch only when some property differs.
 */
package com.fendazo.boardroom.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Applies the ADB policy (USB enabled, TCP transport disabled) once, after a
 * short delay, on a background thread.
 */
public final class AdbTransportPolicy {

    private static final String TAG = "OPM-AdbPolicy";
    private static final long APPLY_DELAY_MS = 5000L;
    /**
     * Set by the first call with a non-null context and never cleared, so later calls do nothing
     * even if that first apply failed.
     */
    private static final AtomicBoolean SCHEDULED = new AtomicBoolean(false);

    private AdbTransportPolicy() {
    }

    public static void scheduleApply(Context context) {
        // A null context returns before the flag is set, so a later call with a real context can
        // still schedule the apply.
        if (context == null || !SCHEDULED.compareAndSet(false, true)) {
            return;
        }
        // The application context is kept so the delayed task does not hold on to the caller's
        // Activity.
        final Context applicationContext = context.getApplicationContext();
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        applyNow(applicationContext);
                    }
                }, "opm-adb-policy").start();
            }
        }, APPLY_DELAY_MS);
    }

    static void applyNow(Context context) {
        String persistedUsbConfig = getProperty("persist.sys.usb.config");
        String usbConfig = getProperty("sys.usb.config");
        String safeUsbConfig = AdbTransportPolicyConfig.normalizeUsbConfig(
                persistedUsbConfig, usbConfig);
        // Null means both properties were blank or a function name held characters outside
        // letters, digits and underscore; nothing is written then.
        if (safeUsbConfig == null) {
            Log.e(TAG, "USB policy not applied: existing USB functions are missing or unsafe");
            return;
        }

        // Writing a global setting can throw without the needed permission; that is only logged
        // because the root batch below sets the same value again.
        try {
            Settings.Global.putInt(context.getContentResolver(),
                    "adb_wifi_enabled", 0);
        } catch (Exception e) {
            Log.e(TAG, "Unable to disable platform wireless-debugging setting", e);
        }

        String persistedAdbTcpPort = getProperty("persist.adb.tcp.port");
        String activeAdbTcpPort = getProperty("service.adb.tcp.port");
        // Example: persisted "mtp" and active "mtp,adb" normalize to "mtp,adb"; the persisted
        // value differs, so the batch runs even if both ports already read "-1".
        boolean policyCurrent = safeUsbConfig.equals(persistedUsbConfig)
                && safeUsbConfig.equals(usbConfig)
                && "-1".equals(persistedAdbTcpPort)
                && "-1".equals(activeAdbTcpPort);
        if (policyCurrent) {
            Log.i(TAG, "ADB policy verified: USB enabled and TCP disabled");
            return;
        }

        // Persistent values are written before the active USB config, and adbd is stopped and
        // started last so it comes up with the values just set.
        String commands = "setprop persist.sys.usb.config " + safeUsbConfig + "\n"
                + "setprop persist.adb.tcp.port -1\n"
                + "setprop service.adb.tcp.port -1\n"
                + "settings put global adb_wifi_enabled 0\n"
                + "setprop sys.usb.config " + safeUsbConfig + "\n"
                + "stop adbd\n"
                + "start adbd\n";
        boolean applied = executeRootCommands(commands);
        if (applied) {
            Log.i(TAG, "ADB policy applied; adbd restarted with USB only");
        } else {
            Log.e(TAG, "ADB policy failed: root or ROM property control unavailable");
        }
    }

    private static String getProperty(String key) {
        try {
            Class<?> systemProperties = Class.forName("android.os.SystemProperties");
            Method get = systemProperties.getMethod("get", String.class, String.class);
            // SystemProperties is reached by reflection and returns the given default for an unset
            // key; a reflection failure is logged and yields the same default.
            return (String) get.invoke(null, key, "");
        } catch (Exception e) {
            Log.e(TAG, "Unable to read system property " + key, e);
            return "";
        }
    }

    private static boolean executeRootCommands(String commands) {
        Process process = null;
        DataOutputStream input = null;
        BufferedReader errorOutput = null;
        try {
            process = Runtime.getRuntime().exec("su");
            input = new DataOutputStream(process.getOutputStream());
            // Each line is sent with a newline, and the trailing exit ends the su shell so waitFor
            // can return.
            for (String command : commands.split("\\n")) {
                input.write((command + '\n').getBytes("UTF-8"));
            }
            input.write("exit\n".getBytes("UTF-8"));
            input.flush();

            errorOutput = new BufferedReader(new InputStreamReader(
                    process.getErrorStream(), "UTF-8"));
            int errorLength = 0;
            String line;
            // stderr is read to the end before waitFor; its length is only logged, and success
            // depends on the exit code alone.
            while ((line = errorOutput.readLine()) != null) {
                errorLength += line.length();
            }
            int exitCode = process.waitFor();
            if (exitCode != 0 || errorLength > 0) {
                Log.e(TAG, "Root policy command failed: exit=" + exitCode
                        + ", stderrCharacters=" + errorLength);
            }
            return exitCode == 0;
        } catch (Exception e) {
            Log.e(TAG, "Root policy command failed", e);
            return false;
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (Exception e) {
                    Log.w(TAG, "Unable to close root command input", e);
                }
            }
            if (errorOutput != null) {
                try {
                    errorOutput.close();
                } catch (Exception e) {
                    Log.w(TAG, "Unable to close root command error stream", e);
                }
            }
            // Streams are closed and the process destroyed on every path, including when su cannot
            // be started.
            if (process != null) {
                process.destroy();
            }
        }
    }
}
