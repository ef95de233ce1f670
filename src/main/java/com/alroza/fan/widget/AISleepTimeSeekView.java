/*
 * Draws a circular 24-hour sleep-time picker and lets the user drag the whole arc, its start or
 * its end. The picture is a dial image, an arc from the start time covering the duration, a masked
 * texture inside that arc and a knob at each end. All angles are kept in the view's own frame,
 * which initView rotates by -90 degrees so that angle 0 sits at the top on screen; drawDial undoes
 * that rotation for the images. setTimeRange and touch moves both write startAngle and sweepAngle,
 * then report minutes of the day through OnTimeChangedListener. onSizeChanged must run before
 * drawing or touch handling, because it sets radius, center and the scaled bitmaps.
 */
package com.alroza.fan.widget;

import android.content.Context;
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
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

import com.alroza.fan.R;
import com.briroza.core.util.DensityUtils;

/**
 * 智能定时滑动
 */
public class AISleepTimeSeekView extends View {

    public interface OnTimeChangedListener {
        /**
         * Both values are minutes of the day, and endTime can be smaller than startTime when the
         * range crosses midnight.
         */
        void onTimeChanged(int startTime, int endTime);
    }

    private Paint ringPaint;
    private Paint fillPaint;
    private float strokeWidth;
    private float padding;

    private Bitmap dialBitmap;
    private Bitmap maskBitmap;
    private Bitmap startKnobBitmap;
    private Bitmap endKnobBitmap;

    private PointF center = new PointF();
    private RectF arcRect = new RectF();

    /**
     * Arc length in degrees, where 360 degrees is 24 hours, so 112.5 is 450 minutes; dragging
     * keeps it between 15 and 300.
     */
    private float sweepAngle = 112.5f;
    /**
     * Arc start in degrees, kept in [-180, 180) by normalizeAngle; -15 is 345 degrees, which is
     * 1380 minutes (23:00).
     */
    private float startAngle = -15;

    /**
     * On ACTION_DOWN, where the ring is touched decides which of these is set, and ACTION_UP or
     * ACTION_CANCEL clears all three.
     */
    private boolean draggingArc = false;
    private boolean draggingSweep = false;
    private boolean draggingStart = false;

    /**
     * Distance from center to the middle of the arc stroke, set in onSizeChanged.
     */
    float radius;
    /**
     * Touch angle of the previous event, so each ACTION_MOVE applies only the change since then.
     */
    private int lastAngle;

    private OnTimeChangedListener listener;

    public AISleepTimeSeekView(Context context) {
        super(context);
        initView();
    }

    public AISleepTimeSeekView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public AISleepTimeSeekView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void drawDial(Canvas canvas) {
        int dw = dialBitmap.getWidth();
        int mw = maskBitmap.getWidth();

        // drawDial ends with SRC_IN set on ringPaint, so it is cleared here; otherwise the dial
        // would be drawn with the previous frame's mode.
        ringPaint.setXfermode(null);

        canvas.save();
        // Rotating by +90 cancels the view's -90 rotation, so the dial image appears upright.
        canvas.rotate(90, center.x, center.y);
        canvas.drawBitmap(dialBitmap, getPaddingLeft(), getPaddingTop(), ringPaint);
        canvas.restore();

        // The offscreen layer makes the SRC_IN step below combine the mask only with the arc
        // pixels, not with the dial already drawn.
        canvas.saveLayer(
                new RectF(0, 0, getMeasuredWidth(), getMeasuredHeight()),
                null,
                Canvas.MATRIX_SAVE_FLAG | Canvas.CLIP_SAVE_FLAG
                        | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG | Canvas.FULL_COLOR_LAYER_SAVE_FLAG
                        | Canvas.CLIP_TO_LAYER_SAVE_FLAG);

        int rotateSave = canvas.save();
        // With the canvas turned by startAngle, the arc and both knobs can always be drawn from
        // angle 0 to sweepAngle.
        canvas.rotate(startAngle, center.x, center.y);
        canvas.drawArc(arcRect, 0, sweepAngle, false, ringPaint);
        // From here on, ringPaint keeps only the parts of the next drawing that fall on the white
        // arc, so the mask texture takes the arc's shape.
        ringPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        int save = canvas.save();
        // The net rotation is startAngle + (90 - startAngle) = 90, so the mask stays upright
        // wherever the arc is; (dw - mw) / 2 centers the smaller mask on the dial.
        canvas.rotate(90 - startAngle, center.x, center.y);
        canvas.drawBitmap(maskBitmap, getPaddingLeft() + (dw - mw) / 2, getPaddingTop() + (dw - mw) / 2, ringPaint);
        canvas.restoreToCount(save);

        // At angle 0 of the turned canvas, the start knob sits at (center.x + radius, center.y).
        float sx = (float) (center.x + radius * Math.cos(Math.toRadians(0)));
        float sy = (float) (center.y + radius * Math.sin(Math.toRadians(0)));
        save = canvas.save();
        // Turning each knob by 90 - startAngle about its own center keeps its image upright on
        // screen.
        canvas.rotate(90 - startAngle, sx, sy);
        canvas.drawCircle(sx, sy, strokeWidth / 2, fillPaint);
        canvas.drawBitmap(startKnobBitmap, sx - startKnobBitmap.getWidth() / 2, sy - startKnobBitmap.getHeight() / 2, fillPaint);
        canvas.restoreToCount(save);

        // The end knob lies on the same circle at sweepAngle.
        float endX = (float) (center.x + radius * Math.cos((float) Math.toRadians(sweepAngle)));
        float endY = (float) (center.y + radius * Math.sin((float) Math.toRadians(sweepAngle)));
        save = canvas.save();
        canvas.rotate(90 - startAngle, endX, endY);
        canvas.drawCircle(endX, endY, strokeWidth / 2, fillPaint);
        canvas.drawBitmap(endKnobBitmap, endX - endKnobBitmap.getWidth() / 2, endY - endKnobBitmap.getHeight() / 2, fillPaint);
        canvas.restoreToCount(save);

        canvas.restoreToCount(rotateSave);
    }

