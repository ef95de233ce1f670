package com.alroza.xinfeng.ui.device;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;

import app.api2.DeviceApi;
import app.api2.FanApi;

import com.alroza.xinfeng.R;
import com.alroza.xinfeng.common.widgets.ToastUtils;
import com.alroza.xinfeng.event.DeviceHolder;
import com.alroza.xinfeng.model.Device;
import com.briroza.core.base.ToolbarStatusBarActivity;

import io.reactivex.Observable;

import org.greenrobot.eventbus.EventBus;

/**
 * Renames a device (extra bundle_key_device_info): the name is saved through the API of the device's
 * type (extra bundle_key_device_type; 3 the fan API, the others the device API), as DeviceLocationEdit
 * saves a place, and the device is posted as a DeviceHolder.
 */
public class EditDeviceNameActivity extends ToolbarStatusBarActivity {
    private Device device;
    private int deviceType;
    private EditText nameEdit;

    @Override
    public int getToolbarTitleResId() {
        return 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_device_name);
        device = (Device) getIntent().getSerializableExtra("bundle_key_device_info");
        deviceType = getIntent().getIntExtra("bundle_key_device_type", 0);
        nameEdit = findViewById(R.id.edit_device_name);
        nameEdit.setText(device.getName());
        findViewById(R.id.edit_device_name_save).setOnClickListener(v -> saveName());
    }

    private void saveName() {
        String name = nameEdit.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            ToastUtils.show("请输入设备名称");
            return;
        }
        device.setName(name);
        Observable<Object> request = deviceType == 3
                ? new FanApi().updateDeviceLocation(device, false)
                : new DeviceApi().updateDevice(device, false);
        disposables.add(request.subscribe(responseBody -> {
            ToastUtils.show("提交成功");
            EventBus.getDefault().post(new DeviceHolder(device));
            finish();
        }, throwable -> ToastUtils.show("提交失败，请稍后重试")));
    }
}
