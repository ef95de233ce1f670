/*
 * Loads the user's bound devices into a SimpleDeviceAdapter and reloads them after a delete or
 * whenever a DeviceHolder event arrives. A tap opens DevicesUsersActivity with the device's id,
 * master and type. The adapter's edit action fetches the device detail before opening
 * EditDeviceNameActivity, and its delete action asks for confirmation before unbinding. Every
 * request shows the loading view, cancels it on both outcomes and keeps its subscription in the
 * base class's disposables.
 */
package com.alroza.xinfeng.ui.device;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import com.alroza.xinfeng.R;
import com.alroza.xinfeng.UserManager;
import com.alroza.xinfeng.common.widgets.CommonDialog;
import com.alroza.xinfeng.common.widgets.ToastUtils;
import com.alroza.xinfeng.devicelist.BaseDeviceAdapter;
import com.alroza.xinfeng.devicelist.SimpleDeviceAdapter;
import com.alroza.xinfeng.event.DeviceHolder;
import com.alroza.xinfeng.event.Session;
import com.alroza.xinfeng.model.BindDevice;
import com.alroza.xinfeng.model.Device;
import com.briroza.core.base.ToolbarStatusBarActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.api2.DeviceApi;
import app.api2.FanApi;
import io.reactivex.Observable;

/**
 * 设备管理：列出用户绑定的设备；点按进入设备的用户与分享，侧滑编辑名称或删除设备
 */
public class DeviceManagerActivity extends ToolbarStatusBarActivity implements BaseDeviceAdapter.ItemActionListener {

    private SimpleDeviceAdapter adapter;

    @Override
    public int getToolbarTitleResId() {
        return R.string.device_manager_title;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_manager);
        ListView listView = findViewById(R.id.device_manager_listview);
        // The adapter starts with no devices, and loadDevices fills it once the request returns.
        adapter = new SimpleDeviceAdapter(this, null);
        adapter.setClickListener(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            BindDevice device = adapter.getItem(position);
            Intent intent = new Intent(this, DevicesUsersActivity.class);
            intent.putExtra("bundle_key_device_id", device.getId());
            intent.putExtra("bundle_key_device_master", device.getMaster());
            intent.putExtra("bundle_key_device_type", device.getType());
            startActivity(intent);
        });
        // Registered before the first load, so a change posted while that load runs still triggers
        // a reload. It is unregistered in onDestroy.
        EventBus.getDefault().register(this);
        loadDevices();
    }

    private void loadDevices() {
        showDefaultLoading();
        disposables.add(new DeviceApi().getBindDevices(UserManager.getInstance().getUid()).subscribe(devices -> {
            cancelLoadingMessage();
            adapter.updateDevices(devices);
        }, throwable -> {
            cancelLoadingMessage();
            // On failure the list keeps what it showed before.
            ToastUtils.show(R.string.request_failed);
        }));
    }

    /**
     * 编辑名称：先取设备详情
     */
    @Override
    public void onEdit(BindDevice item) {
        Observable<Device> detail;
        // The detail query depends on the type: 1 uses getEagleDevices, 3 uses FanApi, and every
        // other type, 20 included, uses getDevicesByIds. All three get the same "3.1.3" string.
        if (item.getType() == 1) {
            detail = new DeviceApi().getEagleDevices("3.1.3", item.getId());
        } else if (item.getType() == 3) {
            detail = new FanApi().queryDeviceVersion("3.1.3", item.getId());
        } else {
            detail = new DeviceApi().getDevicesByIds("3.1.3", item.getId());
        }
        showDefaultLoading();
        disposables.add(detail.subscribe(device -> {
            cancelLoadingMessage();
            // The type from the list entry is written onto the fetched device and is also sent as
            // its own extra.
            device.setDeviceType(item.getType());
            Intent intent = new Intent(this, EditDeviceNameActivity.class);
            intent.putExtra("bundle_key_device_info", device);
            intent.putExtra("bundle_key_device_type", item.getType());
            startActivity(intent);
        }, throwable -> {
            cancelLoadingMessage();
            ToastUtils.show(R.string.request_failed);
        }));
    }

    @Override
    public void onDelete(BindDevice item) {
        CommonDialog.DialogBuilder builder = new CommonDialog.DialogBuilder(this);
        builder.setTitle(R.string.device_delete_confirm);
        builder.setConfirmListener((dialog, confirm) -> {
            dialog.dismiss();
            // The dialog closes on both buttons, and only confirm goes on to delete.
            if (confirm) {
                deleteDevice(item);
            }
        });
        builder.build().show();
    }

    private void deleteDevice(BindDevice item) {
        showDefaultLoading();
        disposables.add(new DeviceApi().unbindDevice(item.getType(), item.getId(), 1, new String[0]).subscribe(o -> {
            cancelLoadingMessage();
            // After unbinding, a Session event for the id is posted with 2, where binding posts 1.
            // The list is then fetched again so the deleted device drops out.
            EventBus.getDefault().post(new Session(item.getId(), 2));
            loadDevices();
        }, throwable -> {
            cancelLoadingMessage();
            ToastUtils.show(R.string.request_failed);
        }));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeviceChanged(DeviceHolder holder) {
        loadDevices();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
