/*
 * Base list adapter for bound devices whose rows swipe open to show delete and edit buttons. It
 * keeps its own copy of the device list, which updateDevices replaces whole. fillValues wires the
 * two buttons to an ItemActionListener and then leaves the row content to the subclass's bindView.
 * Subclasses may override getItem and getCount, and fillValues goes through those overrides.
 */
package com.alroza.xinfeng.devicelist;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.alroza.xinfeng.R;
import com.alroza.xinfeng.model.BindDevice;
import com.daimajia.swipe.adapters.BaseSwipeAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseDeviceAdapter extends BaseSwipeAdapter {

    protected final Context context;
    /**
     * The adapter's own copy, so later changes to the caller's list do not reach it.
     */
    protected final ArrayList<BindDevice> devices;
    protected ItemActionListener clickListener;

    public BaseDeviceAdapter(Context mContext, List<BindDevice> devices) {
        this.context = mContext;
        this.devices = new ArrayList<>();
        if (devices != null) {
            this.devices.addAll(devices);
        }
    }

    @Override
    public void fillValues(int i, View currentView) {
        // getItem runs at click time, so the callback gets the item now at that position.
        currentView.findViewById(R.id.deleteButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Open swipe rows are closed before the listener is told, so the row does not stay
                // swiped after the action.
                closeAllItems();
                if (clickListener != null) {
                    clickListener.onDelete(getItem(i));
                }
            }
        });
        currentView.findViewById(R.id.editButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeAllItems();
                if (clickListener != null) {
                    clickListener.onEdit(getItem(i));
                }
            }
        });
        // Runs after the button listeners are set, so a subclass can replace them.
        bindView(getItem(i), currentView, i);
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        return R.id.swiped_layout;
    }

    @Override
    public View generateView(int position, ViewGroup vg) {
        // Inflated without a parent; the layout must contain the swiped_layout view named below.
        return View.inflate(context, R.layout.layout_cell_adapter_device, null);
    }

    @Override
    public BindDevice getItem(int position) {
        return devices.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change when the list is replaced.
        return position;
    }

    /**
     * 绑定View
     *
     * @param item     item
     * @param rootView rootView
     * @param position 位置
     */
    public abstract void bindView(BindDevice item, View rootView, int position);

    /**
     * 删除/编辑
     */
    public void setClickListener(ItemActionListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public int getCount() {
        return devices.size();
    }


    /**
     * 更新界面
     */
    public void updateDevices(List<BindDevice> devices) {
        // A null list leaves the adapter empty.
        this.devices.clear();
        if (devices != null) {
            this.devices.addAll(devices);
        }
        notifyDataSetChanged();
    }

    public interface ItemActionListener {

        void onDelete(BindDevice item);

        void onEdit(BindDevice item);
    }
}
