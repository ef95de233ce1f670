/*
 * Formats and parses dates for display. Timestamps become pattern strings, second or minute counts
 * become countdown, shutdown and clock texts, and day numbers become localized weekday names taken
 * from string resources. Every parse or format creates a new SimpleDateFormat in the default
 * locale and time zone. formatSmartDate chains parseDate and formatDate; the other methods stand
 * alone.
 */
package com.alroza.xinfeng.util;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;

import com.alroza.xinfeng.R;
import com.briroza.core.util.ResourceUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 日期工具类
 */
public class DateUtils {
    /**
     * Shared by formatDefault and formatSmartDate, so any string passed to formatSmartDate must
     * match this pattern or parsing fails.
     */
    public static String DATE_PATTERN = "yyyy-MM-dd HH:mm:ss";

    public static String formatDefault(long timeStamp) {
        return formatDate(timeStamp, DATE_PATTERN);
    }

    /**
     * 判断是否是今年的，是的话显示月日，否则显示年月日
     */
    public static String formatSmartDate(String date) {
        Date d = parseDate(date, DATE_PATTERN);
        Calendar calendar = Calendar.getInstance();
        int currentYear = calendar.get(Calendar.YEAR);
        calendar.setTimeInMillis(d.getTime());
        int year = calendar.get(Calendar.YEAR);
        // Because the test is currentYear <= year, dates in a future year also get the short
        // month-day pattern; only earlier years get the full date.
        return currentYear <= year ? formatDate(d.getTime(), ResourceUtils.getString(R.string.MONTH_DAY)) : formatDate(d.getTime(), ResourceUtils.getString(R.string.FULL_DATE_YYYYMMDD));
    }

    public static String formatDate(long timeStamp, String pattern) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern);
        String date = simpleDateFormat.format(new Date(timeStamp));
        return date;
    }

    /**
     * Leftover seconds are dropped. For example, 3720 gives minute 62, hour 1 and then minute 2,
     * so the result is "1小时2分钟 后杀菌完成". 7200 gives the hour-only text, and any value under 60 shows
     * 0 minutes.
     */
    public static String formatCountdown(int second) {
        int minute = second / 60;
        int hour = minute / 60;
        minute = minute % 60;

        return hour > 0 ? minute == 0 ? hour + "小时 后杀菌完成" : hour + "小时" + minute + "分钟 后杀菌完成" : minute + "分钟 后杀菌完成";
    }

    /**
     * totalMinute is split into hours and leftover minutes. With at least one hour both numbers
     * appear; otherwise only the minutes do. The trailing text is drawn at 0.46 relative size so
     * the numbers stand out.
     */
    public static SpannableString buildShutdownHint(int totalMinute) {
        int hour = totalMinute / 60;
        int minute = totalMinute % 60;

        SpannableString spannableString;
        if (hour > 0) {
            String text = hour + "  小时  " + minute + "  分钟后自动关机";
            spannableString = new SpannableString(text);

            // 小时变小
            spannableString.setSpan(new RelativeSizeSpan(0.46f), ("" + minute).length() + 1, ("" + minute).length() + "  小时  ".length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            // 分钟后自动关机变小
            spannableString.setSpan(new RelativeSizeSpan(0.46f), spannableString.length() - "  分钟后自动关机".length(), spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            // Only one space separates the number here, so the span starts at the digit count of
            // minute plus one. For 5 minutes the text is "5 分钟后自动关机" and index 2 to the end is
            // shrunk.
            String text = minute + " 分钟后自动关机";
            spannableString = new SpannableString(text);

            // 分钟后自动关机变小
            spannableString.setSpan(new RelativeSizeSpan(0.46f), ("" + minute).length() + 1, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannableString;
    }

    /**
     * Converts a minute count into an HH:mm clock string and wraps past midnight: 1500 becomes 60
     * and "01:00", and -30 becomes 1410 and "23:30". Adding a full day before the modulo keeps
     * inputs down to -1440 non-negative, and both fields are zero-padded by hand.
     */
    public static String formatMinutesOfDay(int minutes) {
        // 总分钟数归一到一天之内
        minutes = (minutes + 24 * 60) % (24 * 60);
        // 小时数
        int hours = minutes / 60;
        minutes = minutes % 60;
        String hoursStr = hours < 10 ? "0" + hours : "" + hours;
        return minutes < 10 ? hoursStr + ":0" + minutes : hoursStr + ":" + minutes;
    }

    /**
     * The weekday is read in the default time zone. Calendar.DAY_OF_WEEK always yields one of the
     * seven cases, so a short name resource is always returned.
     */
    public static String getWeekdayName(long timeStamp) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeStamp);
        int weekday = calendar.get(Calendar.DAY_OF_WEEK);
        String weekdayName = "";
        switch (weekday) {
            case Calendar.SUNDAY:
                weekdayName = ResourceUtils.getString(R.string.WEEK_SUNDAY_SHORT);
                break;
            case Calendar.MONDAY:
                weekdayName = ResourceUtils.getString(R.string.WEEK_MONDAY_SHORT);
                break;
            case Calendar.TUESDAY:
                weekdayName = ResourceUtils.getString(R.string.WEEK_TUESDAY_SHORT);
                break;
            case Calendar.WEDNESDAY:
                weekdayName = ResourceUtils.getString(R.string.WEEK_WEDNESDAY_SHORT);
                break;
            case Calendar.THURSDAY:
                weekdayName = ResourceUtils.getString(R.string.WEEK_THURSDAY_SHORT);
                break;
            case Calendar.FRIDAY:
                weekdayName = ResourceUtils.getString(R.string.WEEK_FRIDAY_SHORT);
                break;
            case Calendar.SATURDAY:
                weekdayName = ResourceUtils.getString(R.string.WEEK_SATURDAY_SHORT);
                break;
        }
        return weekdayName;
    }

    /**
     * 根据星期序号（1为周日）获取星期名称
     */
    public static String getWeekNameByIndex(int weekIndex) {
        // Indices outside 1 to 7 match no case and return an empty string.
        String weekString = "";
        switch (weekIndex) {
            case 1:
                weekString = ResourceUtils.getString(R.string.TITLE_WEEJ_SUNDAY);
                break;
            case 2:
                weekString = ResourceUtils.getString(R.string.TITLE_WEEJ_MONDAY);
                break;
            case 3:
                weekString = ResourceUtils.getString(R.string.TITLE_WEEJ_TUESDAY);
                break;
            case 4:
                weekString = ResourceUtils.getString(R.string.TITLE_WEEJ_WEDNESDAY);
                break;
            case 5:
                weekString = ResourceUtils.getString(R.string.TITLE_WEEJ_THURSDAY);
                break;
            case 6:
                weekString = ResourceUtils.getString(R.string.TITLE_WEEJ_FRIDAY);
                break;
            case 7:
                weekString = ResourceUtils.getString(R.string.TITLE_WEEJ_SATURDAY);
                break;
        }
        return weekString;
    }

    /**
     * Returns the parsed Date or lets the ParseException propagate unchecked, so callers never get
     * null for bad input; they get a thrown exception.
     */
    public static Date parseDate(String date, String pattern) {
        try {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern);
            return simpleDateFormat.parse(date);
        } catch (ParseException e) {
            // 解析失败时原样抛出，不声明受检异常
            throw sneakyThrow(e);
        }
    }

    /**
     * At the call site T is inferred as RuntimeException, so no throws clause is needed, and the
     * erased cast lets the original checked exception pass through unchanged. The method never
     * returns. Its RuntimeException return type only lets callers write throw sneakyThrow(e) so
     * the compiler sees that branch end.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
