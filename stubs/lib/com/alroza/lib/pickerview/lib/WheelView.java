/*
 * A small working stand-in for the maker's picker library (com.alroza.lib.pickerview), written from
 * the app's callers. The callers only name the divider style, so this holds just that; the wheels
 * themselves are android.widget.NumberPicker (see PickerView).
 */
package com.alroza.lib.pickerview.lib;

public final class WheelView {

    /**
     * How the line around the selected row is drawn: across the whole wheel, or not at all.
     */
    public enum DividerType {
        FILL, GONE
    }

    private WheelView() {
    }
}
