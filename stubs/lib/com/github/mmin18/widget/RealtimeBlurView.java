/*
 * A plain stand-in for the RealtimeBlurView library (a renderer, not rebuilt): it draws its
 * overlay colour over what lies behind it, without blurring.
 */
package com.github.mmin18.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

public class RealtimeBlurView extends View {

    private float blurRadius;
    private float downsampleFactor;
    private int overlayColor;

    public RealtimeBlurView(Context context, AttributeSet attrs) {
        // The XML attributes are not read, so the overlay stays 0, fully transparent, until
        // setOverlayColor is called.
        super(context, attrs);
    }

    public void setBlurRadius(float radius) {
        blurRadius = radius;
    }

    public void setDownsampleFactor(float factor) {
        downsampleFactor = factor;
    }

    public void setOverlayColor(int color) {
        overlayColor = color;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(overlayColor);
    }
}
