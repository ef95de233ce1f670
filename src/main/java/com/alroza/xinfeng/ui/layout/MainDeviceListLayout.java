/*
 * Shows an overlay of the user's bound devices on a dimmed or blurred background. show() inserts
 * this view into a parent, fills a RecyclerView and slides the list down from above the screen
 * while the background fades in. dismiss() reverses both animations and removes the view from the
 * parent when the slide ends. Tapping a device row, the trailing add-device row or the background
 * calls dismiss(). A device tap then reports the choice through ItemSelectedListener, and the add
 * row opens the bind screen.
 */
package com.alroza.xinfeng.ui.layout;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alroza.xinfeng.R;
import com.alroza.xinfeng.util.ClickThrottle;
import com.alroza.xinfeng.model.BindDevice;
import com.alroza.xinfeng.ui.bindairmx.BindDeviceActivity;
import com.github.mmin18.widget.RealtimeBlurView;
import com.briroza.core.util.DensityUtils;

import java.util.ArrayList;

public class MainDeviceListLayout extends FrameLayout {
    /**
     * Set on each show and passed to the adapter, which marks the row whose device id equals it.
     * The default 0 applies before the first show.
     */
    private long selectedDeviceId = 0;
    /**
     * True from show() until dismiss() starts; isOpen() reports it.
     */
    private boolean shown;
    private RecyclerView recyclerView;
    private RealtimeBlurView blurView;
    /**
     * Cleared and refilled on each show; the adapter copies these elements into a list of its own.
     */
    private ArrayList<BindDevice> devices = new ArrayList<>();
    /**
     * Set by show(). dismiss() animates and removes the view only when it is non-null.
     */
    private ViewGroup parent;
    private ItemSelectedListener itemSelectedListener;
    private DismissListener dismissListener;
    /**
     * Distance the list travels off screen, read once from the display metrics when the view is
     * built.
     */
    private final int screenHeight = getResources().getDisplayMetrics().heightPixels;

    public interface ItemSelectedListener {
        void onItemSelected(BindDevice device, int tag);
    }

    public interface DismissListener {
        void onDismiss();
    }

    public MainDeviceListLayout(Context context) {
        super(context);
        initViews();
    }

