/*
 * A horizontal four-segment bar that picks a gear from where a touch is released. The level is
 * kept on a 0 to 100 scale in quarters, and updateSegments lights segments from segment1 up to
 * segment4. notifyCallback reports the gear, 1 to 4, to OnCallbackListener, and getLevel derives
 * the same gear from the stored level. Only ACTION_UP chooses a level; setLevel sets one from code
 * without calling the listener.
 */
package com.alroza.fan.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.LinearLayout;

import com.alroza.fan.R;

public class ElectrolyticLevelSeekbar extends LinearLayout {

    private OnCallbackListener callbackListener;

    private View segment1;
    private View segment2;
    private View segment3;
    private View segment4;

    /**
     * This stays 0 only until the first release or setLevel call.
     */
    private int level = 0;
    private static final int TTT_NONE = 0;
    private static final int TTT_FORBID_CLICK = 2;
    private static final int TTT_FORBID_ALL = 3;
    /**
     * ACTION_DOWN resets this to TTT_NONE, while MOVE, CANCEL and a handled release set
     * TTT_FORBID_ALL. Only TTT_FORBID_CLICK stops a release from picking a level.
     */
    private int touchState;

    public ElectrolyticLevelSeekbar(Context context) {
        super(context);
        initViews();
    }

    public ElectrolyticLevelSeekbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public ElectrolyticLevelSeekbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        inflate(getContext(), R.layout.view_electrotic_seek_bar, this);
        segment1 = findViewById(R.id.segment1);
        segment2 = findViewById(R.id.segment2);
        segment3 = findViewById(R.id.segment3);
        segment4 = findViewById(R.id.segment4);

        segment1.setEnabled(false);
        segment2.setEnabled(false);
        segment3.setEnabled(false);
        segment4.setEnabled(false);
    }

    /**
     * One more segment lights per quarter, filling from segment1: 25 lights segment1, and 52
     * lights segments 1 to 3.
     */
    private void updateSegments(int level) {
        this.level = level;
        if (level <= 25) {
            segment2.setEnabled(false);
            segment3.setEnabled(false);
            segment4.setEnabled(false);
            segment1.setEnabled(true);
        } else if (level <= 50) {
            segment3.setEnabled(false);
            segment4.setEnabled(false);
            segment2.setEnabled(true);
            segment1.setEnabled(true);
        } else if (level <= 75) {
            segment4.setEnabled(false);
            segment3.setEnabled(true);
            segment2.setEnabled(true);
            segment1.setEnabled(true);
        } else {
            segment4.setEnabled(true);
            segment3.setEnabled(true);
            segment2.setEnabled(true);
            segment1.setEnabled(true);
        }
    }

    /**
     * The thresholds match updateSegments and getLevel, so the reported gear matches the lit
     * segments: 52 reports 3.
     */
    private void notifyCallback(int level) {
        this.level = level;
        if (level <= 25) {
            if (callbackListener != null) {
                callbackListener.onLevelSelected(1);
            }
        } else if (level <= 50) {
            if (callbackListener != null) {
                callbackListener.onLevelSelected(2);
            }
        } else if (level <= 75) {
            if (callbackListener != null) {
                callbackListener.onLevelSelected(3);
            }
        } else {
            if (callbackListener != null) {
                callbackListener.onLevelSelected(4);
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Returning true keeps the gesture with the bar.
        super.dispatchTouchEvent(ev);
        return true;
    }

    /**
     * 返回挡位（1~4）
     */
    public int getLevel() {
        // This rounds up: 52 gives 2 + 1 = 3, 50 gives 2, and 100 gives 4.
        if (level % 25 > 0) {
            return level / 25 + 1;
        } else {
            return level / 25;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Intercepting keeps touches away from the segments.
        super.onTouchEvent(ev);
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            touchState = TTT_NONE;
            ViewParent p = getParent();
            if (p != null) {
                p.requestDisallowInterceptTouchEvent(true);
            }
        }
        if (event.getAction() == MotionEvent.ACTION_MOVE || event.getAction() == MotionEvent.ACTION_CANCEL) {
            touchState = TTT_FORBID_ALL;
        }
        if (event.getAction() == MotionEvent.ACTION_UP && touchState != TTT_FORBID_CLICK) {
            float x = event.getX();
            float width = getMeasuredWidth();
            // The percent runs left to right: width 400 and x 210 give 52. The clamp to 25 through
            // 100 makes a release at or left of the edge gear 1 and one past the right edge gear
            // 4.
            int value = (int) (x / width * 100.0f);

            if (value < 25) {
                value = 25;
            }
            if (value > 100) {
                value = 100;
            }
            // Releasing again on the same value does not call the listener again.
            if (level != value) {
                updateSegments(value);

                notifyCallback(value);
            }

            touchState = TTT_FORBID_ALL;
        }
        return true;
    }

    /**
     * 设置风速
     */
    public void setLevel(int level) {
        // A gear maps onto the scale, so 2 gives 50, and anything above 4 is capped at 100; no
        // callback is made.
        this.level = (int) (level * 25.0f);
        if (this.level > 100) {
            this.level = 100;
        }
        updateSegments(this.level);
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        super.setOnClickListener(l);
    }

    public void setOnCallbackListen(OnCallbackListener l) {
        // Only one listener is held, so a new one replaces the old.
        this.callbackListener = l;
    }

    public interface OnCallbackListener {

        void onLevelSelected(int level);

    }
}
