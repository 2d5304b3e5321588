package com.fendazo.boardroom.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.fendazo.boardroom.set.RouterActivity;

/**
 * 计时器
 */

public class RebootUtil {

    public static PendingIntent pendingIntent;


    /**
     * 设置定时器
     *
     * @param context
     */
    public static void setAlarmTime(Context context) {
        // The launcher-style intent both starts RouterActivity now and is reused below as the
        // alarm target.
        Intent intent2 = new Intent("android.intent.action.MAIN");
        intent2.addCategory("android.intent.category.LAUNCHER");
        intent2.setClass(context, RouterActivity.class);
        context.startActivity(intent2);//重启应用

        // Kept in a static field so canalAlarm can cancel this same PendingIntent.
        pendingIntent = PendingIntent.getActivity(context, 0, intent2, 0);
        final AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        // RTC does not wake the device. The first fire is now, then it repeats every 1000 ms.
        alarmManager.setRepeating(AlarmManager.RTC, System.currentTimeMillis(),
                1000, pendingIntent);
    }

    /**
     * 取消定时器
     *
     * @param context
     */
    public static void canalAlarm(Context context) {
        final AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (pendingIntent == null) {
            // Rebuild the same PendingIntent that setAlarmTime registered so the alarm matches.
            Intent intent2 = new Intent("android.intent.action.MAIN");
            intent2.addCategory("android.intent.category.LAUNCHER");
            intent2.setClass(context, RouterActivity.class);
            pendingIntent = PendingIntent.getActivity(context, 0, intent2, 0);
        }
        alarmManager.cancel(pendingIntent);
    }
}
