/*
 * Draws a progress ring whose filled arc is recolored according to how full it is, and animates
 * between values. setProgress clamps the target and starts a ValueAnimator, which moves
 * currentProgress and invalidates the view. drawProgress then draws the arc in white on an
 * offscreen layer and recolors it through SRC_IN, using either a solid warning color or the water
 * bitmap. onSizeChanged must run before drawing, because it sets the center, radius and bounds and
 * scales the bitmap. ariType chooses between two pairs of warning thresholds.
 */
package com.alroza.airwater.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;

import com.alroza.xinfeng.R;

public class AwWaterProgressView extends View {
    private RectF arcBounds;
    private PointF arcCenter;
    private float arcRadius;
    /**
     * When true the thresholds are 15% and 25% of maxProgress; when false they are 10% and 20%.
     */
    private boolean ariType = false;
    /**
     * currentProgress is the value drawn now, and targetProgress is the value the animator is
     * moving toward.
     */
    private int currentProgress;
    private int maxProgress;
    private Paint paint;
    private ValueAnimator progressAnimator;
    private int startAngle;
    private float strokeWidth;
    private int targetProgress;
    private Bitmap waterBitmap;

    public AwWaterProgressView(Context context) {
        this(context, (AttributeSet) null);
    }

    public AwWaterProgressView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public AwWaterProgressView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        PointF pointF = new PointF();
        this.arcCenter = pointF;
        this.arcBounds = new RectF();
        TypedArray obtainStyledAttributes = context.obtainStyledAttributes(attributeSet, R.styleable.CircleProgressView);
        // When an attribute is absent the defaults are max 100, progress 0, start angle 0 and an
        // arc width of 25 px.
        this.maxProgress = obtainStyledAttributes.getInt(R.styleable.CircleProgressView_cpvMax, 100);
        int progress = obtainStyledAttributes.getInt(R.styleable.CircleProgressView_cpvProgress, 0);
        // Both values start equal, so the first draw shows the XML progress without animating.
        this.targetProgress = progress;
        this.currentProgress = progress;
        this.startAngle = obtainStyledAttributes.getInt(R.styleable.CircleProgressView_cpvStartAngle, 0);
        this.strokeWidth = obtainStyledAttributes.getDimension(R.styleable.CircleProgressView_cpvArcWidth, 25.0f);
        obtainStyledAttributes.recycle();
        initPaint();
    }

    private void animateProgress() {
        ValueAnimator valueAnimator = this.progressAnimator;
        if (valueAnimator != null) {
            // The running animation is cancelled so that two animators never write currentProgress
            // at once. The new animation starts from wherever the old one stopped.
            valueAnimator.cancel();
            this.progressAnimator = null;
        }
        // 500 ms per 100 progress steps
        long duration = (long) ((((float) Math.abs(this.currentProgress - this.targetProgress)) / 100.0f) * 500.0f);
        ValueAnimator animator = ValueAnimator.ofInt(new int[]{this.currentProgress, this.targetProgress});
        this.progressAnimator = animator;
        animator.setDuration(duration);
        this.progressAnimator.addUpdateListener(animation -> {
            int value = (Integer) animation.getAnimatedValue();
            // Redraws happen only when the integer changes, since consecutive frames of a slow
            // animation often produce the same value.
            if (AwWaterProgressView.this.currentProgress != value) {
                AwWaterProgressView.this.currentProgress = value;
                invalidate();
            }
        });
        this.progressAnimator.start();
    }

    private void drawProgress(Canvas canvas) {
        // The offscreen layer makes the SRC_IN step below recolor only the white arc's pixels, not
        // anything the parent drew.
        canvas.saveLayer(new RectF(0.0f, 0.0f, (float) getMeasuredWidth(), (float) getMeasuredHeight()), (Paint) null, Canvas.ALL_SAVE_FLAG);
        canvas.save();
        // Rotating by startAngle - 90 moves angle 0 to the top, so a startAngle of 0 begins the
        // ring at twelve o'clock.
        canvas.rotate((float) (this.startAngle - 90), this.arcCenter.x, this.arcCenter.y);
        this.paint.setXfermode(null);
        // The arc starts half a stroke width (in degrees) later so the round cap begins at the start angle
        canvas.drawArc(this.arcBounds, (float) (((this.strokeWidth / 2.0f) * 180.0f) / this.arcRadius / Math.PI), ((((float) this.currentProgress) * 1.0f) / ((float) this.maxProgress)) * 360.0f, false, this.paint);
        canvas.restore();
        // Color the drawn arc: red or orange when low, otherwise the water bitmap
        this.paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // The fraction uses the animated value, so the color changes mid-animation as a threshold
        // is crossed. With max 100, progress 12 is orange without ariType and red with it;
        // progress 22 shows the bitmap without ariType and is orange with it.
        float fraction = ((float) this.currentProgress) / ((float) this.maxProgress);
        if (this.ariType) {
            if (fraction <= 0.15f) {
                this.paint.setColor(Color.parseColor("#FFF72059"));
                // Under SRC_IN a full circle shows only where the arc was drawn, so the arc takes
                // this color.
                canvas.drawArc(this.arcBounds, 0.0f, 360.0f, false, this.paint);
            } else if (fraction <= 0.25f) {
                this.paint.setColor(Color.parseColor("#FFF77520"));
                canvas.drawArc(this.arcBounds, 0.0f, 360.0f, false, this.paint);
            } else {
                // The bitmap is drawn at the padding offset, which matches the content size it was
                // scaled to in onSizeChanged.
                canvas.drawBitmap(this.waterBitmap, (float) getPaddingLeft(), (float) getPaddingTop(), this.paint);
            }
        } else if (fraction <= 0.1f) {
            this.paint.setColor(Color.parseColor("#FFF72059"));
            canvas.drawArc(this.arcBounds, 0.0f, 360.0f, false, this.paint);
        } else if (fraction <= 0.2f) {
            this.paint.setColor(Color.parseColor("#FFF77520"));
            canvas.drawArc(this.arcBounds, 0.0f, 360.0f, false, this.paint);
        } else {
            canvas.drawBitmap(this.waterBitmap, (float) getPaddingLeft(), (float) getPaddingTop(), this.paint);
        }
    }

    private void initPaint() {
        Paint paint2 = new Paint();
        this.paint = paint2;
        paint2.setAntiAlias(true);
        this.paint.setDither(true);
        this.paint.setColor(Color.WHITE);
        this.paint.setStyle(Paint.Style.STROKE);
        this.paint.setStrokeWidth(this.strokeWidth);
        this.paint.setStrokeCap(Paint.Cap.ROUND);
        // The drawable is cast to BitmapDrawable. onSizeChanged replaces this bitmap with a copy
        // scaled to the view.
        this.waterBitmap = ((BitmapDrawable) getResources().getDrawable(R.mipmap.aw_water_wave)).getBitmap();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawProgress(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The radius keeps the stroke inside the padded box. For example, w = h = 300, no padding
        // and a stroke of 25 give (300 - 50) / 2 + 12.5 = 137.5, so the stroke's outer edge falls
        // at 150, the edge of the view.
        float radius = (Math.min(((((float) w) - ((float) getPaddingLeft())) - ((float) getPaddingRight())) - (this.strokeWidth * 2.0f), ((((float) h) - ((float) getPaddingTop())) - ((float) getPaddingBottom())) - (this.strokeWidth * 2.0f)) / 2.0f) + (this.strokeWidth / 2.0f);
        this.arcRadius = radius;
        this.arcCenter.x = ((float) w) / 2.0f;
        this.arcCenter.y = ((float) h) / 2.0f;
        RectF rectF = this.arcBounds;
        rectF.left = this.arcCenter.x - radius;
        rectF.top = this.arcCenter.y - radius;
        rectF.right = this.arcCenter.x + radius;
        rectF.bottom = this.arcCenter.y + radius;
        // The bitmap is scaled to the padded content size so it covers the ring area drawn in
        // drawProgress.
        this.waterBitmap = Bitmap.createScaledBitmap(this.waterBitmap, (w - getPaddingLeft()) - getPaddingRight(), (h - getPaddingTop()) - getPaddingBottom(), true);
    }

    public void setArcColors(int[] colors) {
        invalidate();
    }

    /**
     * The new mode shows up only on the next redraw, because this setter does not invalidate the
     * view.
     */
    public void setAriType(boolean a2Model) {
        this.ariType = a2Model;
    }

    public void setProgress(int progress) {
        // For example, with maxProgress 80, a progress of 120 is capped to 100 here and then to 80
        // below.
        if (progress > 100) {
            progress = 100;
        }
        this.targetProgress = progress;
        if (progress > this.maxProgress) {
            this.targetProgress = this.maxProgress;
        }
        animateProgress();
    }
}
