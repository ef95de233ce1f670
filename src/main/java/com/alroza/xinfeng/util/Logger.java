/*
 * Mirrors each message to logcat and to a daily file in the log folder, so both hold the same
 * lines.
 */
package com.alroza.xinfeng.util;

import android.util.Log;

import com.alroza.xinfeng.AirMxApplication;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日志输出：同时逐行追加到日志目录中当天的文件（关于页面分享最新的一个）
 */
public class Logger {

    public static void debug(String tag, String msg) {
        // String.valueOf turns a null msg into the text "null" for logcat.
        Log.d(tag, String.valueOf(msg));
        write("D", tag, msg);
    }

    public static void d(String tag, String msg) {
        debug(tag, msg);
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
        write("W", tag, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
        write("E", tag, msg);
    }

    private static synchronized void write(String level, String tag, String msg) {
        // Before the application object exists, messages reach logcat only.
        if (AirMxApplication.getInstance() == null) {
            return;
        }
        Date now = new Date();
        // One Date gives both the file name and the time stamp, so a line never lands in a
        // different day's file than its stamp. Locale.US keeps the digits ASCII.
        File file = new File(FileHelper.getLogDir(), new SimpleDateFormat("yyyyMMdd", Locale.US).format(now) + ".log");
        // Opened in append mode; the method's lock keeps lines from different threads from
        // interleaving.
        try (Writer out = new FileWriter(file, true)) {
            out.write(new SimpleDateFormat("HH:mm:ss.SSS", Locale.US).format(now) + " " + level + "/" + tag + ": " + msg + "\n");
        } catch (IOException e) {
            // Write failures go to logcat only; the caller never sees them.
            Log.w("Logger", e);
        }
    }
}
