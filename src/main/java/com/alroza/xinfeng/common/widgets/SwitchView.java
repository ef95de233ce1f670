/*
 * A SwitchCompat that tells its listener about changes of state: a tap or a drag ends in
 * setChecked, which calls onSwitchedOn or onSwitchedOff only when the state really changed.
 * setState goes straight to the parent's setChecked, so code can show a loaded state without a
 * callback.
 */
package com.alroza.xinfeng.common.widgets;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.SwitchCompat;

/**
 * 开关：点按或拖动切换开/关后回调 {@link OnStateChangedListener}；setState 只改状态，不回调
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
        super.setChecked(on);
    }

    @Override
    public void setChecked(boolean checked) {
        // This is read before the parent call, because afterwards isChecked already returns the
        // new value. Setting the current state again therefore fires nothing.
        boolean changed = checked != isChecked();
        super.setChecked(checked);
        if (changed && onStateChangedListener != null) {
            if (isChecked()) {
                onStateChangedListener.onSwitchedOn();
            } else {
                onStateChangedListener.onSwitchedOff();
            }
        }
    }
}
