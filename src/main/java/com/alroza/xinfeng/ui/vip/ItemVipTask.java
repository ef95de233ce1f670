/*
 * Renders one VIP task row: its name, its reward, a multiplier or one-time badge, and an action
 * button. The button's label and enabled state depend on the task type and its isDone value. All
 * three constructors inflate the same layout through initViews. bind stores the task that the
 * button later reports, and clicks go to the registered OnTaskActionListener.
 */
package com.alroza.xinfeng.ui.vip;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alroza.xinfeng.R;
import com.alroza.xinfeng.model.VipDetailPageInfo;
import com.alroza.xinfeng.util.PermissionUtil;

public class ItemVipTask extends RelativeLayout {

    private TextView titleView;
    private TextView rewardView;
    private TextView actionButton;
    private TextView multipleView;
    private TextView badgeView;
    private View divider;

    private VipDetailPageInfo.VipTask task;
    private OnTaskActionListener listener;

    public ItemVipTask(Context context) {
        super(context);
        initViews();
    }

    public ItemVipTask(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public ItemVipTask(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        inflate(getContext(), R.layout.item_vip_task, this);
        titleView = findViewById(R.id.tv_task_name);
        rewardView = findViewById(R.id.tv_reward);
        divider = findViewById(R.id.reward_divider);
        multipleView = findViewById(R.id.tv_multiply);
        badgeView = findViewById(R.id.tv_once);
        actionButton = findViewById(R.id.tv_action);
        // A disabled button dispatches no clicks, so the listener hears only about tasks whose
        // button setActionButton enabled; with no listener set, the click is ignored.
        actionButton.setOnClickListener(v -> {
            if (listener != null) {
                listener.onTaskAction(task);
            }
        });
    }

    public void bind(int vipId, VipDetailPageInfo.VipTask task, boolean hasAdDiamond) {
        this.task = task;
        titleView.setText(task.getName());
        divider.setVisibility(VISIBLE);
        // For example, a score of 5 reads "奖励 5x ", and a multiple of 3 below shows as "3倍".
        rewardView.setText("奖励 " + task.getScore() + "x ");

        // A multiplier above 1 takes the badge's place; the badge is turned on only for type 1
        // tasks without a multiplier.
        if (task.getMultiple() > 1) {
            multipleView.setVisibility(VISIBLE);
            badgeView.setVisibility(GONE);
            multipleView.setText(task.getMultiple() + "倍");
        } else {
            multipleView.setVisibility(GONE);
            if (task.getType() == 1) {
                badgeView.setVisibility(VISIBLE);
            }
        }

        // A vipId of zero or less hides the action button, whatever state the task is in.
        if (vipId <= 0) {
            actionButton.setVisibility(GONE);
        } else {
            actionButton.setVisibility(VISIBLE);
            // isDone 1 means a disabled done button for every type. Otherwise the label depends on
            // the type group: 4/204, 1/2/201/202, 3/203, 5 or 205. Any other type keeps the text
            // and state the button already had.
            if (task.getIsDone() == 1) {
                setActionButton("已完成", false);
            } else {
                if (task.getType() == 4 || task.getType() == 204) {
                    // For these types, isDone 2 or 3 sends the user to do the task, 0 lets the
                    // stars be claimed, and any other value counts as done.
                    if (task.getIsDone() == 2 || task.getIsDone() == 3) {
                        setActionButton("去完成", true);
                    } else if (task.getIsDone() == 0) {
                        setActionButton("领星星", true);
                    } else {
                        setActionButton("已完成", false);
                    }
                } else if (task.getType() == 1 || task.getType() == 2 || task.getType() == 201 || task.getType() == 202) {
                    // isDone 2 shows the task's remark on a disabled button; isDone 0 enables the
                    // go-complete button only when hasAdDiamond is true.
                    if (task.getIsDone() == 2) {
                        setActionButton(task.getRemark(), false);
                    } else if (task.getIsDone() == 0) {
                        setActionButton("去完成", hasAdDiamond);
                    } else {
                        setActionButton("已完成", false);
                    }
                } else if (task.getType() == 3 || task.getType() == 203) {
                    if (task.getIsDone() == 0) {
                        // With isDone 0 the label depends on whether notifications are currently
                        // enabled for the app. If they are, the stars can be claimed; if not, the
                        // user still has to act.
                        if (PermissionUtil.areNotificationsEnabled(getContext())) {
                            // 如果已开启通知权限
                            setActionButton("领星星", true);
                        } else {
                            setActionButton("去完成", true);
                        }
                    } else {
                        setActionButton("已完成", false);
                    }
                } else if (task.getType() == 5) {
                    // Type 5 replaces the reward line with a general text and hides the
                    // multiplier, badge and divider; type 205 below keeps the score line and
                    // divider.
                    setActionButton("去引荐", true);
                    multipleView.setVisibility(GONE);
                    badgeView.setVisibility(GONE);
                    divider.setVisibility(GONE);
                    rewardView.setText("更有丰富引荐奖励");
                } else if (task.getType() == 205) {
                    setActionButton("去引荐", true);
                    multipleView.setVisibility(GONE);
                    badgeView.setVisibility(GONE);
                }
            }
        }
    }

    public void setActionButton(String text, boolean enable) {
        // Each state sets background, text colour and the enabled flag together, so a row bound
        // again from one state to the other is fully restyled.
        if (enable) {
            actionButton.setBackgroundResource(R.drawable.bg_selector_vip_action);
            actionButton.setTextColor(getResources().getColor(R.color.text_c));
            actionButton.setEnabled(true);
        } else {
            actionButton.setBackgroundResource(R.drawable.bg_vip_action_enable);
            actionButton.setTextColor(getResources().getColor(R.color.text_a));
            actionButton.setEnabled(false);
        }
        actionButton.setText(text);
    }

    public void setOnTaskActionListener(OnTaskActionListener listener) {
        this.listener = listener;
    }

    public interface OnTaskActionListener {
        void onTaskAction(VipDetailPageInfo.VipTask task);
    }
}
