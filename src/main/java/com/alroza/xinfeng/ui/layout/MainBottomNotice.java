/*
 * Shows a bottom notice with a title and subtitle. It sits above the navigation bar and starts
 * hidden. show() slides it in from the left. showTimed() queues a HideTask that slides it out,
 * drops the click listener and resets the type to -1. show() cancels any queued HideTask, so call
 * show() first and showTimed() after it. The outsideClickable flag decides whether touches on the
 * notice reach the views behind it.
 */
package com.alroza.xinfeng.ui.layout;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alroza.xinfeng.R;
import com.alroza.xinfeng.util.ScreenUtils;

/**
 * 首页底部提示信息弹出 FrameLayout
 */
public class MainBottomNotice extends FrameLayout {

    /**
     * The hide runnable posted on this view, or null when none is queued. show and showTimed each
     * remove the previous one first, so at most one is ever queued.
     */
    private HideTask hideTask;
    private TextView titleView;
    private TextView subTitleView;
    /**
     * When false, onTouchEvent swallows every touch on the notice. When true, the default View
     * handling applies.
     */
    private boolean outsideClickable;
    private Animation showAnimation;
    private Animation hideAnimation;
    /**
     * -1 means no notice type is set. HideTask sets it back to -1, and setCurrentType also chooses
     * the subtitle colour from it.
     */
    private int currentType = -1;
    private View container;

    public MainBottomNotice(Context context) {
        super(context);
        initViews();
    }

    private void initViews() {
        View.inflate(getContext(), R.layout.view_bottom_nitice, this);
        container = findViewById(R.id.bottomNoticeContainer);
        findViewById(R.id.bottomNoticeMsgContainer
        );
        titleView = findViewById(R.id.bottomNoticeTitle);
        subTitleView = findViewById(R.id.bottomNoticeSubTitle);
        // The cast needs an Activity context; any other Context throws ClassCastException here,
        // during construction.
        int navigationBarHeight = ScreenUtils
                .getNavigationBarHeight((Activity) getContext());
        container.setPadding(0, 0, 0, navigationBarHeight);

        setOutsideClickable(false);
        // The notice starts GONE and only becomes visible when the show animation starts.
        setVisibility(GONE);

        showAnimation = AnimationUtils.loadAnimation(getContext(),
                R.anim.slide_in_from_left);
        hideAnimation = AnimationUtils.loadAnimation(getContext(),
                R.anim.slide_out_to_left);
        showAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation arg0) {
                // The view is made visible at animation start because a GONE view would not draw
                // the slide-in at all.
                setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {
            }

            @Override
            public void onAnimationEnd(Animation arg0) {
            }
        });
        hideAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Marking the view GONE only after the slide-out ends keeps the exit visible, then
                // frees its layout space.
                setVisibility(View.GONE);
            }
        });

    }

    /**
     * This does not start the show animation. It only lets touches pass and schedules the hide, so
     * call it after show(), which cancels any pending hide. For example, show() then
     * showTimed(3000) slides in and slides out about 3 s later.
     */
    public void showTimed(long delay) {
        setOutsideClickable(true);
        if (hideTask != null) {
            removeCallbacks(hideTask);
            hideTask = null;
        }
        hideTask = new HideTask();
        postDelayed(hideTask, delay);
    }

    public void show() {
        if (hideTask != null) {
            removeCallbacks(hideTask);
            hideTask = null;
        }
        // Stops any running slide, such as a hide still in progress, before the slide-in restarts.
        clearAnimation();
        startAnimation(showAnimation);
    }

    public int getCurrentType() {
        return currentType;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true when outsideClickable is false consumes the touch, so views under the
        // notice never receive it.
        return outsideClickable ? super.onTouchEvent(event) : true;
    }

    class HideTask implements Runnable {

        @Override
        public void run() {
            clearAnimation();
            startAnimation(hideAnimation);
            // The container's listener is cleared so a tap on a hidden notice cannot run the old
            // action. The next notice must set its own listener.
            setMsgOnClickListener(null);
            currentType = -1;

        }
    }

    public void setCurrentType(int type) {
        this.currentType = type;
        // Type 4 gets the alert colour and every other value gets green. This overwrites any
        // earlier setSubTitleColor, so set a custom colour after the type.
        if (currentType == 4)
            subTitleView.setTextColor(getResources().getColor(
                    R.color.title_color_home_rfid_alert));
        else
            subTitleView.setTextColor(getResources().getColor(
                    R.color.green_bg_pressed));
    }

    public void setMsgOnClickListener(OnClickListener onClickListener) {
        // The listener goes on the padded container, not on this FrameLayout.
        container.setOnClickListener(onClickListener);
    }

    public MainBottomNotice(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public void setOutsideClickable(boolean outsideClickable) {
        this.outsideClickable = outsideClickable;
    }

    public boolean isOutsideClickable() {
        return outsideClickable;
    }

    public CharSequence getTitle() {
        return titleView.getText();
    }

    public CharSequence getSubTitle() {
        return subTitleView.getText();
    }

    public int getSubTitleColor() {
        return subTitleView.getCurrentTextColor();
    }

    public void setSubTitle(int resId) {
        subTitleView.setText(resId);
    }

    public void setSubTitleColor(int color) {
        subTitleView.setTextColor(color);
    }

    public void setTitle(int resId) {
        titleView.setText(resId);
    }

    public void setSubTitle(CharSequence subTitle) {
        // Null or empty text hides the subtitle so it takes no space; setTitle below follows the
        // same rule for the title.
        if (TextUtils.isEmpty(subTitle))
            subTitleView.setVisibility(GONE);
        else
            subTitleView.setVisibility(VISIBLE);
        subTitleView.setText(subTitle);
    }

    public void setTitle(CharSequence titleStr) {
        if (TextUtils.isEmpty(titleStr))
            titleView.setVisibility(GONE);
        else
            titleView.setVisibility(VISIBLE);
        titleView.setText(titleStr);
    }

    public MainBottomNotice(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

}
