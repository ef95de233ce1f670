/*
 * An image view that, while loading, draws a spinner bitmap instead of its image, turning one full
 * circle per duration with accelerate-decelerate easing. The spinner is centred on the current
 * drawable, with an optional background bitmap drawn at the same offset beneath it. onDraw
 * invalidates on each loading frame, so the animation continues until setLoading(false) brings
 * back normal drawing.
 */
package com.alroza.xinfeng.common.widgets;

import com.alroza.xinfeng.R;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.animation.AccelerateDecelerateInterpolator;

import androidx.appcompat.widget.AppCompatImageView;

public class ControlButton extends AppCompatImageView {

    private boolean loading = false;
    private Matrix rotateMatrix = new Matrix();
    private Bitmap spinnerBitmap;
    private Bitmap loadingBackground;
    private AccelerateDecelerateInterpolator interpolator;
    /**
     * Time for one full turn, in milliseconds.
     */
    private long duration = 1100;
    private long startTime = 0;

    public ControlButton(Context context) {
        super(context);
        initialize();
    }

    public ControlButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public ControlButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize();
    }

    private void initialize() {
        this.spinnerBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_fan_spinner);
        this.interpolator = new AccelerateDecelerateInterpolator();
    }

    public boolean isLoading() {
        return loading;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (loading) {
            long currentTime = System.currentTimeMillis();
            // The modulo restarts the turn each cycle; with startTime 0, now 1650 and duration
            // 1100, elapsed is 550, the fraction 0.5 eases to 0.5 and the spinner turns 180
            // degrees.
            long elapsedTime = (currentTime - startTime) % duration;
            float transformation = interpolator.getInterpolation(((float) elapsedTime) / duration);

            canvas.save();
            rotateMatrix.reset();
            // Turns the spinner about its own centre, so it spins in place rather than around a
            // corner.
            rotateMatrix.postRotate((int) (transformation * 360), spinnerBitmap.getWidth() / 2, spinnerBitmap.getHeight() / 2);

            // Moves the origin so the spinner's centre falls on the drawable's centre; an image
            // must be set while loading, since getDrawable is read here.
            canvas.translate(
                    getPaddingLeft() + getDrawable().getBounds().left + getDrawable().getIntrinsicWidth() / 2 - spinnerBitmap.getWidth() / 2,
                    getPaddingTop() + getDrawable().getBounds().top + getDrawable().getIntrinsicHeight() / 2 - spinnerBitmap.getHeight() / 2);
            if (loadingBackground != null) {
                canvas.drawBitmap(loadingBackground, 0, 0, null);
            }
            canvas.drawBitmap(spinnerBitmap, rotateMatrix, null);

            canvas.restore();
            // Requests the next frame straight away, which keeps the animation running as long as
            // loading is true.
            invalidate();
        } else {
            super.onDraw(canvas);
        }

    }

    /**
     * Must be positive: the modulo in onDraw divides by this value.
     */
    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
        // Restarting the clock makes each loading spell begin at zero rotation.
        startTime = System.currentTimeMillis();
        invalidate();
    }

    public void setLoadingBg(int resId) {
        loadingBackground = BitmapFactory.decodeResource(getResources(), resId);
    }
}
