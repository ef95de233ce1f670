/*
 * A small working stand-in for the maker's picker library (com.alroza.lib.pickerview), written from
 * the app's callers.
 */
package com.alroza.lib.pickerview.listener;

/**
 * Told when a picker is dismissed; o is the PickerView itself.
 */
public interface OnDismissListener {

    void onDismiss(Object o);
}
