/*
 * Builds a Toast with a custom view that shows a reward count and a description, and returns it
 * without showing it, so the caller must call show(). For example, a reward of 5 renders as 奖励5颗.
 * The view is inflated with no parent, so the layout params of its root are ignored.
 */
package com.alroza.xinfeng.common.widgets;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.alroza.xinfeng.R;

public class RewardToast {
    public static Toast makeRewardToast(Context context, int reward, String description) {
        // 加载Toast布局
        View toastRoot = LayoutInflater.from(context).inflate(R.layout.reward_toast, null);

        // 初始化布局控件
        TextView rewardTextView = toastRoot.findViewById(R.id.tv_reward);
        TextView descriptionTextView = toastRoot.findViewById(R.id.tv_description);

        // 为控件设置属性
        rewardTextView.setText("奖励" + reward + "颗");
        descriptionTextView.setText(description);

        // Toast的初始化
        Toast toast = new Toast(context);
        toast.setDuration(3000);
        toast.setView(toastRoot);
        return toast;
    }
}
