/*
 * Behaves exactly as the library's CircleNavigator; its only constructor passes the context
 * through unchanged.
 */
package com.alroza.xinfeng.common.widgets;

import android.content.Context;

import net.lucode.hackware.magicindicator.buildins.circlenavigator.CircleNavigator;

/**
 * 控制面板分页的圆点指示器
 */
public class DrawableCircleNavigator extends CircleNavigator {

    public DrawableCircleNavigator(Context context) {
        super(context);
    }
}
