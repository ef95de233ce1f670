/*
 * Lists the users bound to one device. When the intent marks the viewer as master (master == 1),
 * it also lets them share the device to a phone number or remove selected users. Every change goes
 * through DeviceApi, and each success runs loadUsers again, so the list always shows what the
 * server returns rather than a local edit. Each request's subscription is added to disposables.
 * The adapter is the shared state: it holds the user list, the select mode and the selected uids.
 */
package com.alroza.xinfeng.ui.device;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.alroza.xinfeng.R;
import com.alroza.xinfeng.common.http.ApiException;
import com.alroza.xinfeng.common.widgets.ToastUtils;
import com.alroza.xinfeng.devicelist.ManagedDeviceAdapter;
import com.briroza.core.base.ToolbarStatusBarActivity;

import java.util.ArrayList;
import java.util.List;

import app.api2.DeviceApi;

/**
 * 设备的用户：列出绑定了设备的用户（app/GET/devBind）；管理员可按手机号分享设备、选择用户删除
 */
public class DevicesUsersActivity extends ToolbarStatusBarActivity {

    private long deviceId;
    private int deviceType;
    private int master;
    private ManagedDeviceAdapter adapter;
    private View deleteUsersView;

    @Override
    public int getToolbarTitleResId() {
        return R.string.devices_users_title;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_devices_users);
        deviceId = getIntent().getLongExtra("bundle_key_device_id", 0);
        master = getIntent().getIntExtra("bundle_key_device_master", 0);
        deviceType = getIntent().getIntExtra("bundle_key_device_type", 0);

        ListView listView = findViewById(R.id.device_manager_listview);
        // The adapter starts with no data until loadUsers fills it. Its add action opens the same
        // share dialog as the share container below.
        adapter = new ManagedDeviceAdapter(this, null);
        listView.setAdapter(adapter);
        adapter.setAddListener(this::showShareDialog);

        deleteUsersView = findViewById(R.id.device_share_delete_shared_users);
        // 第一次点按进入选择模式，再次点按删除选中的用户
        deleteUsersView.setOnClickListener(v -> {
            // Example: in select mode with uids 7 and 9 picked, a tap sends ["7","9"] to
            // removeUsers and then toggles select mode off. With nothing picked, or outside select
            // mode, a tap only toggles the mode.
            if (adapter.isSelectMode() && !adapter.getSelectedDevices().isEmpty()) {
                List<String> uids = new ArrayList<>();
                for (Long uid : adapter.getSelectedDevices().keySet()) {
                    uids.add(String.valueOf(uid));
                }
                removeUsers(uids.toArray(new String[0]));
            }
            adapter.toggleSelectMode();
        });
        findViewById(R.id.device_manager_do_share_container).setOnClickListener(v -> showShareDialog());
        // Non-masters never see the delete control, and showShareDialog returns early for them, so
        // neither way of changing users is open to them.
        deleteUsersView.setVisibility(master == 1 ? View.VISIBLE : View.GONE);
        loadUsers();
    }

    private void loadUsers() {
        // The -1 is passed to bindDevice as it is. A failure shows a toast and keeps whatever the
        // list showed before.
        disposables.add(new DeviceApi().bindDevice(deviceType, deviceId, -1).subscribe(users -> {
            adapter.updateDevices(users);
        }, throwable -> ToastUtils.show(R.string.request_failed)));
    }

    private void showShareDialog() {
        if (master != 1) {
            return;
        }
        View content = View.inflate(this, R.layout.activity_share_device, null);
        EditText phoneEdit = content.findViewById(R.id.share_device_edit_phone_num);
        new AlertDialog.Builder(this)
                .setTitle(R.string.share_device_title)
                .setView(content)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.share_device_confirm, (dialog, which) -> shareToPhone(phoneEdit.getText().toString().trim()))
                .show();
    }

    private void shareToPhone(String phone) {
        // Only emptiness and length are checked: any trimmed 11-character string is sent, and
        // anything else stops here without a request.
        if (TextUtils.isEmpty(phone) || phone.length() != 11) {
            ToastUtils.show(R.string.msg_phone_number_error);
            return;
        }
        showDefaultLoading();
        disposables.add(new DeviceApi().shareToPhone(deviceType, deviceId, phone).subscribe(o -> {
            cancelLoadingMessage();
            ToastUtils.show(R.string.share_device_success);
            loadUsers();
        }, throwable -> {
            cancelLoadingMessage();
            // 10112: no account has the phone, or it uses the device already.
            boolean noAccount = throwable instanceof ApiException.ResultException
                    && ((ApiException.ResultException) throwable).getErrCode() == 10112;
            ToastUtils.show(noAccount ? R.string.msg_share_phone_no_account : R.string.request_failed);
        }));
    }

    private void removeUsers(String[] uids) {
        showDefaultLoading();
        // The 0 is passed to unbindDevice as it is. A removal is followed by a full reload rather
        // than a local edit, and a failure shows a toast and leaves the list as it was.
        disposables.add(new DeviceApi().unbindDevice(deviceType, deviceId, 0, uids).subscribe(o -> {
            cancelLoadingMessage();
            loadUsers();
        }, throwable -> {
            cancelLoadingMessage();
            ToastUtils.show(R.string.request_failed);
        }));
    }
}
