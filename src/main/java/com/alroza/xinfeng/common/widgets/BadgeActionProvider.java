/*
 * Supplies a menu item's action view, inflated from a layout holding an icon image and a badge
 * image. Icon and badge visibility set before the view exists are held in fields and applied once
 * in onCreateActionView; afterwards setIcon and showBadge write straight to the views. A click
 * anywhere on the view reports the int registered with setOnClickListener to the registered
 * listener.
 */
package com.alroza.xinfeng.common.widgets;

import com.alroza.xinfeng.R;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.view.ActionProvider;

/**
 * 角标的菜单提供者
 */
public class BadgeActionProvider extends ActionProvider {
    private ImageView mIvIcon;
    private ImageView mIvBadge;

    private boolean mIsCreated;
    private int mIconResource;
    /**
     * Pending badge visibility; GONE means nothing is waiting to be applied.
     */
    private int mBadgeVisibility = View.GONE;
    /**
     * Passed back unchanged to onBadgeClick so one listener can tell several providers apart.
     */
    private int clickWhat;
    private OnBadgeClickListener onClickListener;

    /**
     * Creates a new instance.
     *
     * @param context Context for accessing resources.
     */
    public BadgeActionProvider(Context context) {
        super(context);
    }

    @Override
    public View onCreateActionView() {
        // 30 by 30 is in raw pixels, so the on-screen size varies with screen density.
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(30, 30);
        View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_menu_badge, null, false);
        view.setLayoutParams(layoutParams);

        mIvIcon = view.findViewById(R.id.iv_icon);
        // 在View初始化完成之前调用的话延迟处理
        if (mIconResource > 0) {
            mIvIcon.setImageResource(mIconResource);
            // Reset to -1 so that a later call to this method cannot apply the same icon a second
            // time.
            mIconResource = -1;
        }

        mIvBadge = view.findViewById(R.id.tv_badge);
        // A pending GONE is never applied here, so the badge keeps the visibility set in the
        // layout until showBadge runs after creation.
        if (mBadgeVisibility != View.GONE) {
            mIvBadge.setVisibility(mBadgeVisibility);
            mBadgeVisibility = View.GONE;
        }

        view.setOnClickListener(onViewClickListener);

        // From here on the setters touch the views directly instead of storing values.
        mIsCreated = true;
        return view;
    }

    public void setIcon(int resId) {
        if (mIsCreated) {
            mIvIcon.setImageResource(resId);
        } else {
            this.mIconResource = resId;
        }
    }

    /**
     * Reads the listener and value at click time, so setOnClickListener may be called before or
     * after the view is created.
     */
    private View.OnClickListener onViewClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (onClickListener != null) {
                onClickListener.onBadgeClick(clickWhat);
            }
        }
    };

    public void setOnClickListener(int what, OnBadgeClickListener onClickListener) {
        this.clickWhat = what;
        this.onClickListener = onClickListener;
    }

    public void showBadge(int badgeVisibility) {
        if (mIsCreated) {
            mIvBadge.setVisibility(badgeVisibility);
        } else {
            this.mBadgeVisibility = badgeVisibility;
        }
    }

    public interface OnBadgeClickListener {
        void onBadgeClick(int what);
    }
}
