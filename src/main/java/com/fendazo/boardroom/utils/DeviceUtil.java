package com.fendazo.boardroom.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.PowerManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fendazo.boardroom.R;
import com.fendazo.boardroom.saver.ScreenSaverActivity;

import java.io.InputStream;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

/**
 * Facts about this device and things done to it: version, addresses, network, reboot, root
 * commands, system bars, screen size, the notice ticker and the screen saver countdown.
 */
public class DeviceUtil {

    /**
     * The generation of the door-display hardware (HardwareProfile).
     */
    public enum PV {
        V1,
        V3,
        UNKNOWN
    }

    /**
     * How long a room screen waits before it opens the screen saver.
     */
    private static final long SCREEN_SAVER_IDLE_MS = 60 * 1000L;

    /**
     * The app's versionName, e.g. "2.51"; "" if the package manager can't tell.
     */
    public static String packageName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * The device's IPv4 address on its network (Wi-Fi or Ethernet); "" when it has none.
     */
    public static String getIPAddress(Context context) {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!ni.isUp() || ni.isLoopback()) {
                    continue;
                }
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address.getAddress().length == 4) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            LogUtil.e("DeviceUtil", "getIPAddress: " + e);
        }
        return "";
    }

    /**
     * The pad's model name, sent to the server when the device is bound.
     */
    public static String getPadModel() {
        return Build.MODEL;
    }

    /**
     * The MAC address of wlan0, else eth0, else the first interface that has one, as
     * "AA:BB:CC:DD:EE:FF"; "" when none can be read.
     */
    public static String getMac(Context context) {
        try {
            ArrayList<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (String preferred : new String[]{"wlan0", "eth0", null}) {
                for (NetworkInterface ni : interfaces) {
                    if (preferred != null && !preferred.equalsIgnoreCase(ni.getName())) {
                        continue;
                    }
                    byte[] mac = ni.getHardwareAddress();
                    if (mac == null || mac.length == 0) {
                        continue;
                    }
                    StringBuilder sb = new StringBuilder();
                    for (byte b : mac) {
                        if (sb.length() > 0) {
                            sb.append(':');
                        }
                        sb.append(String.format(Locale.US, "%02X", b & 0xff));
                    }
                    return sb.toString();
                }
            }
        } catch (Exception e) {
            LogUtil.e("DeviceUtil", "getMac: " + e);
        }
        return "";
    }

    /**
     * Whether the active network is connected.
     */
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * The rule NetWorkStateReceiver applies: below API 21 Wi-Fi or mobile data connected, from 21
     * on any network connected.
     */
    public static boolean checkNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            NetworkInfo data = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            return (wifi != null && wifi.isConnected()) || (data != null && data.isConnected());
        }
        for (Network network : cm.getAllNetworks()) {
            NetworkInfo info = cm.getNetworkInfo(network);
            if (info != null && info.isConnected()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reboots through the PowerManager, or, where the app may not (no REBOOT permission), through
     * a root shell.
     */
    public static void reboot(Context context) {
        try {
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            pm.reboot(null);
        } catch (Exception e) {
            exeCmdByRootChecked("reboot");
        }
    }

    /**
     * Gives the system bars back: undoes the immersive full screen of an activity and stops it
     * from being applied again. Other contexts have no bars to show.
     */
    public static void showBar(Context context) {
        if (!(context instanceof Activity)) {
            return;
        }
        Activity activity = (Activity) context;
        ImmersiveNavigationController.release(activity);
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
    }

    /**
     * Runs command in a root shell (TimeUtil.createSuProcess). True when it exits with 0; false
     * when it fails or su can't be run. Never throws.
     */
    public static boolean exeCmdByRootChecked(String command) {
        Process process = null;
        try {
            process = TimeUtil.createSuProcess(command);
            // The output is read to the end so the shell never blocks on a full pipe.
            InputStream is = process.getInputStream();
            byte[] buffer = new byte[512];
            while (is.read(buffer) != -1) {
                // discarded
            }
            return process.waitFor() == 0;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return false;
        } catch (Exception e) {
            LogUtil.e("DeviceUtil", "root command failed: " + e);
            return false;
        } finally {
            if (process != null) {
                process.destroy();
            }
        }
    }

    /**
     * Screen width in pixels.
     */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Width in pixels of text in a TextView's default font; at least 1.
     */
    public static int getFontWidth(String text, Context context) {
        float width = new TextView(context).getPaint().measureText(text);
        return Math.max(1, (int) Math.ceil(width));
    }

    /**
     * The notice ticker: the notices in LoopDataCache scroll in the marquee R.id.marquee_text
     * inside rlNotice, joined by "|" after about a screen width of blanks, so each pass starts on
     * an empty line. With no notices rlNotice is hidden. The text is set again only when the
     * notices changed, so a refresh with the same ones does not restart the scroll.
     */
    public static void setViewNotification(Activity activity, RelativeLayout rlNotice) {
        if (rlNotice == null) {
            return;
        }
        ArrayList<String> notifications = LoopDataCache.getInstance().getNotifications();
        if (notifications == null || notifications.size() == 0) {
            rlNotice.setVisibility(View.GONE);
            rlNotice.setTag(R.id.marquee_text, null);
            return;
        }
        rlNotice.setVisibility(View.VISIBLE);
        if (ArrayListUtil.isListStringEqual(notifications,
                (ArrayList<String>) rlNotice.getTag(R.id.marquee_text))) {
            return;
        }
        ArrayList<String> shown = new ArrayList<>(notifications);
        rlNotice.setTag(R.id.marquee_text, shown);
        TextView marquee = (TextView) rlNotice.findViewById(R.id.marquee_text);
        if (marquee == null) {
            return;
        }
        marquee.setSelected(true);
        int spaceNum = (int) ((float) getScreenWidth(activity) / (getFontWidth(" ", activity) * 1.25f));
        StringBuilder msg = new StringBuilder();
        for (int i = 0; i < spaceNum + 4; i++) {
            msg.append(' ');
        }
        for (String notification : shown) {
            msg.append("   |   ").append(notification);
        }
        marquee.setText(msg.toString());
    }

    /**
     * Puts a lone small label with the last four characters of the device id in the bottom right
     * corner of layout, so the device can be told even while the status bar is hidden.
     */
    public static void setlonelyViewDeviceUuid(Activity activity, RelativeLayout layout) {
        if (layout == null) {
            return;
        }
        String uuid = new DeviceUuidFactory(activity).getDeviceUuid();
        TextView label = new TextView(activity);
        label.setText(uuid.substring(uuid.length() - 4));
        label.setTextColor(Color.argb(128, 255, 255, 255));
        label.setTextSize(10);
        int margin = DensityUtil.dip2px(activity, 4);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.setMargins(margin, margin, margin, margin);
        layout.addView(label, params);
    }

    /**
     * Starts the idle countdown of a room screen: when it runs out while the activity is still
     * there and a saver style is set, ScreenSaverActivity opens. A previous timer passed in is
     * cancelled. The caller keeps the returned timer and cancels it when it stops.
     */
    public static CountDownTimer setScreenSaver(CountDownTimer previous, final Activity activity) {
        if (previous != null) {
            previous.cancel();
        }
        CountDownTimer timer = new CountDownTimer(SCREEN_SAVER_IDLE_MS, SCREEN_SAVER_IDLE_MS) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                if (activity.isFinishing() || LoopDataCache.getInstance().getSaverStyle() == 0) {
                    return;
                }
                activity.startActivity(new Intent(activity, ScreenSaverActivity.class));
                activity.overridePendingTransition(R.anim.anim_top_in, R.anim.fade_out);
            }
        };
        timer.start();
        return timer;
    }

    /**
     * Records the daily power schedule in LoopDataCache: whether it is on, and the next shutdown
     * and boot times ("HH:mm") as millisecond stamps, 0 for a time that can't be read.
     */
    public static void TimedOnAndOff(String offTime, String openTime, Boolean enabled) {
        LoopDataCache cache = LoopDataCache.getInstance();
        boolean on = Boolean.TRUE.equals(enabled);
        cache.setAuto(on);
        cache.setStampShutdown(on ? nextStamp(offTime) : 0);
        cache.setStampBoot(on ? nextStamp(openTime) : 0);
    }

    /**
     * The next moment, today or tomorrow, at the clock time hhmm; 0 if hhmm is not "HH:mm".
     */
    private static long nextStamp(String hhmm) {
        try {
            SimpleDateFormat format = new SimpleDateFormat("HH:mm", Locale.US);
            format.setLenient(false);
            Date time = format.parse(hhmm.trim());
            Calendar clock = Calendar.getInstance();
            clock.setTime(time);
            Calendar next = Calendar.getInstance();
            next.set(Calendar.HOUR_OF_DAY, clock.get(Calendar.HOUR_OF_DAY));
            next.set(Calendar.MINUTE, clock.get(Calendar.MINUTE));
            next.set(Calendar.SECOND, 0);
            next.set(Calendar.MILLISECOND, 0);
            if (next.getTimeInMillis() <= System.currentTimeMillis()) {
                next.add(Calendar.DAY_OF_MONTH, 1);
            }
            return next.getTimeInMillis();
        } catch (Exception e) {
            return 0;
        }
    }
}
