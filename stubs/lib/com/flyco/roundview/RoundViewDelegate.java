/*
 * A small stand-in for the flyco RoundView library, written from the app's callers. It keeps only
 * what they set, in pixels, and draws it as a plain GradientDrawable background.
 */
package com.flyco.roundview;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;

/**
 * Holds the background color, stroke and corner radii of one round view and sets them on it as a
 * {@link GradientDrawable} background each time one of them changes. Until then the view keeps the
 * background it was given (if any). Defaults: transparent background and stroke, no stroke width,
 * radius 0.
 */
public class RoundViewDelegate {

    private final View view;

    private int backgroundColor = Color.TRANSPARENT;
    private int strokeColor = Color.TRANSPARENT;
    private int strokeWidth;
    private int cornerRadius;
    private int cornerRadiusTopLeft;
    private int cornerRadiusTopRight;

    public RoundViewDelegate(View view) {
        this.view = view;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
        applyBackground();
    }

    public void setStrokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
        applyBackground();
    }

    /** Sets the top-left corner radius in pixels; 0 falls back to the common radius. */
    public void setCornerRadius_TL(int cornerRadiusTopLeft) {
        // Taken as pixels; RoundView's own setter takes dp and converts it.
        this.cornerRadiusTopLeft = cornerRadiusTopLeft;
        applyBackground();
    }

    /** Sets the top-right corner radius in pixels; 0 falls back to the common radius. */
    public void setCornerRadius_TR(int cornerRadiusTopRight) {
        this.cornerRadiusTopRight = cornerRadiusTopRight;
        applyBackground();
    }

    private void applyBackground() {
        float topLeft = cornerRadiusTopLeft > 0 ? cornerRadiusTopLeft : cornerRadius;
        float topRight = cornerRadiusTopRight > 0 ? cornerRadiusTopRight : cornerRadius;
        // The bottom corners use the common radius, which nothing here sets, so they stay square;
        // RoundView has separate bottom-left and bottom-right radii.
        float bottom = cornerRadius;

        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(backgroundColor);
        drawable.setStroke(strokeWidth, strokeColor);
        drawable.setCornerRadii(new float[] {
                topLeft, topLeft, topRight, topRight, bottom, bottom, bottom, bottom});
        view.setBackground(drawable);
    }
}
