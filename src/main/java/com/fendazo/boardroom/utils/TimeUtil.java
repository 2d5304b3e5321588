/*
 * Formats and parses dates and times for display, mostly with SimpleDateFormat pinned to the
 * Asia/Shanghai zone, and in many methods picks a dashed pattern or a Chinese-character pattern
 * depending on whether the default locale's language is "en". Several methods format the current
 * time with a date-only pattern and parse it back to get Shanghai midnight, and
 * getSubscribeTimeStr and getDayRelativeMinute build minute-of-day values on that. A second group
 * changes the device clock through a root shell: setSystemTime pipes date and hwclock commands
 * into su, while setSystemDateTime first runs a chown through requestPermission and
 * createSuProcess and then calls SystemClock. A date string passed back into a parsing method must
 * use the same locale-dependent pattern that produced it.
 */
package com.fendazo.boardroom.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.SystemClock;

import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONObject;

/**
 * 时间控制类
 */
public class TimeUtil {

    /**
     * Public and not final, so any caller can reassign it; it starts as the simple class name.
     */
    public static String TAG = TimeUtil.class.getSimpleName();

    /**
     * 十二小时
     */
    public static final int MODE_APM = 1;
    /**
     * 24小时
     */
    public static final int MODE_Hour24 = 2;


    /**
     * 获取时间点，分钟数转化为小时：分钟
     * @param time_point 自零点开始经过的分钟数
     */
    public static String getHourString(long time_point){
        // time_point / 60 is already integer division on a long, so floor changes nothing; 135
        // minutes gives hour 2 and minute 15, formatted as "02:15". Hours are not wrapped at 24,
        // so 1500 minutes yields "25:00".
        int hour = (int) Math.floor(time_point / 60);
        Date time = new Date(time_point);
        long minute = time_point % 60;
        String result =  autoGenericCode("" + hour,2) + ":"  + autoGenericCode("" + minute,2);
        return result;
    }

    /**
     * Left-pads a decimal string with zeros to num digits through the %0Nd pattern; code must
     * parse as an int or NumberFormatException is thrown, and longer values stay whole, so "123"
     * with num 2 stays "123".
     */
    private static String autoGenericCode(String code, int num) {
        String result = "";
        result = String.format("%0" + num + "d",
                Integer.parseInt(code));
        return result;
    }

    /**
     * 获取月日
     * @param value  时间 ms
     * @return MM月dd日
     */
    @SuppressLint("SimpleDateFormat")
    public static String getMonthDay(long value){
        Date nowTime = new Date(value);
        //判断语言，如果是中文返回中文的时间格式
        SimpleDateFormat format;
        // Only the exact language code "en" gets the dashed pattern; every other language gets the
        // Chinese pattern with 月 and 日.
        if (Locale.getDefault().getLanguage().equals("en")){
            format = new SimpleDateFormat("MM-dd");
        }else {
            format = new SimpleDateFormat("MM月dd日");
        }
        // Pinning the zone makes the output independent of the device zone; a timestamp of 0
        // prints as 01-01 because Shanghai is eight hours ahead of UTC.
        format.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
        return format.format(nowTime);
    }

    /**
     * 时间戳转化为 HH:mm
     * @param value 时间戳 ms
     */
    @SuppressLint("SimpleDateFormat")
    public static String getBarHourString(long value){
        Date nowTime = new Date(value);

        // HH is the 24-hour field, so 1 pm prints as 13:00 with no AM/PM marker.
        SimpleDateFormat format = new SimpleDateFormat("HH:mm");
        format.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
        return format.format(nowTime);
    }

    /**
     * 时间戳转化为 mm:ss
     * @param value 时间戳 ms
     */
    @SuppressLint("SimpleDateFormat")
    public static String getTimeString(long value){
        Date nowTime = new Date(value);

        // Shows only the minute and second fields of the instant, so it is not a duration beyond
        // an hour: 3,725,000 ms (1 h 2 min 5 s) prints "02:05".
        SimpleDateFormat format = new SimpleDateFormat("mm:ss");
        format.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
        return format.format(nowTime);
    }

    /**
     * 时间戳转化为 yyyyMMddHHmm
     * @param value 时间戳 ms
     */
    @SuppressLint("SimpleDateFormat")
    public static String getTimeString2(long value){
        Date nowTime = new Date(value);

        // Digits only with no separators and a four-digit year, so these strings sort in time
        // order when compared as text.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmm");
        format.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
        return format.format(nowTime);
    }

