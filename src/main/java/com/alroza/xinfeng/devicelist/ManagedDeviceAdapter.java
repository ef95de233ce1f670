/*
 * Shows a list of device users plus one trailing "add" row, and supports a selection mode for
 * picking several entries. getCount adds one and getItem returns null for that extra position, so
 * bindView shows the add layout there. In selection mode the row's delete button toggles
 * selection, keyed by uid, and each change passes a copy of the selected map to the
 * SelectionListener; the admin entry (master == 1) cannot be selected or swiped. setSelectMode
 * rebinds all rows and clears the selection when leaving the mode.
 */
package com.alroza.xinfeng.devicelist;

import android.content.Context;
import android.content.res.Resources;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alroza.xinfeng.R;
import com.alroza.xinfeng.common.widgets.ToastUtils;
import com.alroza.xinfeng.model.BindDevice;
import com.daimajia.swipe.SwipeLayout;

import java.util.HashMap;
import java.util.List;

public class ManagedDeviceAdapter extends BaseDeviceAdapter {
    /**
     * Selected entries keyed by uid; given out only as copies.
     */
    private HashMap<Long, BindDevice> selectedDevices = null;
    private boolean selectMode = false;

    private SelectionListener selectionListener;
    private AddListener addListener;

    public interface SelectionListener {
        void onSelectionChanged(HashMap<Long, BindDevice> selected);
    }

    public interface AddListener {
        void onAddClick();
    }

    public ManagedDeviceAdapter(Context mContext, List<BindDevice> devices) {
        super(mContext, devices);
        selectedDevices = new HashMap<>();
    }


    @Override
    public void bindView(final BindDevice item, View rootView, final int position) {
        final View normalLayout = rootView.findViewById(R.id.normal_layout);
        final View addLayout = rootView.findViewById(R.id.add_layout);
        final View selectButton = rootView.findViewById(R.id.deleteButton);

        if (item == null || position >= getCount()) {
            if (selectMode) {
                // INVISIBLE hides the add row during selection but keeps its space.
                addLayout.setVisibility(View.INVISIBLE);
            } else {
                addLayout.setVisibility(View.VISIBLE);
            }
            normalLayout.setVisibility(View.GONE);
            addLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (addListener != null) {
                        addListener.onAddClick();
                    }
                }
            });
        } else {
            addLayout.setVisibility(View.GONE);
            normalLayout.setVisibility(View.VISIBLE);
            // Rows are recycled, so the add listener must be removed from a row reused for a
            // device.
            addLayout.setOnClickListener(null);
            final long uid = item.getUid();
            final ImageView selectIcon = rootView.findViewById(R.id.select_icon);
            if (selectMode) {
                selectIcon.setVisibility(View.VISIBLE);
                // The icon state is read from the map, so it stays correct after recycling.
                if (selectedDevices.containsKey(uid)) {
                    selectIcon.setSelected(true);
                } else {
                    selectIcon.setSelected(false);
                }

                // Replaces the delete listener set in fillValues, because bindView runs after it.
                selectButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (selectedDevices.containsKey(uid)) {
                            selectedDevices.remove(uid);
                            selectIcon.setSelected(false);
                        } else {
                            // The admin check applies only when selecting; a refused entry returns
                            // before the listener is called.
                            if (item.getMaster() == 1) {
                                ToastUtils.show("不能删除管理员");
                                return;
                            } else {
                                selectedDevices.put(uid, item);
                                selectIcon.setSelected(true);
                            }
                        }
                        if (selectionListener != null) {
                            // A copy, so the listener cannot change the adapter's selection.
                            HashMap<Long, BindDevice> copy = new HashMap<>();
                            copy.putAll(selectedDevices);
                            selectionListener.onSelectionChanged(copy);
                        }
                    }
                });

            } else {
                selectIcon.setVisibility(View.GONE);
                // Removes the selection handler from recycled rows.
                selectButton.setOnClickListener(null);
            }
            SwipeLayout swipeLayout = rootView.findViewById(R.id.swiped_layout);

            // The row is closed before swiping is turned off, so a row opened earlier does not
            // stay open.
            if (item.getMaster() == 1 || selectMode) {
                swipeLayout.close();
                swipeLayout.setSwipeEnabled(false);
            } else {
                swipeLayout.setSwipeEnabled(true);
            }
            TextView nameTv = rootView.findViewById(R.id.nameTv);
            TextView tag = rootView.findViewById(R.id.adminTagTv);
            // The phone number is shown when the user name is null or empty.
            String nameOrPhone = TextUtils.isEmpty(item.getUserName()) ? item.getPhone() : item.getUserName();
            if (item.getMaster() == 1) {
                tag.setVisibility(View.VISIBLE);
                tag.setText("管理员");
                nameTv.setText(nameOrPhone);
            } else {
                tag.setVisibility(View.GONE);
                if (item.getForbidden() == 0) {
                    nameTv.setText(nameOrPhone);
                } else {
                    Resources resource = nameTv.getResources();
                    // The format string takes the name and the forbidden label, and the result is
                    // rendered as HTML.
                    String text = resource.getString(R.string.forbidden_name_text, nameOrPhone, resource.getString(R.string.forbidden_text));
                    nameTv.setText(Html.fromHtml(text));
                }
            }
        }
    }

    @Override
    public BindDevice getItem(int position) {
        // Example with 3 devices: getCount is 4, positions 0 to 2 return devices, and 3 or any
        // negative returns null, which marks the add row.
        if (position < 0 || position > getCount() - 2) {
            return null;
        } else {
            return super.getItem(position);
        }
    }

    @Override
    public int getCount() {
        // One extra position for the add row, so an empty list still shows one row.
        return super.getCount() + 1;
    }

    public HashMap<Long, BindDevice> getSelectedDevices() {
        HashMap<Long, BindDevice> copy = new HashMap<>();
        copy.putAll(this.selectedDevices);
        return copy;
    }

    public boolean isSelectMode() {
        return selectMode;
    }

    public void setSelectionListener(SelectionListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    public void setAddListener(AddListener addListener) {
        this.addListener = addListener;
    }

    /**
     * Turning the mode on keeps the map as it is; turning it off clears it and reports an empty
     * copy. Both rebind every row.
     */
    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
        if (!selectMode) {
            selectedDevices.clear();
            if (selectionListener != null) {
                HashMap<Long, BindDevice> copy = new HashMap<>();
                copy.putAll(selectedDevices);
                selectionListener.onSelectionChanged(copy);
            }
        }
        notifyDataSetChanged();
    }

    public void toggleSelectMode() {
        setSelectMode(!selectMode);
    }
}
