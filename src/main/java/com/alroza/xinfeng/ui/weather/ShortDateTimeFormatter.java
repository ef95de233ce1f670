/*
 * Turns a millisecond timestamp into month/day text, building a fresh SimpleDateFormat from the
 * mutable static datePattern on each call.
 */
package com.alroza.xinfeng.ui.weather;

import java.text.SimpleDateFormat;
import java.util.Date;

class ShortDateTimeFormatter implements TimeFormatter {
    public static String datePattern = "MM/dd";

    @Override
    public String formatTime(long timestamp) {
        String date = new SimpleDateFormat(datePattern).format(new Date(timestamp));
        return date;
    }
}