    /**
     * 时间戳转化为 yyyy MM dd HH mm ss
     * @param value 时间戳 ms
     */
    @SuppressLint("SimpleDateFormat")
    public static String getTimeString3(long value){
        Date nowTime = new Date(value);

        SimpleDateFormat format = new SimpleDateFormat("yyyy MM dd HH mm ss");
        format.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
        return format.format(nowTime);
    }

    /**
     * 获取当前时间字符串
     * @param mode 12小时显示或者24小时显示
     */
    @SuppressLint("SimpleDateFormat")
    public static String getTimeString(int mode) {
        Date nowTime = new Date(System.currentTimeMillis());
        //获取当前时间
        SimpleDateFormat format;
        // MODE_APM puts the AM/PM marker (text from the default locale) before a 12-hour hour,
        // MODE_Hour24 adds seconds, and any other mode falls back to HH:mm without seconds.
        switch (mode) {
            case MODE_APM:
                format = new SimpleDateFormat("ahh:mm");
                break;
            case MODE_Hour24:
                format = new SimpleDateFormat("HH:mm:ss");
                break;
            default: format = new SimpleDateFormat("HH:mm");break;
        }
        format.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
        return format.format(nowTime);
    }

    /**
     * 获取当前日期字符串 返回yyyy年MM月dd日
     */
    @SuppressLint("SimpleDateFormat")
    public static String getCurrentDateString(){
        Date nowTime = new Date(System.currentTimeMillis());
        //获取当前时间
        //判断语言，如果是中文返回中文的时间格式
        SimpleDateFormat format;
        // Same locale switch as getMonthDay, with the year added in front.
        if (Locale.getDefault().getLanguage().equals("en")){
            format = new SimpleDateFormat("yyyy-MM-dd");
        }else {
            format = new SimpleDateFormat("yyyy年MM月dd日");
        }
        format.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
        return format.format(nowTime);
    }

    /**
     * 获取当前日期字符串 返回MM月dd日
     */
    @SuppressLint("SimpleDateFormat")
    public static String getCurrentDateString2(){
        Date nowTime = new Date(System.currentTimeMillis());
        //获取当前时间
        //判断语言，如果是中文返回中文的时间格式
        SimpleDateFormat format;
        if (Locale.getDefault().getLanguage().equals("en")){
            format = new SimpleDateFormat("MM-dd");
        }else {
            format = new SimpleDateFormat("MM月dd日");
        }
        format.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
        return format.format(nowTime);
    }

    /**
     * 获取当前日期字符串 返回yyyy-MM-dd
     */
    @SuppressLint("SimpleDateFormat")
    public static String getCurrentDateString3(){
        Date nowTime = new Date(System.currentTimeMillis());
        //获取当前时间
        SimpleDateFormat format;
        // Uses the dashed pattern whatever the device locale is.
        format = new SimpleDateFormat("yyyy-MM-dd");
        format.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
        return format.format(nowTime);
    }

    /**
     * 获取当前日期字符串 返回yyyy-MM
     */
    @SuppressLint("SimpleDateFormat")
    public static String getCurrentYearMonth() {
        Date nowTime = new Date(System.currentTimeMillis());
        //获取当前时间
        //判断语言，如果是中文返回中文的时间格式
        SimpleDateFormat format;
        // Year and month only; the Chinese form ends with 月 and has no day.
        if (Locale.getDefault().getLanguage().equals("en")){
            format = new SimpleDateFormat("yyyy-MM");
        }else {
            format = new SimpleDateFormat("yyyy年MM月");
        }
        format.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
        return format.format(nowTime);
    }