    private void initViews() {
        View.inflate(getContext(), R.layout.view_multi_devices_toast, this);
        View root = findViewById(R.id.deviceListRoot);
        blurView = findViewById(R.id.blurView);
        // On API 22 and lower the background is a flat translucent colour; newer versions get a
        // live blur with a radius, downsampling and an overlay tint.
        if (Build.VERSION_CODES.LOLLIPOP_MR1 >= Build.VERSION.SDK_INT) {
            blurView.setBackgroundColor(Color.parseColor("#99000000"));
        } else {
            blurView.setBlurRadius(DensityUtils.dp2px(getContext(), 15.0F));// 模糊半径
            blurView.setDownsampleFactor(4);  // 缩放模糊操作的比例
            blurView.setOverlayColor(Color.parseColor("#55000000"));  // 重叠层颜色
        }
        // 点击背景关闭
        root.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A background tap closes the overlay only when ClickThrottle.allowClick() permits
                // it.
                if (ClickThrottle.allowClick()) {
                    dismiss();
                }
            }
        });
        recyclerView = findViewById(R.id.deviceListContainer);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
    }

    /**
     * The dismiss listener runs even when show() was never called and there is nothing to animate.
     */
    public void dismiss() {
        if (parent != null) {
            shown = false;
            // 背景
            ObjectAnimator blurAnim = ObjectAnimator.ofFloat(blurView, "alpha", 0.9F, 0.0F);
            blurAnim.setDuration(300);
            blurAnim.start();
            // 弹窗
            PropertyValuesHolder p1 = PropertyValuesHolder.ofFloat("translationY", 0, -screenHeight);
            ObjectAnimator a1 = ObjectAnimator.ofPropertyValuesHolder(recyclerView, p1).setDuration(300);
            a1.start();
            a1.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    // Removing the view only at the end keeps the slide-out visible. The parent
                    // reference is kept for the next show.
                    parent.removeView(MainDeviceListLayout.this);
                }

                @Override
                public void onAnimationCancel(Animator animator) {
                }

                @Override
                public void onAnimationRepeat(Animator animator) {
                }
            });
        }
        if (dismissListener != null) {
            dismissListener.onDismiss();
        }
    }

    public boolean isOpen() {
        return shown;
    }

    /**
     * A null parent makes this a no-op and leaves shown unchanged.
     */
    public void show(ViewGroup parent, ArrayList<BindDevice> data, long selectedDeviceId) {
        if (parent == null)
            return;
        shown = true;
        this.parent = parent;
        // The view is removed first because addView rejects a child that already has a parent, so
        // showing again on the same parent still works.
        this.parent.removeView(this);
        devices.clear();
        // Null or empty data leaves the list empty; the adapter then shows only the add-device
        // row.
        if (data != null && !data.isEmpty())
            devices.addAll(data);
        this.selectedDeviceId = selectedDeviceId;
        DeviceAdapter adapter = new DeviceAdapter(devices, selectedDeviceId);
        recyclerView.setAdapter(adapter); // 列表
        // 弹窗
        PropertyValuesHolder p = PropertyValuesHolder.ofFloat("translationY", -screenHeight, 0);
        ObjectAnimator a1 = ObjectAnimator.ofPropertyValuesHolder(recyclerView, p).setDuration(300);
        a1.start();
        // 背景
        ObjectAnimator blurAnim = ObjectAnimator.ofFloat(blurView, "alpha", 0.0F, 1F);
        blurAnim.setDuration(450);
        blurAnim.start();

        // The view is added last and matches the parent, so it covers the parent and background
        // taps reach the root listener.
        parent.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setOnDismissListener(DismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    public void setOnItemSelectedListener(ItemSelectedListener itemSelectedListener) {
        this.itemSelectedListener = itemSelectedListener;
    }

    class DeviceAdapter extends RecyclerView.Adapter<DeviceViewHolder> {
        private ArrayList<BindDevice> devices = new ArrayList<>();
        private final long selectedId;

        public DeviceAdapter(ArrayList<BindDevice> data, long selectedId) {
            if (data != null)
                devices.addAll(data);
            this.selectedId = selectedId;
        }

        @Override
        public int getItemCount() {
            // One extra slot for the add-device row. Two devices give a count of 3: positions 0
            // and 1 are devices and 2 is the add row. An empty list gives 1.
            return devices.size() + 1;
        }

        public BindDevice getDevice(int position) {
            return devices.get(position);
        }

        @Override
        public void onBindViewHolder(DeviceViewHolder holder, int position) {
            // The last position is always the add-device row and is never read from the device
            // list.
            if (position == getItemCount() - 1) {
                holder.nameView.setText("添加新设备");
                holder.nameView.setTextColor(getResources().getColor(R.color.title_color_home_rfid_alert));
                holder.itemView.setOnClickListener(v -> {
                    if (ClickThrottle.allowClick()) {
                        dismiss();
                        BindDeviceActivity.Launcher.launchDefault(getContext());
                    }
                });
                // Holders are recycled, so each branch sets the visibility of both checkView and
                // contentView, plus the name colour. This stops one row type from leaking state
                // into the other.
                holder.checkView.setVisibility(VISIBLE);
                holder.checkView.setImageResource(R.drawable.ic_add_blue);
                holder.contentView.setVisibility(GONE);
                return;
            } else {
                holder.contentView.setVisibility(VISIBLE);
                BindDevice device = getDevice(position);
                holder.nameView.setText(device.getName());
                holder.nameView.setTextColor(getResources().getColor(R.color.blue_title));
                // Only the device whose id matches the id given at show time gets the check mark.
                if (selectedId == device.getId()) {
                    holder.checkView.setVisibility(VISIBLE);
                    holder.checkView.setImageResource(R.drawable.ic_confirm_blue);
                } else {
                    holder.checkView.setVisibility(View.GONE);
                }
                holder.itemView.setOnClickListener(v -> {
                    if (ClickThrottle.allowClick()) {
                        dismiss();
                        if (itemSelectedListener != null) {
                            // The tag passed to the listener is the adapter position, which is
                            // also the index in the device list.
                            itemSelectedListener.onItemSelected(getDevice(position), position);
                        }
                    }
                });
            }
        }

        @Override
        public DeviceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new DeviceViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_multi_devices, parent, false));
        }
    }

    class DeviceViewHolder extends RecyclerView.ViewHolder {
        public TextView nameView;
        public ImageView checkView;
        private View contentView;

        public DeviceViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.name);
            checkView = itemView.findViewById(R.id.check);
            contentView = itemView.findViewById(R.id.content);
        }

    }
}