    /**
     * Returns degrees in [-180, 180], truncated toward zero, in the same frame the arc is drawn
     * in, so the result compares directly with startAngle.
     */
    private int angleOf(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        int angle = (int) (Math.atan2(y - center.y, x - center.x) * 180 / Math.PI);
        return angle;
    }

    private void initView() {
        // Touch coordinates arrive in the same rotated frame, so drawing and hit testing share one
        // set of angles.
        setRotation(-90);

        strokeWidth = DensityUtils.dp2px(getContext(), 35F);
        padding = DensityUtils.dp2px(getContext(), 8F);

        ringPaint = new Paint();
        ringPaint.setAntiAlias(true);
        ringPaint.setDither(true);
        ringPaint.setColor(Color.WHITE);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(strokeWidth);
        ringPaint.setStrokeCap(Paint.Cap.ROUND);

        fillPaint = new Paint();
        fillPaint.setColor(Color.parseColor("#252B38"));
        fillPaint.setStyle(Paint.Style.FILL);

        // The casts need these drawables to be bitmap drawables.
        BitmapDrawable drawable = (BitmapDrawable) getResources().getDrawable(R.drawable.ic_sleep_time_dial_seek_view);
        dialBitmap = drawable.getBitmap();

        drawable = (BitmapDrawable) getResources().getDrawable(R.drawable.ic_sleep_time_mask);
        maskBitmap = drawable.getBitmap();

        drawable = (BitmapDrawable) getResources().getDrawable(R.drawable.ic_sleep_time_seek_knob);
        startKnobBitmap = drawable.getBitmap();

        drawable = (BitmapDrawable) getResources().getDrawable(R.drawable.ic_sleep_time_on_knob);
        endKnobBitmap = drawable.getBitmap();
    }

    /**
     * Takes minutes of the day. 1440 minutes map to 360 degrees, so 6:00 (360 minutes) gives 90
     * degrees.
     */
    public void setTimeRange(int startMinute, int endMinute) {
        int finalStartMinute = com.alroza.xinfeng.convert.MinuteUtils.normalizeMinute(startMinute);
        int finalEndMinute = com.alroza.xinfeng.convert.MinuteUtils.normalizeMinute(endMinute);

        // Example: 22:00 is 1320 minutes, which gives 330 degrees, and normalizeAngle turns that
        // into -30.
        startAngle = finalStartMinute * 1.0f / (24 * 60) * 360;
        startAngle = normalizeAngle(startAngle);

        int duration = com.alroza.xinfeng.convert.MinuteUtils.normalizeMinute(finalEndMinute - finalStartMinute);
        // The sweep is truncated to whole degrees, for example 600 minutes gives 150. The listener
        // receives the normalized minutes, not values rebuilt from the angles.
        sweepAngle = (int) (duration * 1.0f / (24 * 60) * 360);
        if (listener != null) {
            listener.onTimeChanged(finalStartMinute, finalEndMinute);
        }

        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawDial(canvas);
    }

