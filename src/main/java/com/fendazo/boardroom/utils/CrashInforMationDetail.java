package com.fendazo.boardroom.utils;

import android.content.Context;
import android.os.Build;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

/**
 * The text of one crash report: when, on which thread, the app version, the device, and the
 * stack trace. produce builds it into crashInfor; writeToFile appends it to the day's file.
 */
public class CrashInforMationDetail {

    public String crashInfor = "";

    public void produce(Throwable e, Thread t, Context context) {
        StringWriter stack = new StringWriter();
        PrintWriter printer = new PrintWriter(stack);
        if (e != null) {
            e.printStackTrace(printer);
        }
        printer.flush();
        StringBuilder sb = new StringBuilder();
        sb.append("time: ").append(TimeUtil.getCurrentDateString()).append(' ')
                .append(TimeUtil.getTimeString(2)).append('\n');
        sb.append("thread: ").append(t == null ? "" : t.getName()).append('\n');
        sb.append("version: ").append(context == null ? "" : DeviceUtil.packageName(context)).append('\n');
        sb.append("device: ").append(Build.MANUFACTURER).append(' ').append(Build.MODEL)
                .append(" (").append(Build.DISPLAY).append("), Android ").append(Build.VERSION.RELEASE)
                .append(" API ").append(Build.VERSION.SDK_INT).append('\n');
        sb.append(stack);
        crashInfor = sb.toString();
    }

    /**
     * Appends the report; a null file (no external storage) or a write error only skips it.
     */
    public void writeToFile(File file) {
        if (file == null) {
            return;
        }
        Writer writer = null;
        try {
            writer = new OutputStreamWriter(new FileOutputStream(file, true), StandardCharsets.UTF_8);
            writer.write(crashInfor);
            writer.write("\n");
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                }
            }
        }
    }
}
