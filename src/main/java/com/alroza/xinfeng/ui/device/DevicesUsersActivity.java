package com.alroza.xinfeng.ui.device;

import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.api2.DeviceApi;

import com.alroza.xinfeng.R;
import com.alroza.xinfeng.common.widgets.ToastUtils;
import com.alroza.xinfeng.model.BindDevice;
import com.briroza.core.base.ToolbarStatusBarActivity;

/**
 * The users a device (extras bundle_key_device_id, bundle_key_device_type) is bound to, from
 * app/GET/devBind: each one's name and phone, the owner marked.
 */
public class DevicesUsersActivity extends ToolbarStatusBarActivity {

    @Override
    public int getToolbarTitleResId() {
        return 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_devices_users);
        long id = getIntent().getLongExtra("bundle_key_device_id", 0);
        int type = getIntent().getIntExtra("bundle_key_device_type", 0);
        LinearLayout list = findViewById(R.id.devices_users_list);
        disposables.add(new DeviceApi().bindDevice(type, id, -1).subscribe(users -> {
            for (BindDevice user : users) {
                TextView row = new TextView(this);
                row.setText(user.getUserName() + "  " + user.getPhone() + (user.getMaster() == 1 ? "  管理员" : ""));
                list.addView(row);
            }
        }, throwable -> ToastUtils.show("获取用户失败")));
    }
}