    /**
     * 将yyyy年MM月dd日转换为yyyy-MM-dd
     * @param dateString string
     */
    @SuppressLint("SimpleDateFormat")
    public static String getParamDateString(String dateString) {
        Date date;
        String result = "";
        try {
            // The input must match the locale-dependent pattern that getDate or
            // getCurrentDateString produce; on a ParseException the stack trace is printed and the
            // empty result is returned.
            if (Locale.getDefault().getLanguage().equals("en")){
                date=new SimpleDateFormat("yyyy-MM-dd").parse(dateString);
            }else {
                date=new SimpleDateFormat("yyyy年MM月dd日").parse(dateString);
            }
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            format.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
            result = format.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 获取星期几
     * 当前时间戳获取当前是星期几
     */
    public static String getWeekStr() {
        long time = System.currentTimeMillis();
        String lang = Locale.getDefault().getLanguage();
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date(time));
        // Changing the zone after setTime makes the Calendar recompute its fields, so DAY_OF_WEEK
        // is the weekday in Shanghai.
        cal.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday and is turned into text for the
        // comparisons below; the Chinese branch prefixes 星期, so Sunday becomes 星期日.
        String week = cal.get(Calendar.DAY_OF_WEEK) + "";
        if (lang.equals("en")){
            if ("1".equals(week)) {
                week = "Sunday";
            } else if ("2".equals(week)) {
                week = "Monday";
            } else if ("3".equals(week)) {
                week = "Tuesday";
            } else if ("4".equals(week)) {
                week = "Wednesday";
            } else if ("5".equals(week)) {
                week = "Thursday";
            } else if ("6".equals(week)) {
                week = "Friday";
            } else if ("7".equals(week)) {
                week = "Saturday";
            }

            return week;
        }else {
            if ("1".equals(week)) {
                week = "日";
            } else if ("2".equals(week)) {
                week = "一";
            } else if ("3".equals(week)) {
                week = "二";
            } else if ("4".equals(week)) {
                week = "三";
            } else if ("5".equals(week)) {
                week = "四";
            } else if ("6".equals(week)) {
                week = "五";
            } else if ("7".equals(week)) {
                week = "六";
            }

            return "星期" + week;
        }
    }

    /**
     * Returns the whole minutes elapsed since today's midnight in Shanghai, or 0 if the reparse
     * fails.
     */
    @SuppressLint("SimpleDateFormat")
    public static long getDayRelativeMinute() {

        long nowTime = System.currentTimeMillis();

        Date nowDate = new Date(nowTime);
        //判断语言，如果是中文返回中文的时间格式
        SimpleDateFormat format ;
        if (Locale.getDefault().getLanguage().equals("en")){
            format = new SimpleDateFormat("yyyy-MM-dd");
        }else {
            format = new SimpleDateFormat("yyyy年MM月dd日");
        }
        format.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
        Date startDate;
        long minute = 0;
        try {
            // Formatting to a date-only string and parsing it back with the same Shanghai
            // formatter drops the time of day; at 09:30 in Shanghai the result is 570, with
            // partial minutes truncated by the integer division.
            startDate = format.parse(format.format(nowDate));
            minute = (nowTime - startDate.getTime()) / 1000 / 60;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return minute;
    }

    /**
     * 获取当前日期字符串
     * @param value long
     */
    @SuppressLint("SimpleDateFormat")
    public static String getParamDate(long value){
        Date nowTime = new Date(value);

        // Always uses the Chinese pattern regardless of locale, unlike getDate below.
        SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日");
        format.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
        return format.format(nowTime);
    }

    /**
     * 获取当前日期字符串
     * @param value long
     */
    @SuppressLint("SimpleDateFormat")
    public static String getDate(long value){
        Date nowTime = new Date(value);

        SimpleDateFormat format;
        if (Locale.getDefault().getLanguage().equals("en")){
            format = new SimpleDateFormat("yyyy-MM-dd");
        }else {
            format = new SimpleDateFormat("yyyy年MM月dd日");
        }
        format.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
        return format.format(nowTime);
    }

    /**
     * 获取为指定日期的前一天
     * @param paramDate 日期字符串 yyyy年MM月dd日
     */
    @SuppressLint("SimpleDateFormat")
    public static String getBeforeDate(String paramDate) {
        //判断语言，如果是中文返回中文的时间格式
        SimpleDateFormat format;
        if (Locale.getDefault().getLanguage().equals("en")){
            format = new SimpleDateFormat("yyyy-MM-dd");
        }else {
            format = new SimpleDateFormat("yyyy年MM月dd日");
        }
        format.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
        Date startDate;
        long time;
        String result = "";
        try {
            startDate = format.parse(paramDate);
            // Subtracts a fixed 86,400,000 ms (computed in int, well inside its range) from that
            // day's midnight and reformats with the same pattern, so the formatter handles month
            // and year rollover, e.g. the first of a month gives the last day of the previous
            // month. On bad input it returns "".
            time = startDate.getTime() - 60 * 1000 * 60 * 24;
            result = format.format(new Date(time));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Same weekday naming as getWeekStr, but for a parsed date string; when parsing fails it
     * returns the empty string that week starts with.
     */
    @SuppressLint("SimpleDateFormat")
    public static String getWeek(String paramDate) {
        String lang = Locale.getDefault().getLanguage();
        SimpleDateFormat format;
        if (lang.equals("en")){
            format = new SimpleDateFormat("yyyy-MM-dd");
        }else {
            format = new SimpleDateFormat("yyyy年MM月dd日");
        }
        format.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
        Date nowDate;
        String week = "";
        try {
            nowDate = format.parse(paramDate);
            // The Calendar uses the same Shanghai zone as the formatter, so the parsed midnight
            // falls on the intended weekday.
            Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("Asia/Shanghai"));
            cal.setTime(nowDate);
            week = cal.get(Calendar.DAY_OF_WEEK) + "";
            if (lang.equals("en")){
                if ("1".equals(week)) {
                    week = "Sunday";
                } else if ("2".equals(week)) {
                    week = "Monday";
                } else if ("3".equals(week)) {
                    week = "Tuesday";
                } else if ("4".equals(week)) {
                    week = "Wednesday";
                } else if ("5".equals(week)) {
                    week = "Thursday";
                } else if ("6".equals(week)) {
                    week = "Friday";
                } else if ("7".equals(week)) {
                    week = "Saturday";
                }

                return week;
            }else {
                if ("1".equals(week)) {
                    week = "日";
                } else if ("2".equals(week)) {
                    week = "一";
                } else if ("3".equals(week)) {
                    week = "二";
                } else if ("4".equals(week)) {
                    week = "三";
                } else if ("5".equals(week)) {
                    week = "四";
                } else if ("6".equals(week)) {
                    week = "五";
                } else if ("7".equals(week)) {
                    week = "六";
                }

                return "星期" + week;
            }
        } catch (ParseException e) {
            e.printStackTrace();
            return  week;
        }
    }

    /**
     * 获取为指定日期的后一天
     * @param paramDate 日期字符串 yyyy年MM月dd日
     */
    @SuppressLint("SimpleDateFormat")
    public static String getNextDate(String paramDate) {
        SimpleDateFormat format ;
        if (Locale.getDefault().getLanguage().equals("en")){
            format = new SimpleDateFormat("yyyy-MM-dd");
        }else {
            format = new SimpleDateFormat("yyyy年MM月dd日");
        }
        format.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
        Date startDate;
        long time;
        String result = "";
        try {
            startDate = format.parse(paramDate);
            // Adds one fixed day of 86,400,000 ms to the parsed midnight; bad input yields "".
            time = startDate.getTime() + 60 * 1000 * 60 * 24;
            result = format.format(new Date(time));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Formats the date three days after the current moment (3 × 86,400,000 = 259,200,000 ms, still
     * within int range) in the locale-dependent pattern.
     */
    @SuppressLint("SimpleDateFormat")
    public static String getNext4DayDate() {
        SimpleDateFormat format ;
        if (Locale.getDefault().getLanguage().equals("en")){
            format = new SimpleDateFormat("yyyy-MM-dd");
        }else {
            format = new SimpleDateFormat("yyyy年MM月dd日");
        }
        format.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
        long time = new Date().getTime() + 60 * 1000 * 60 * 24 * 3;
        return format.format(new Date(time));
    }

    /**
     * 获取当前整点的前一个小时及当前整点后7个小时的时间戳（秒），共8个小时
     */
    @SuppressLint("SimpleDateFormat")
    public static ArrayList<Long> get8HourTime() {
        ArrayList<Long> dateArray = new ArrayList<>();
        Date nowDate = new Date(System.currentTimeMillis());
        // Formatting down to the hour and parsing back truncates minutes and seconds, giving the
        // start of the current Shanghai hour.
        SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日 HH");
        format.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
        String dateString = format.format(nowDate);
        long time;
        try {
            Date startDate = format.parse(dateString);
            time = startDate.getTime();
            //获取为当前时间的最前面的一个小时时间点
            long date1 = (time - 60 * 60 * 1000) / 1000;
            // The list holds two second-based timestamps, not eight: one hour before the current
            // hour and seven hours after it, spanning eight hours; at 14:xx they are 13:00 and
            // 21:00. On a parse failure the list is empty.
            long date2 = (time + 7 * 60 * 60 * 1000) / 1000;
            dateArray.add(date1);
            dateArray.add(date2);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return dateArray;
    }

    /**
     * Epoch milliseconds of today's Shanghai midnight, found by the same format-then-parse round
     * trip as getDayRelativeMinute; returns 0 if parsing fails.
     */
    @SuppressLint("SimpleDateFormat")
    public static long getZeroTimeMillis() {
        long nowTime = System.currentTimeMillis();
        Date nowDate = new Date(nowTime);
        //判断语言，如果是中文返回中文的时间格式
        SimpleDateFormat format;
        if (Locale.getDefault().getLanguage().equals("en")){
            format = new SimpleDateFormat("yyyy-MM-dd");
        }else {
            format = new SimpleDateFormat("yyyy年MM月dd日");
        }
        format.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
        Date startDate;
        long result = 0;
        try {
            startDate = format.parse(format.format(nowDate));
            result = startDate.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return  result;
    }

    /**
     * 将自今天零点起的分钟数转换为时间点 HH:mm
     * @param time long
     */
    public static String getSubscribeTimeStr(long time) {
        // Minutes are scaled to milliseconds and added to today's Shanghai midnight, so 90 becomes
        // 01:30; values of 1440 or more roll into the next day, e.g. 1500 gives 01:00.
        time = (time * 1000 * 60) + TimeUtil.getZeroTimeMillis();
        SimpleDateFormat format = new SimpleDateFormat("HH:mm");
        format.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
        return  format.format(new Date(time));
    }

    /**
     * 获取当前的“天”
     */
    @SuppressLint("SimpleDateFormat")
    public static String getCurrentDay() {
        Date currentDate = new Date(System.currentTimeMillis());
        // Two-digit day of the month in Shanghai, with a leading zero for days below 10.
        SimpleDateFormat format = new SimpleDateFormat("dd");
        format.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
        return  format.format(currentDate);
    }

    /**
     * Reads a seconds timestamp from the "time" key of JSON text and passes it to setSystemTime;
     * optLong gives 0 for a missing key, and malformed JSON or any other exception returns false.
     */
    public static Boolean setTime(Context context, String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            long time = jsonObject.optLong("time");
            Boolean result = (Boolean) setSystemTime(context, time);
            return result;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 通过配置时间戳来配置系统时间
     * @param context 上下文
     * @param timeStamp 秒级时间戳
     */
    public static boolean setSystemTime(Context context, long timeStamp) {
        Date date = new Date(timeStamp * 1000);
        // Builds the MMddHHmmyy.ss argument that the date command takes, in Shanghai time.
        SimpleDateFormat format = new SimpleDateFormat("MMddHHmmyy.ss");
        format.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
        String dateString = format.format(date);
        // 获得ROOT 权限
        Process p = null;
        try {
            // Commands are written in order to the su shell's stdin: set the system clock, copy it
            // to the hardware clock with hwclock -w, then exit, so that waitFor returns when the
            // shell ends.
            p = Runtime.getRuntime().exec("su");
            OutputStream dos = p.getOutputStream();
            //设置系统时间
            String command1= "/system/bin/date "+dateString+" set\n";
            dos.write(command1.getBytes());
            dos.flush();
            //写入到硬件
            String command2= "hwclock -w\n";
            dos.write(command2.getBytes());
            dos.flush();
            //退出
            String command3= "exit\n";
            dos.write(command3.getBytes());
            dos.flush();
            p.waitFor();
        } catch (IOException e) {
            // Only an IOException, such as su failing to start, gives false; an interrupt is
            // logged and true is still returned, and the shell's exit status is not read, so true
            // only means the commands were sent.
            return false;
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            // Destroying the process in finally releases it on every path, including the early
            // false return.
            if (p != null) {
                p.destroy();
            }
        }
        return true;
    }

    /**
     * 设置系统时间,需要系统权限
     *
     * @param date 秒级时间戳
     * @throws IOException
     * @throws InterruptedException
     */
    public static boolean setSystemDateTime(long date)
            throws IOException, InterruptedException {
        // 申请设置系统时间的权限
        requestPermission();
        // Giving /dev/alarm to this app must come first so SystemClock.setCurrentTimeMillis is
        // allowed to change the clock. Success means the clock now reads within 1000 ms of the
        // requested time.
        long now = date * 1000;
        // The boolean returned by setCurrentTimeMillis is ignored; the result depends on reading
        // the clock back through Calendar.
        SystemClock.setCurrentTimeMillis(now);
        long now2 = Calendar.getInstance().getTimeInMillis();
        return Math.abs(now2 - now) <= 1000;
    }

    /**
     * Runs chown for this app's uid on /dev/alarm in a root shell and blocks until that shell
     * exits; the exit code from waitFor is not checked, so a failed chown shows only in the later
     * clock check.
     */
    static void requestPermission() throws InterruptedException, IOException {
        // Made the owner of the node, which keeps its mode, so that no other app may write it.
        Process p1 = createSuProcess("chown " + android.os.Process.myUid() + " /dev/alarm");
        p1.waitFor();
    }

    /**
     * 创建 root 权限的 shell 进程
     */
    static Process createSuProcess() throws IOException {
        // Uses a root binary at /system/xbin/ru when that file exists and otherwise runs su found
        // on the PATH; the caller gets a started shell whose stdin is still open.
        File rootUser = new File("/system/xbin/ru");
        if (rootUser.exists()) {
            return Runtime.getRuntime().exec(rootUser.getAbsolutePath());
        } else {
            return Runtime.getRuntime().exec("su");
        }
    }

    /**
     * 在 root 权限的 shell 进程中执行命令
     */
    static Process createSuProcess(String cmd) throws IOException {

        DataOutputStream os = null;
        Process process = createSuProcess();

        try {
            os = new DataOutputStream(process.getOutputStream());
            // Appending exit $? makes the shell exit with the command's status, which the returned
            // process then reports through waitFor or exitValue.
            os.writeBytes(cmd + "\n");
            os.writeBytes("exit $?\n");
        } finally {
            // Closing stdin in finally tells the shell no more input follows; errors on close are
            // ignored, while a failed write still passes out as IOException.
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                }
            }
        }
        return process;
    }

    /**
     * 获取今天0点0分
     */
    public static long getToday0Time() {
        //TimeZone.getDefault().getRawOffset()为时区
        long now = System.currentTimeMillis();
        // Shifts now by the default zone's raw offset, takes the remainder within one day and
        // subtracts it: with a +8 h offset at local 10:00 the remainder is 36,000,000 ms, leaving
        // local midnight. It uses the device zone rather than Shanghai, and the raw offset does
        // not include daylight saving.
        return now - (now + TimeZone.getDefault().getRawOffset()) % (1000 * 60 * 60 * 24);
    }
    /**
     * 获取明天0点的分钟数
     */
    public static long getTomorrow0Time() {
        //TimeZone.getDefault().getRawOffset()为时区
        long now = System.currentTimeMillis();
        // One day is added to the midnight from the same remainder calculation as getToday0Time,
        // and the result is given as whole minutes since the epoch rather than milliseconds.
        long time0 = now + 1000 * 60 * 60 * 24 - (now + TimeZone.getDefault().getRawOffset()) % (1000 * 60 * 60 * 24);
        return time0 / 1000 / 60;
    }

    /**
     * 获取当前日期,YYYY-MM-DD
     */
    public static String getDateTodayEn() {
        // Locale.US keeps the digits ASCII whatever the device locale; the zone is Shanghai.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
        String currentDate = format.format(new Date());
        return currentDate;
    }

    /**
     * 获取当前时间,HH:mm
     */
    public static String getNowTime() {
        SimpleDateFormat format = new SimpleDateFormat("HH:mm", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
        String currentDate = format.format(new Date());
        return currentDate;
    }

    /**
     * 获取当前日期的零点时间
     */
    public static Date getNowDate() {
        // Wraps the device-zone midnight from getToday0Time, not Shanghai midnight.
        Date date = new Date(getToday0Time());
        return date;
    }

    /**
     * 将"yyyy-MM-dd HH:mm:ss"格式的时间字符串转换成秒级时间戳
     * @param dateStr 时间字符串
     */
    public static long dateToStamp(String dateStr) throws ParseException {
        // Parses in the device's default zone, unlike the Shanghai-pinned methods, and truncates
        // to seconds; text that does not match passes ParseException to the caller.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return formatter.parse(dateStr).getTime() / 1000;
    }

    /**
     * 判断value（时间戳）是否在start时间戳，end时间戳之间
     */
    public  static boolean timeInRate(long value, long start, long end) {
        // Both bounds are exclusive, so a value equal to start or end gives false; all three
        // values must be in the same unit.
        return value > start && value < end;
    }
}
