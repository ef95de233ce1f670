/*
 * Keeps ancestors from taking over a gesture that reaches this layout, while leaving its own
 * FrameLayout interception and touch handling unchanged.
 */
package com.alroza.xinfeng.ui.layout

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.FrameLayout

/**
 *Describe: 触摸时请求父布局不要拦截事件
 */
class DisableParentInterceptTouchLayout : FrameLayout {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        // Each intercept check asks every ancestor not to intercept, so a scrolling parent does
        // not take over the gesture.
        requestDisallowInterceptTouchEvent(true)
        return super.onInterceptTouchEvent(ev)
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        // Repeats the request for events that no child consumed and that reach this layout
        // directly.
        requestDisallowInterceptTouchEvent(true)
        return super.onTouchEvent(event)
    }
}
