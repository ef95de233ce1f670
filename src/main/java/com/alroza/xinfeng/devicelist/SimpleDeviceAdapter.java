/*
 * Shows each device's name and makes its edit button area visible, with swipe, delete and edit
 * handling left to the base adapter.
 */
package com.alroza.xinfeng.devicelist;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.alroza.xinfeng.R;
import com.alroza.xinfeng.model.BindDevice;

import java.util.List;

public class SimpleDeviceAdapter extends BaseDeviceAdapter {


    public SimpleDeviceAdapter(Context mContext, List<BindDevice> devices) {
        super(mContext, devices);
    }


    @Override
    public void bindView(BindDevice item, View rootView, int position) {
        TextView nameTv = rootView.findViewById(R.id.nameTv);
        // The item is never null here, because the base getItem indexes the list directly.
        nameTv.setText(item.getName());
        rootView.findViewById(R.id.edit_button_area).setVisibility(View.VISIBLE);
    }
}
