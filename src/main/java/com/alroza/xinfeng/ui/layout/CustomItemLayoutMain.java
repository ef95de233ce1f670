/*
 * Builds a vertical dashboard item in code. It stacks a name, a value, a level and a hidden badge
 * dot in that order, with the name read from the itemName attribute. The getters return the texts
 * as strings. setLevelOnly hides the value row and setValue shows it again, so together they
 * decide whether the item has a value line.
 */
package com.alroza.xinfeng.ui.layout;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alroza.xinfeng.R;

/**
 * A dashboard item: its name, its value and the value's level, with a badge dot when it needs attention.
 * An item that shows a level only hides its value until a value is set.
 */
public class CustomItemLayoutMain extends LinearLayout {

    private final TextView nameView;
    private final TextView valueView;
    private final TextView levelView;
    private final ImageView badgeView;

    public CustomItemLayoutMain(Context context) {
        this(context, null);
    }

    public CustomItemLayoutMain(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        nameView = new TextView(context);
        valueView = new TextView(context);
        levelView = new TextView(context);
        badgeView = new ImageView(context);
        badgeView.setImageResource(R.drawable.badge_dot);
        badgeView.setVisibility(GONE);
        addView(nameView);
        addView(valueView);
        addView(levelView);
        addView(badgeView);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustomItemLayoutMain);
        nameView.setText(a.getString(R.styleable.CustomItemLayoutMain_itemName));
        a.recycle();
    }

    public String getName() {
        return nameView.getText().toString();
    }

    public String getValue() {
        return valueView.getText().toString();
    }

    public String getLevel() {
        return levelView.getText().toString();
    }

    public void setName(String name) {
        nameView.setText(name);
    }

    public void setValue(String value) {
        valueView.setText(value);
        // Visibility is set on every call, so a value set after setLevelOnly appears again.
        valueView.setVisibility(VISIBLE);
    }

    public void setValueTextSize(int sp) {
        // The size is in sp, so it follows the user's font scale.
        valueView.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
    }

    public void setLevel(String level) {
        levelView.setText(level);
    }

    public void setLevelOnly(String level) {
        levelView.setText(level);
        // The old value text is only hidden, not cleared, so getValue still returns it.
        valueView.setVisibility(GONE);
    }

    /** The value an A3S V2 shows beside the name, such as its sterilization state; "" clears it. */
    public void setA3SV2Value(String value) {
        // This is the same as setValue, so even "" leaves the value row visible, just empty.
        setValue(value);
    }

    public void showBadge() {
        badgeView.setVisibility(VISIBLE);
    }

    public void clearBadge() {
        badgeView.setVisibility(GONE);
    }
}
