/*
 * Builds a switch row in code: a name that fills the free width, then the state text and a
 * SwitchView. It reads its name from the same itemName attribute as CustomItemLayout1, so both
 * kinds of row take the same XML attribute. The switch is set through setSwitchState and
 * setSwitchEnabled, and read back as a code rather than a boolean.
 */
package com.alroza.xinfeng.ui.layout;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alroza.xinfeng.R;
import com.alroza.xinfeng.common.widgets.SwitchView;

/**
 * A settings row with a switch: its name on the left, its state and the switch on the right.
 * getSwitchState gives 4 for on and 1 for off.
 */
public class CustomItemTogglebarLayout extends LinearLayout {

    private final TextView nameView;
    private final TextView stateView;
    private final SwitchView switchView;

    public CustomItemTogglebarLayout(Context context) {
        this(context, null);
    }

    public CustomItemTogglebarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        nameView = new TextView(context);
        stateView = new TextView(context);
        switchView = new SwitchView(context);
        addView(nameView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        addView(stateView);
        addView(switchView);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustomItemLayout1);
        nameView.setText(a.getString(R.styleable.CustomItemLayout1_itemName));
        a.recycle();
    }

    public void setItemState(CharSequence state) {
        stateView.setText(state);
    }

    public int getSwitchState() {
        // Only isChecked decides the code; disabling the switch does not change what is returned.
        return switchView.isChecked() ? 4 : 1;
    }

    public void setSwitchState(boolean on) {
        switchView.setState(on);
    }

    public void setSwitchEnabled(boolean enabled) {
        switchView.setEnabled(enabled);
    }
}
