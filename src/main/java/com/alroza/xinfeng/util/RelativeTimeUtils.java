/*
 * Turns an epoch time into a short Chinese relative label and tests strings for punctuation or
 * control characters. formatRelativeTimeMillis only converts milliseconds to seconds for
 * formatRelativeTime.
 */
package com.alroza.xinfeng.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RelativeTimeUtils {
    public static String formatRelativeTime(long seconds) {
        String relativeTime = "刚刚";
        if (seconds <= 0)
            return relativeTime;
        long now = System.currentTimeMillis() / 1000;
        long delta = now - seconds;
        if (delta <= 0) {
            return relativeTime;
        } else {
            // For example, a delta of 7500 seconds gives hours 2 and mins 5, so the label is
            // "2小时前". Under a minute the label stays "刚刚", and 24 hours or more shows the absolute
            // date instead.
            long mins = delta % 3600 / 60;
            long hours = delta / 3600;
            delta = delta % 60;

            if (hours >= 24) {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
                Date date = new Date(seconds * 1000);
                relativeTime = sdf.format(date);
            } else if (hours >= 1) {
                relativeTime = hours + "小时" + "前";
            } else if (mins >= 1) {
                relativeTime = mins + "分钟" + "前";
            }
        }
        return relativeTime;
    }

    public static String formatRelativeTimeMillis(long milliseconds) {
        return formatRelativeTime(milliseconds / 1000);
    }

    /**
     * 判断字符串是否含有特殊字符
     */
    public static boolean containsSpecialChars(String str) {
        // A match on any single listed character, or on a newline, carriage return or tab, returns
        // true; letters, digits and spaces alone return false.
        String regEx = "[-`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]|\n|\r|\t";
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(str);
        return m.find();
    }
}
