/*
 * Edits a device's name and sends the changed Device to the server by one of three paths, chosen
 * by deviceType. Type 1 goes through UserApi with a callback; type 3 goes through FanApi, and any
 * other type through DeviceApi, both as Observables. Every success ends in onSaved, which posts a
 * DeviceHolder carrying the renamed device on EventBus and then closes the screen. Every failure
 * keeps the screen open and shows a toast.
 */
package com.alroza.xinfeng.ui.device;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;

import com.alroza.xinfeng.R;
import com.alroza.xinfeng.common.http.ApiCallback;
import com.alroza.xinfeng.common.http.ApiResponse;
import com.alroza.xinfeng.common.widgets.ToastUtils;
import com.alroza.xinfeng.event.DeviceHolder;
import com.alroza.xinfeng.model.Device;
import com.briroza.core.base.ToolbarStatusBarActivity;

import org.greenrobot.eventbus.EventBus;

import app.api2.DeviceApi;
import app.api2.FanApi;
import io.reactivex.Observable;
import retrofit2.Call;
import retrofit2.Response;

/**
 * 修改设备名称：Pro（类型 1）经 app/MOD/eagle，暖风机/风扇（类型 3）经 app/MOD/fan，其余经 app/MOD/aw
 */
public class EditDeviceNameActivity extends ToolbarStatusBarActivity {

    private Device device;
    private int deviceType;
    private EditText nameEdit;

    @Override
    public int getToolbarTitleResId() {
        return R.string.input_device_name_title;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_device_name);
        device = (Device) getIntent().getSerializableExtra("bundle_key_device_info");
        deviceType = getIntent().getIntExtra("bundle_key_device_type", 0);
        nameEdit = findViewById(R.id.edit_device_name);
        // The field opens with the device's current name, so the user edits it rather than typing
        // from blank.
        nameEdit.setText(device.getName());
        findViewById(R.id.edit_device_name_save).setOnClickListener(v -> saveName());
    }

    private void saveName() {
        String name = nameEdit.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            ToastUtils.show(R.string.msg_input_device_name);
            return;
        }
        // The name goes onto the Device first because every path sends the whole Device, not just
        // the name. Each path passes false as its second argument, which for UserApi is
        // updateLatLon.
        device.setName(name);
        showDefaultLoading();
        if (deviceType == 1) {
            UserApi.updateDeviceLocation(device, false, new ApiCallback<ApiResponse>() {
                @Override
                public void onSuccess(Call<ApiResponse> call, Response<ApiResponse> response) {
                    super.onSuccess(call, response);
                    onSaved();
                }

                @Override
                public void handleFailure(Call<ApiResponse> call, Throwable t) {
                    super.handleFailure(call, t);
                    cancelLoadingMessage();
                    ToastUtils.show(R.string.request_failed);
                }
            });
            // Returning here keeps type 1 off the Observable path below, so onSaved runs once.
            return;
        }
        Observable<Object> request = deviceType == 3
                ? new FanApi().updateDeviceLocation(device, false)
                : new DeviceApi().updateDevice(device, false);
        disposables.add(request.subscribe(o -> onSaved(), throwable -> {
            cancelLoadingMessage();
            ToastUtils.show(R.string.request_failed);
        }));
    }

    private void onSaved() {
        cancelLoadingMessage();
        EventBus.getDefault().post(new DeviceHolder(device));
        finish();
    }
}
