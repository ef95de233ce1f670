/*
 * A centred text option for a share template, whose background and text colours swap when it is
 * selected.
 */
package com.alroza.xinfeng.ui.layout;

import android.content.Context;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

import com.alroza.xinfeng.R;

/**
 * 分享模板的一个选项，选中时高亮
 */
public class ItemShareTempLayout extends AppCompatTextView {

    public ItemShareTempLayout(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        // 10dp in pixels; at density 3 this is 30 px on each side.
        int padding = (int) (10 * getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
        // This goes through the override below, so the unselected colours are in place from
        // creation.
        setSelected(false);
    }

    public void setTempName(String name) {
        setText(name);
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        setBackgroundColor(getResources().getColor(selected ? R.color.colorPrimary : R.color.dialog_background));
        setTextColor(getResources().getColor(selected ? R.color.dialog_background : R.color.colorPrimary));
    }
}
