/*
 * A tap reaches the listener because CompoundButton routes clicks through toggle, which this class
 * overrides. setState goes through setChecked instead, so changes made by code stay silent.
 */
package com.alroza.xinfeng.common.widgets;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.SwitchCompat;

/**
 * 开关：点按切换开/关后回调 {@link OnStateChangedListener}；setState 只改状态，不回调
 */
public class SwitchView extends SwitchCompat {

    public interface OnStateChangedListener {
        void onSwitchedOn();

        void onSwitchedOff();
    }

    private OnStateChangedListener onStateChangedListener;

    public SwitchView(Context context) {
        super(context);
    }

    public SwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnStateChangedListener(OnStateChangedListener onStateChangedListener) {
        this.onStateChangedListener = onStateChangedListener;
    }

    public void setState(boolean on) {
        setChecked(on);
    }

    @Override
    public void toggle() {
        super.toggle();
        // Runs after super.toggle, so isChecked already gives the new state; for example,
        // switching from off to on calls onSwitchedOn.
        if (onStateChangedListener != null) {
            if (isChecked()) {
                onStateChangedListener.onSwitchedOn();
            } else {
                onStateChangedListener.onSwitchedOff();
            }
        }
    }
}
