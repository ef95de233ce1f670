/*
 * A small working stand-in for the maker's picker library (com.alroza.lib.pickerview), written from
 * the app's callers.
 */
package com.alroza.lib.pickerview.listener;

import android.view.View;

/**
 * Receives the view inflated from the layout given to PickerView.Builder.setLayoutRes.
 */
public interface OnCustomViewListener {

    void customLayout(View v);
}
