/*
 * A vertical five-segment bar that picks a level from where the user touches, measured up from the
 * bottom. The level is stored on a 0 to 100 scale, and segments turn on from segment5 upward, one
 * more for each 20. getLevel turns the stored value back into a gear from 1 to 5, and setLevel
 * goes from a gear to the scale. There is no listener, so callers read getLevel.
 */
package com.alroza.fan.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.LinearLayout;

import com.alroza.fan.R;

public class AimotLevelSeekbar extends LinearLayout {

    private View segment1;
    private View segment2;
    private View segment3;
    private View segment4;
    private View segment5;

    /**
     * This stays 0 only until the first touch or setLevel call.
     */
    private int level = 0;

    public AimotLevelSeekbar(Context context) {
        super(context);
        initViews();
    }

    public AimotLevelSeekbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public AimotLevelSeekbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        inflate(getContext(), R.layout.view_aimot_seek_bar, this);
        segment1 = findViewById(R.id.segment1);
        segment2 = findViewById(R.id.segment2);
        segment3 = findViewById(R.id.segment3);
        segment4 = findViewById(R.id.segment4);
        segment5 = findViewById(R.id.segment5);

        segment1.setEnabled(false);
        segment2.setEnabled(false);
        segment3.setEnabled(false);
        segment4.setEnabled(false);
        segment5.setEnabled(false);
    }

    /**
     * Each band of 20 enables one more segment, from segment5 up to segment1: 20 lights segment5
     * only, and 65 lights segments 2 to 5.
     */
    private void updateSegments(int level) {
        this.level = level;
        if (level <= 20) {
            segment1.setEnabled(false);
            segment2.setEnabled(false);
            segment3.setEnabled(false);
            segment4.setEnabled(false);
            segment5.setEnabled(true);
        } else if (level <= 40) {
            segment1.setEnabled(false);
            segment2.setEnabled(false);
            segment3.setEnabled(false);
            segment4.setEnabled(true);
            segment5.setEnabled(true);
        } else if (level <= 60) {
            segment1.setEnabled(false);
            segment2.setEnabled(false);
            segment3.setEnabled(true);
            segment4.setEnabled(true);
            segment5.setEnabled(true);
        } else if (level <= 80) {
            segment1.setEnabled(false);
            segment2.setEnabled(true);
            segment3.setEnabled(true);
            segment4.setEnabled(true);
            segment5.setEnabled(true);
        } else {
            segment1.setEnabled(true);
            segment2.setEnabled(true);
            segment3.setEnabled(true);
            segment4.setEnabled(true);
            segment5.setEnabled(true);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Always returning true keeps the gesture with this bar even when no child handles it.
        super.dispatchTouchEvent(ev);
        return true;
    }

    /**
     * 返回挡位（1~5）
     */
    public int getLevel() {
        // This rounds up: 65 gives 3 + 1 = 4, 60 gives 3, and 100 gives 5.
        if (level % 20 > 0) {
            return level / 20 + 1;
        } else {
            return level / 20;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        super.onTouchEvent(ev);
        // Intercepting every event keeps touches away from the segments, so the bar's own
        // onTouchEvent handles them.
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            ViewParent p = getParent();
            if (p != null) {
                // Stops the parent from intercepting for the rest of the gesture.
                p.requestDisallowInterceptTouchEvent(true);
            }
        }
        float y = event.getY();
        float height = getMeasuredHeight();
        // The position is measured from the bottom: height 200 and y 70 give 65. The clamp keeps
        // at least one segment on and stops touches outside the bar from going past 100.
        int value = (int) ((height - y) / height * 100.0f);
        if (value < 20) {
            value = 20;
        }
        if (value > 100) {
            value = 100;
        }
        // Segments are redrawn only when the value changes.
        if (level != value) {
            updateSegments(value);
        }
        return true;
    }

    /**
     * 设置风速
     */
    public void setLevel(int level) {
        // A gear maps onto the scale, so 3 gives 60, and anything above 5 is capped at 100.
        this.level = (int) (level * 20.0f);
        if (this.level > 100) {
            this.level = 100;
        }
        updateSegments(this.level);
    }
}
