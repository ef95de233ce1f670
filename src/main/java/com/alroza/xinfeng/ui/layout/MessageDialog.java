/*
 * Shows a top-anchored, full-width message dialog that lies under a transparent status bar.
 * create() fills in the message and the "more messages" count and schedules an automatic dismiss.
 * A strip view handles touch. Swiping it up more than 30 px dismisses the dialog. Lifting without
 * that swipe calls the confirm listener, if one is set, and then dismisses. Either action cancels
 * the scheduled auto-dismiss and detaches the touch listener, so each dialog reacts once.
 */
package com.alroza.xinfeng.ui.layout;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.alroza.xinfeng.R;
import com.alroza.xinfeng.util.ScreenUtils;

/**
 * 首页信息提示 Dialog
 * <p/>
 * create() 创建
 * setConfirmListener() 设置点击监听
 * <p/>
 */

public class MessageDialog extends Dialog {
    /**
     * Posted on messageView and removed from there whenever the swipe or tap handling closes the
     * dialog.
     */
    private AutoDismiss autoDismissTask;
    private TextView messageView;
    private TextView moreCountView;

    public MessageDialog(Context context, int theme) {
        super(context, theme);
        Window window = getWindow();
        ScreenUtils screenUtils = ScreenUtils.getInstance();
        // The status bar is made transparent here; initViews then offsets the strip by the status
        // bar height so the content sits below it.
        screenUtils.setTransparentStatusBar(window);
        screenUtils.setStatusBarColor(window, Color.TRANSPARENT);
        initViews();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.alpha = 1f;
        wlp.gravity = Gravity.TOP;
        wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        wlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        wlp.x = 0;
        wlp.y = 0;
        window.setAttributes(wlp);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
    }

    private void initViews() {
        setContentView(R.layout.view_dialog_home_message);
        messageView = findViewById(R.id.homeMessage);
        moreCountView = findViewById(R.id.homeMessageMore);
        View statusBar = findViewById(R.id.statusBar);
        ViewGroup.LayoutParams layoutParams = statusBar.getLayoutParams();
        if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) layoutParams;
            marginLayoutParams.topMargin = ScreenUtils.getStatusBarHeight(getContext());
            statusBar.setLayoutParams(marginLayoutParams);
        }
        // startY and touchConsumed live in this listener instance, so the state belongs to one
        // dialog and resets on each ACTION_DOWN.
        statusBar.setOnTouchListener(new View.OnTouchListener() {
            int startY = 0;
            boolean touchConsumed = false;

            @Override
            public boolean onTouch(final View v, MotionEvent event) {
                if (touchConsumed) {
                    return true;
                }
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        startY = (int) event.getY();
                        touchConsumed = false;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Y values are relative to the strip view. For example, a press at y=100
                        // that moves to y=65 gives 35 > 30 and dismisses, while a move to y=75
                        // gives 25 and does nothing.
                        if (startY - event.getY() > 30 && !touchConsumed) {
                            messageView.removeCallbacks(autoDismissTask);
                            touchConsumed = true;
                            v.setOnTouchListener(null);
                            if (isShowing())
                                dismiss();
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        // With no confirm listener a tap does nothing. The dialog then stays until
                        // the auto-dismiss, a touch outside or back.
                        if (!touchConsumed && confirmListener != null) {
                            messageView.removeCallbacks(autoDismissTask);
                            touchConsumed = true;
                            v.setOnTouchListener(null);
                            confirmListener.onClick(v);
                            if (isShowing())
                                dismiss();
                        }
                        break;
                }
                return true;
            }
        });
    }

    private View.OnClickListener confirmListener;

    public static MessageDialog create(Context context, String message, int moreCount) {
        MessageDialog confirmDialog = new MessageDialog(context, R.style.AppTheme_FullScreenDialog);
        confirmDialog.setMessage(message);
        confirmDialog.setMoreCount(moreCount);
        // The 4000 ms is counted from create(), not from show(), so a late show() leaves less time
        // on screen.
        confirmDialog.scheduleDismiss(4000);
        return confirmDialog;
    }

    private void scheduleDismiss(long delay) {
        autoDismissTask = new AutoDismiss();
        messageView.postDelayed(autoDismissTask, delay);
    }

    private void setMessage(String msg) {
        messageView.setText(msg);
    }

    /**
     * A count of 3 shows "还有3条最新消息". Zero or a negative value hides the line.
     */
    private void setMoreCount(int count) {
        if (count > 0) {
            moreCountView.setVisibility(View.VISIBLE);
            moreCountView.setText("还有" + count + "条最新消息");
        } else {
            moreCountView.setVisibility(View.GONE);
        }
    }

    public MessageDialog setConfirmListener(View.OnClickListener onClickListener) {
        this.confirmListener = onClickListener;
        return this;
    }

    public class AutoDismiss implements Runnable {

        @Override
        public void run() {
            // The task does nothing if the dialog is already closed. Any exception from dismiss is
            // printed, not passed to the looper.
            if (isShowing()) {
                try {
                    dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

}
