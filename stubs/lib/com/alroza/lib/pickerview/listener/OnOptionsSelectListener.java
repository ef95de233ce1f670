/*
 * A small working stand-in for the maker's picker library (com.alroza.lib.pickerview), written from
 * the app's callers.
 */
package com.alroza.lib.pickerview.listener;

import android.view.View;

/**
 * Receives the selected index of each wheel; columns the picker does not show report 0.
 */
public interface OnOptionsSelectListener {

    void onOptionsSelect(int options1, int options2, int options3, View v);
}