    /**
     * Gives [-180, 180) for any input from -540 up: 330 becomes 690 % 360 = 330, then -30; -30
     * becomes 330, then -30; 200 becomes -160.
     */
    private float normalizeAngle(float angle) {
        angle = (angle + 360) % 360;
        if (angle >= 180) {
            angle = angle - 360;
        }
        return angle;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        int ww = w - getPaddingLeft() - getPaddingRight();
        int hh = h - getPaddingTop() - getPaddingBottom();
        // Example: for a 300 x 300 content box, strokeWidth 105 px and padding 24 px, the radius
        // is 150 - 52.5 - 24 = 73.5, so the stroke's outer edge stays padding pixels inside.
        radius = Math.min(ww, hh) / 2F - strokeWidth / 2 - padding;
        // The center comes from the full view size, not the content box.
        center.x = w / 2F;
        center.y = h / 2F;
        arcRect.left = center.x - radius;
        arcRect.top = center.y - radius;
        arcRect.right = center.x + radius;
        arcRect.bottom = center.y + radius;

        // The dial is scaled to the content box, so drawing it at the left and top padding fills
        // that box.
        dialBitmap = Bitmap.createScaledBitmap(
                dialBitmap,
                ww,
                hh,
                true);
        // The mask is scaled in proportion to the dial, and drawDial centers it with (dw - mw) /
        // 2.
        maskBitmap = Bitmap.createScaledBitmap(
                maskBitmap,
                (int) (0.9545f * dialBitmap.getWidth()),
                (int) (0.9545f * dialBitmap.getHeight()),
                true);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            float x = event.getX();
            float y = event.getY();
            int distance = (int) Math.sqrt(Math.pow(x - center.x, 2) + Math.pow(y - center.y, 2));
            // Only a touch inside the ring band, radius plus or minus half the stroke, can start a
            // drag.
            if (distance >= radius - strokeWidth / 2 && distance <= radius + strokeWidth / 2) {
                int angle = angleOf(event);
                // This is the touch angle measured from the arc start, in [0, 360): with
                // startAngle -30, a touch at 40 gives 70.
                int rotateAngle = ((int) (angle - startAngle) + 360) % 360;
                // Within 5 degrees of the start knob, the touch moves the start while the end
                // stays fixed (draggingStart). Near the end knob, it changes only the length.
                // Elsewhere on the arc, it moves the whole arc.
                if (rotateAngle < 5 || rotateAngle > 360 - 5) {
                    draggingStart = true;
                    lastAngle = angle;
                } else {
                    if (rotateAngle > sweepAngle - 5 && rotateAngle < sweepAngle + 5) {
                        draggingSweep = true;
                        lastAngle = angle;
                    } else {
                        // A touch on the ring outside the arc sets no flag, so the parent keeps
                        // the right to intercept.
                        if (rotateAngle < sweepAngle) {
                            lastAngle = angle;
                            draggingArc = true;
                        }
                    }
                }

                ViewParent p = getParent();
                if (p != null) {
                    p.requestDisallowInterceptTouchEvent(draggingArc || draggingSweep || draggingStart);
                }
            } else {
                // touches off the ring are left to the default handling
                return super.onTouchEvent(event);
            }
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            int angle = angleOf(event);
            // The value is positive when the finger moves toward smaller angles, so subtracting it
            // moves the start by angle - lastAngle.
            int rotateAngle = lastAngle - angle;
            if (draggingArc) {
                startAngle -= rotateAngle;
                // Normalizing absorbs the jump atan2 makes between 180 and -180.
                startAngle = normalizeAngle(startAngle);
            } else if (draggingSweep) {
                // Adding 360 and taking % 360 turns a wrap-around jump into the small real change:
                // lastAngle 179 and angle -179 give rotateAngle 358, and the sweep grows by 2. A
                // result below 15 or above 300 is ignored.
                int newDuration = (int) ((sweepAngle - rotateAngle + 360) % 360);
                sweepAngle = newDuration < 15 || newDuration > 300 ? sweepAngle : newDuration;
            } else if (draggingStart) {
                // The sweep grows by as much as the start moves back, so the end angle stays put;
                // neither value changes unless the new sweep is between 15 and 300.
                int newDuration = (int) ((sweepAngle + rotateAngle + 360) % 360);
                if (newDuration >= 15 && newDuration <= 300) {
                    sweepAngle = newDuration;
                    startAngle -= rotateAngle;
                    startAngle = normalizeAngle(startAngle);
                }
            }
            if (listener != null) {
                // There are 288 five-minute steps in a day, 1.25 degrees each.
                int step = 12 * 24;

                float startAngleReal = startAngle >= 0 ? startAngle : startAngle + 360;
                // Example: startAngle -30 becomes 330, which is step 264, or 1320 minutes. A sweep
                // of 150 is 120 steps, and (264 + 120) % 288 = 96, or 480 minutes.
                int startStep = (int) (startAngleReal / 360 * 24 * 12);

                int endStep = (int) (sweepAngle / 360 * 24 * 12);
                // The modulo wraps an end time past midnight back into the same 288 steps.
                endStep = (startStep + endStep) % step;

                // Minutes of the day, steps × 5.
                int startMinute = startStep * (60 / 12);
                int endMinute = endStep * (60 / 12);

                listener.onTimeChanged(startMinute, endMinute);
            }
            // Each move event resets this, so the next delta is measured from here.
            lastAngle = angle;
            invalidate();
        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            draggingArc = false;
            draggingSweep = false;
            draggingStart = false;
        }
        // Returning true after an on-ring ACTION_DOWN keeps the later MOVE and UP events coming to
        // this view.
        return true;
    }

    public void setOnTimeChangedListener(OnTimeChangedListener listener) {
        this.listener = listener;
    }
}
