/*
 * A FrameLayout subclass that adds no behaviour; each constructor hands its arguments to the
 * matching FrameLayout constructor.
 */
package com.alroza.xinfeng.common.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * 父容器
 */
public class BadgeParentView extends FrameLayout {
    public BadgeParentView(Context context) {
        super(context);
    }

    public BadgeParentView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BadgeParentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
