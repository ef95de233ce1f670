/*
 * A centred, white-text button that keeps its own on state and pending state. It shows on through
 * the selected state, the natural-wind gear through the background level, and pending through
 * alpha. The owner registers a listener and calls setLoading(true) when it sends a command. When
 * the device answers, it calls setOpen and setLoading(false); taps in between are dropped.
 */
package com.alroza.xinfeng.ui.layout;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import com.alroza.xinfeng.R;

/**
 * A dashboard control that is on or off. A tap asks the listener to toggle it; while the device has not yet
 * answered, the button is loading (pending) and shows it.
 */
public class ControlSwitcherButton extends AppCompatTextView {

    public interface OnToggleActionListener {
        void onToggle(View view);
    }

    private OnToggleActionListener listener;
    private boolean open;
    private boolean pending;

    public ControlSwitcherButton(Context context) {
        this(context, null);
    }

    public ControlSwitcherButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        setBackgroundResource(R.drawable.control_switcher_bg);
        // A tap while pending, or with no listener, does nothing, so a second toggle cannot start
        // before the first is answered.
        setOnClickListener(v -> {
            if (!pending && listener != null) {
                listener.onToggle(this);
            }
        });
    }

    public void setOnToggleActionListener(OnToggleActionListener listener) {
        this.listener = listener;
    }

    public boolean isOpen() {
        return open;
    }

    public void setOpen(boolean open) {
        this.open = open;
        // The selected state lets control_switcher_bg draw the on look; open itself only records
        // the state for isOpen.
        setSelected(open);
    }

    public boolean isPending() {
        return pending;
    }

    /** The natural-wind gear (1 to 3) the button shows, on; the background's level carries it. */
    public void setNaturalGear(int gear) {
        getBackground().setLevel(gear);
    }

    /** Natural wind is off: the button shows closed, keeping the gear it will start with. */
    public void setCloseNatural(int gear) {
        setOpen(false);
        setNaturalGear(gear);
    }

    public void setLoading(boolean loading) {
        pending = loading;
        // Half alpha is the only visible sign of pending; setLoading(false) restores full opacity.
        setAlpha(loading ? 0.5f : 1f);
    }
}
