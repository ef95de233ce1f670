/*
 * Builds a settings row in code. From left to right it holds a name that takes all free width, a
 * hidden badge dot, the state text and a trailing icon. The name comes from the itemName
 * attribute. The starting text colours are captured once in the constructor, so the colour methods
 * can switch to a fallback and later restore them.
 */
package com.alroza.xinfeng.ui.layout;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alroza.xinfeng.R;

/**
 * A settings row: its name on the left, its state on the right, with a badge dot when something waits
 * (a new firmware). Offline, the row is drawn in the given fallback colour.
 */
public class CustomItemLayout1 extends LinearLayout {

    private final TextView nameView;
    private final TextView stateView;
    private final ImageView badgeView;
    private final ImageView stateMoreView;
    private final int nameColor;
    private final int stateColor;

    public CustomItemLayout1(Context context) {
        this(context, null);
    }

    public CustomItemLayout1(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        nameView = new TextView(context);
        stateView = new TextView(context);
        badgeView = new ImageView(context);
        badgeView.setImageResource(R.drawable.badge_dot);
        badgeView.setVisibility(GONE);
        // Width 0 with weight 1 makes the name fill whatever the badge, state and icon leave,
        // which pushes those to the right edge.
        addView(nameView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        addView(badgeView);
        addView(stateView);
        stateMoreView = new ImageView(context);
        addView(stateMoreView);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustomItemLayout1);
        nameView.setText(a.getString(R.styleable.CustomItemLayout1_itemName));
        // Only the name is read from the attributes, so the TypedArray is recycled at once.
        a.recycle();
        // These are read before any colour change, so they are the defaults the colour methods
        // restore. Example: applyColorsWithFallback(false, c) followed by
        // applyColorsWithFallback(true, c) returns both texts to these colours.
        nameColor = nameView.getCurrentTextColor();
        stateColor = stateView.getCurrentTextColor();
    }

    public void setItemName(String name) {
        nameView.setText(name);
    }

    public void setItemState(CharSequence state) {
        stateView.setText(state);
    }

    /** Online, the row keeps its own colours; offline, name and state take the fallback colour. */
    public void applyColorsWithFallback(boolean online, int fallbackColor) {
        nameView.setTextColor(online ? nameColor : fallbackColor);
        stateView.setTextColor(online ? stateColor : fallbackColor);
    }

    /** With a device and online, the row keeps its own colours; otherwise its state is drawn grey. */
    public void applyDefaultColors(boolean hasDevice, boolean online) {
        // Only the state text changes here; the name keeps whatever colour it had, including a
        // fallback set earlier.
        stateView.setTextColor(hasDevice && online ? stateColor : Color.GRAY);
    }

    public void setShowMoreIcon(boolean show) {
        stateMoreView.setVisibility(show ? VISIBLE : GONE);
    }

    /** The icon after the state, such as a signal's strength or the arrow to more. */
    public void setStateMoreIcon(int resId) {
        stateMoreView.setImageResource(resId);
    }

    public void showBadge() {
        badgeView.setVisibility(VISIBLE);
    }

    public void clearBadge() {
        badgeView.setVisibility(GONE);
    }
}
