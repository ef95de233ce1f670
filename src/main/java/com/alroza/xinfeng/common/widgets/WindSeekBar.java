/*
 * Adds two flags to a seek bar. Callers set loading, and the bar shows it by fading. interacting
 * is kept from the touch stream so callers can ask whether a finger is on the bar.
 */
package com.alroza.xinfeng.common.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatSeekBar;

/**
 * The wind seek bar: a SeekBar that is loading while a wind change waits for the device's answer, and
 * interacting while the user's finger is on it.
 */
public class WindSeekBar extends AppCompatSeekBar {

    private boolean loading;
    private boolean interacting;

    public WindSeekBar(Context context) {
        super(context);
    }

    public WindSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isLoading() {
        return loading;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
        setAlpha(loading ? 0.5f : 1f);
    }

    public boolean isInteracting() {
        return interacting;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        // Any action except UP or CANCEL counts as touching. The flag is updated before super, so
        // SeekBar callbacks fired by an UP already see false.
        interacting = action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL;
        return super.onTouchEvent(event);
    }
}
