/*
 * Collects small checks and formatters: digit-only tests, space grouping for phone and card
 * numbers, whether location services are on, whether today falls in a fixed month-day window,
 * whether a device has a province and city, and whether two timestamps fall on the same calendar
 * day. The methods are static and mostly independent. The Android Q checks call isLocationEnabled,
 * isOutOfHeatingSeason calls isDateInRange, and getDayLabel calls isSameDay, which in turn calls
 * isSameDate.
 */
package com.alroza.xinfeng.util;

import android.content.Context;
import android.location.LocationManager;
import android.os.Build;
import android.text.TextUtils;

import com.alroza.xinfeng.model.Device;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class LocationDateUtils {

    /**
     * 判断是否为纯数字
     */
    public static boolean isNumeric(String str) {
        if (!TextUtils.isEmpty(str)) {
            for (int i = 0; i < str.length(); i++) {
                char one = str.charAt(i);
                // Only ASCII 0 to 9 pass. A sign, a decimal point or a full-width digit returns
                // false, as do null and empty strings.
                if (one < '0' || one > '9') {
                    return false;
                }
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * 手机号添加空格
     */
    public static String formatMobileNumber(String mobile) {
        if (TextUtils.isEmpty(mobile)) {
            return "";
        }
        String newMobile = "";
        // Existing spaces are stripped first so input that is already formatted is regrouped, not
        // doubled. A space then follows the 3rd and 7th characters, so "13812345678" becomes "138
        // 1234 5678". Characters after the 11th get no further spaces.
        mobile = mobile.replaceAll(" ", "");
        for (int i = 0; i < mobile.length(); i++) {
            newMobile = newMobile + mobile.charAt(i);
            if (i == 2 || i == 6) {
                newMobile = newMobile + " ";
            }
        }
        return newMobile;
    }

    /**
     * 银行卡号添加空格
     */
    public static String formatCardNumber(String cardNumber) {
        if (TextUtils.isEmpty(cardNumber)) {
            return "";
        }

        StringBuffer bankCardNumberAddSpace = new StringBuffer();
        if (!TextUtils.isEmpty(cardNumber)) {
            for (int i = 0; i < cardNumber.length(); i++) {
                bankCardNumberAddSpace.append(cardNumber.charAt(i));
                // A space follows every fourth character, including the last one when the length
                // is a multiple of four: "1234567812345678" yields "1234 5678 1234 5678 " with a
                // trailing space.
                if ((i + 1) % 4 == 0) {
                    bankCardNumberAddSpace.append(" ");
                }
            }
        }

        return bankCardNumberAddSpace.toString();
    }

    /**
     * Android Q及以上手机是否关闭了定位
     * 在这个版本之下，默认false
     */
    public static boolean isLocationOffAndroidQ(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return !isLocationEnabled(context);
        }
        return false;
    }

    /**
     * Below Android Q this also returns false, so on older versions it and isLocationOffAndroidQ
     * both return false and are not opposites.
     */
    public static boolean isLocationOnAndroidQ(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return isLocationEnabled(context);
        }
        return false;
    }

    /**
     * 当前日期是否不在03-31至11-01之间（不含两端）
     */
    public static boolean isOutOfHeatingSeason() {
        try {
            // Parsing with "MM-dd" puts every date into the same base year, and today is formatted
            // and then reparsed to drop its year, so only month and day are compared. Both end
            // days count as outside, so on March 31 and November 1 the method returns true. Any
            // parse failure returns false.
            SimpleDateFormat sdf = new SimpleDateFormat("MM-dd");
            Date startDate = sdf.parse("03-31");
            Date endDate = sdf.parse("11-01");
            Date currentDate = sdf.parse(sdf.format(new Date()));
            return !isDateInRange(currentDate, startDate, endDate);
        } catch (Exception e) {
            return false;
        }
    }

    private static boolean isDateInRange(Date currentDate, Date startDate, Date endDate) {
        Calendar date = Calendar.getInstance();
        date.setTime(currentDate);

        Calendar begin = Calendar.getInstance();
        begin.setTime(startDate);

        Calendar end = Calendar.getInstance();
        end.setTime(endDate);

        // The range excludes both ends: equal times fail the first check, and after and before are
        // strict comparisons.
        return !(currentDate.getTime() == startDate.getTime()
                || currentDate.getTime() == endDate.getTime())
                && date.after(begin)
                && date.before(end);
    }

    /**
     * 设备是否存在省市信息
     */
    public static boolean hasProvinceAndCity(Device device) {
        // A null device, or a missing province or city, gives false.
        if (device == null) {
            return false;
        }
        String province = device.getProvince();
        String city = device.getCity();
        return !TextUtils.isEmpty(province) && !TextUtils.isEmpty(city);
    }

    /**
     * 是否开启了位置信息（GPS或网络定位）
     */
    public static boolean isLocationEnabled(Context context) {
        // The context must return a LocationManager here. Each provider is queried separately, and
        // either one being enabled is enough.
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean network = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        return gps || network;
    }

    /**
     * 日期是否相同
     */
    public static boolean isSameDay(long oldTime, long newTime) {
        try {
            Calendar oldCalendar = Calendar.getInstance();
            Calendar newCalendar = Calendar.getInstance();

            // Formatting and reparsing at second precision only drops milliseconds. The day
            // comparison comes from isSameDate in the default time zone, so two times a few
            // minutes apart across midnight count as different days. Any exception is logged and
            // treated as not the same day.
            SimpleDateFormat oldDateFormat = new SimpleDateFormat("yyyy-MM-dd  HH:mm:ss");
            SimpleDateFormat newDateFormat = new SimpleDateFormat("yyyy-MM-dd  HH:mm:ss");

            String oldDateStr = oldDateFormat.format(oldTime);
            String newDateStr = newDateFormat.format(newTime);

            Date oldDate = oldDateFormat.parse(oldDateStr);
            Date newDate = newDateFormat.parse(newDateStr);

            oldCalendar.setTime(oldDate);
            newCalendar.setTime(newDate);
            return isSameDate(oldCalendar, newCalendar);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 判断两个日历是否是同一天
     *
     * @param cal1 时间1
     * @param cal2 时间2
     * @return true same day
     */
    private static boolean isSameDate(Calendar cal1, Calendar cal2) {
        if (cal1 != null && cal2 != null) {
            // ERA and YEAR are compared along with DAY_OF_YEAR so the same day number in another
            // year does not match.
            return cal1.get(Calendar.ERA) == cal2.get(Calendar.ERA)
                    && cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR)
                    && cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR);
        } else {
            return false;
        }
    }

    public static String getDayLabel(long scheduleTime) {
        // Returns an empty label when the schedule time falls on today, and "明天" for any other
        // day, including past days.
        return LocationDateUtils.isSameDay(System.currentTimeMillis(), scheduleTime) ? "" : "明天";
    }
}
