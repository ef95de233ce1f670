/*
 * Draws an arc centered on the top of the view whose span equals the angle, and animates each
 * change. setAngle starts a ValueAnimator from the angle currently shown to the new one, and each
 * new frame value updates angle and redraws.
 */
package com.alroza.fan.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class FanShakeAngleView extends View {

    private Paint paint;
    private int strokeWidth;
    private int angle = 0;
    private ValueAnimator angleAnimator;

    public FanShakeAngleView(Context context) {
        super(context);
        initPaint();
    }

    public FanShakeAngleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public FanShakeAngleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    private int toPixels(int dp) {
        float density = getContext().getResources().getDisplayMetrics().density;
        // Converts dp to px, rounded to the nearest pixel: 8 dp at density 1.33 gives 10.64 + 0.5,
        // which becomes 11.
        return (int) (dp * density + 0.5f);
    }

    private void initPaint() {
        strokeWidth = toPixels(8);
        paint = new Paint();
        paint.setStrokeWidth(strokeWidth);
        paint.setColor(0xff008eff);//蓝色
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    private void animateAngle(int from, int to) {
        if (angleAnimator != null) {
            // Cancelling the running animation lets the new one start from the angle currently on
            // screen.
            angleAnimator.cancel();
            angleAnimator = null;
        }

        // The animation takes 300 ms per 90 degrees, so going from 0 to 120 takes 400 ms.
        long duration = (long) (Math.abs(from - to) / 90.0f * 300);

        angleAnimator = ValueAnimator.ofInt(from, to);
        angleAnimator.setDuration(duration);
        angleAnimator.addUpdateListener(animation -> {
            int value = (int) animation.getAnimatedValue();
            if (angle != value) {
                angle = value;
                invalidate();
            }
        });
        angleAnimator.start();
    }

    public int getAngle() {
        return angle;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getMeasuredWidth();
        // The bounds use the view width on both axes, inset by half the stroke so it is not
        // clipped. Starting at -90 - angle / 2 centers the span on the top: 120 runs from -150 to
        // -30.
        canvas.drawArc(strokeWidth / 2, strokeWidth / 2, width - strokeWidth / 2, width - strokeWidth / 2, -90 - angle / 2, angle, false, paint);
    }

    public void setAngle(int angle) {
        animateAngle(this.angle, angle);
    }
}
