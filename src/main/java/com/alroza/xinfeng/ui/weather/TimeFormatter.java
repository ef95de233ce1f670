/*
 * Package-private, so only weather classes can supply or use an axis label formatter.
 */
package com.alroza.xinfeng.ui.weather;

/**
 * 把时间戳转成天气曲线横轴上的时间文字
 */
interface TimeFormatter {
    String formatTime(long timestamp);
}
