package com.alroza.xinfeng.ui.weather;

/**
 * Turns a point's timestamp (ms) into the label drawn under it.
 */
interface TimeFormatter {
    String formatTime(long timestamp);
}
