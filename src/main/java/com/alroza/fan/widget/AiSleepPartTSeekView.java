/*
 * Shows a label that slides across a track to one of three positions, for levels 1 to 3. The level
 * can be set by the decrease and increase buttons or by dragging the label. maxCadr holds the
 * level, and setLevel turns it into a translation and one of three texts. onLayout reapplies the
 * level because the positions depend on measured widths. During a drag the label moves freely and
 * its text follows how far it has gone; on release it snaps to the matching level.
 */
package com.alroza.fan.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.alroza.fan.R;
import com.flyco.roundview.RoundTextView;
import com.briroza.core.util.DensityUtils;

/**
 * ai睡眠模式的空气风速
 */

public class AiSleepPartTSeekView extends FrameLayout {

    private RoundTextView label;
    /**
     * The buttons keep this within 1 to 3, but setLevel stores whatever value it is given.
     */
    private int maxCadr = 2;
    /**
     * Raw screen X of the previous event; local X would shift as the label moves under the finger.
     */
    private float touchX;
    private View decreaseButton;
    private View increaseButton;

    public AiSleepPartTSeekView(Context context) {
        super(context);
        initViews();
    }

    public AiSleepPartTSeekView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public AiSleepPartTSeekView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        inflate(getContext(), R.layout.view_ai_sleep_part_t_seek, this);
        label = findViewById(R.id.label);
        decreaseButton = findViewById(R.id.decrease_btn);
        increaseButton = findViewById(R.id.increase_btn);
        decreaseButton.setOnClickListener(view -> {
            int temp = maxCadr - 1;
            // Pressing decrease at level 1 leaves the level at 1.
            temp = temp >= 1 ? temp : 1;
            setLevel(temp);
        });
        increaseButton.setOnClickListener(view -> {
            int temp = maxCadr + 1;
            temp = temp <= 3 ? temp : 3;
            setLevel(temp);
        });
        label.setOnTouchListener((view, motionEvent) -> {
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                touchX = motionEvent.getRawX();
                ViewParent p = getParent();
                if (p != null) {
                    // Stops the parent from treating the drag as a scroll.
                    p.requestDisallowInterceptTouchEvent(true);
                }
            } else if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
                float disX = motionEvent.getRawX() - touchX;
                float translationX = label.getTranslationX() + disX;
                // The translation is kept to whole pixels.
                translationX = (int) translationX;
                // The label's right edge stops 2 dp short of the container's, which matches the
                // level 3 position.
                int maxTransX = getMeasuredWidth() - DensityUtils.dp2px(getContext(), 2F) - label.getMeasuredWidth();
                if (translationX <= 0) {
                    translationX = 0;
                } else if (translationX > maxTransX) {
                    translationX = maxTransX;
                }
                // This is a percent of the whole container width, not of the travel: width 400 and
                // translation 120 give 30, so the second text.
                int transPercent = (int) (translationX * 1.0f / getMeasuredWidth() * 100);
                if (transPercent < 25) {
                    label.setText("\u98CE\u91CF\u4F4E");
                } else if (transPercent < 60) {
                    label.setText("\u98CE\u91CF\u4E2D");
                } else {
                    label.setText("\u98CE\u91CF\u9AD8");
                }
                label.setTranslationX(translationX);
                touchX = motionEvent.getRawX();
            } else if (motionEvent.getAction() == MotionEvent.ACTION_UP || motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
                float translationX = label.getTranslationX();
                // The label returns to 0 here, and setLevel then places it for the chosen level,
                // using the same 25 and 60 thresholds as the drag.
                label.setTranslationX(0);
                int transPercent = (int) (translationX * 1.0f / getMeasuredWidth() * 100);
                if (transPercent < 25) {
                    setLevel(1);
                } else if (transPercent < 60) {
                    setLevel(2);
                } else {
                    setLevel(3);
                }
            }
            return true;
        });
    }

    public void setLevel(int level) {
        maxCadr = level;
        // Any value up to 1 counts as the lowest level, and anything above 2 takes the highest
        // position.
        if (level <= 1) {
            label.setTranslationX(0);
            label.setText("\u98CE\u91CF\u4F4E");
        } else if (level <= 2) {
            // This centers the label: with width 400 and a label 100 wide, the translation is 150.
            label.setTranslationX(getMeasuredWidth() / 2 - label.getMeasuredWidth() / 2);
            label.setText("\u98CE\u91CF\u4E2D");
        } else {
            label.setTranslationX(getMeasuredWidth() - DensityUtils.dp2px(getContext(), 2F) - label.getMeasuredWidth());
            label.setText("\u98CE\u91CF\u9AD8");
        }
    }

    public int getMaxCadr() {
        return maxCadr;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Before the first layout the measured widths are 0, so setLevel during construction
        // leaves the label at 0. Reapplying it here puts the label in the right place.
        setLevel(maxCadr);
    }
}
