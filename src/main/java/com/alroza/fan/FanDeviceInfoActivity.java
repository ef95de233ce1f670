/*
 * Shows one bound device's details and lets the user delete it. onCreate reads the BindDevice
 * passed in the launching intent, then initViews wires the views and bindDeviceInfo fills them;
 * both depend on the device field being set first. The MAC and serial rows copy their values to
 * the clipboard when tapped. Deletion asks for confirmation, then runs an Rx unbind request held
 * in the inherited disposables container, which onDestroy disposes. On success it posts a Session
 * event and finishes with RESULT_OK.
 */
package com.alroza.fan;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import app.api2.DeviceApi;

import com.alroza.xinfeng.common.widgets.ToastUtils;
import com.alroza.xinfeng.common.widgets.CommonDialog.DialogBuilder;
import com.alroza.xinfeng.event.Session;
import com.alroza.xinfeng.model.BindDevice;
import com.alroza.xinfeng.ui.layout.CustomItemLayout1;
import com.alroza.xinfeng.util.LocationDateUtils;
import com.briroza.core.base.ToolbarStatusBarActivity;

import io.reactivex.disposables.Disposable;

import java.io.Serializable;

import org.greenrobot.eventbus.EventBus;

/**
 * 新风机 - 设备信息
 */
public class FanDeviceInfoActivity extends ToolbarStatusBarActivity implements View.OnClickListener {

    /**
     * Set only from the intent extra in onCreate and read by every later method, so nothing may
     * use it before onCreate has succeeded.
     */
    private BindDevice device;

    //--------------------- 删除按钮 ------------------//
    private View deleteButton;

    private CustomItemLayout1 versionItem;
    private CustomItemLayout1 modelItem;
    private CustomItemLayout1 macItem;
    private CustomItemLayout1 seqnoItem;
    private CustomItemLayout1 statusItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aw_device_info);

        Intent info = getIntent();
        Serializable serializable = info.getSerializableExtra("bundle_key_device_info");
        // A missing or wrong-typed extra shows an error toast and finishes; the return keeps
        // initViews and bindDeviceInfo from dereferencing a null device.
        if (serializable != null && serializable instanceof BindDevice) {
            this.device = (BindDevice) serializable;
        } else {
            ToastUtils.show("传递数据异常");
            finish();
            return;
        }

        initViews();
        bindDeviceInfo();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposing cancels a pending unbind so its callbacks, which touch views and call finish,
        // do not fire after the screen is gone.
        disposables.dispose();
    }

    private void initViews() {

        deleteButton = findViewById(R.id.tv_delete_device);

        this.versionItem = findViewById(R.id.item_version);
        // Version and model rows are hidden and never filled; only the MAC, serial and status rows
        // get values in bindDeviceInfo.
        this.versionItem.setVisibility(View.GONE);
        this.modelItem = findViewById(R.id.item_model);
        this.modelItem.setVisibility(View.GONE);
        this.macItem = findViewById(R.id.item_mac);

        this.seqnoItem = findViewById(R.id.item_seqno);
        this.statusItem = findViewById(R.id.item_status);

        this.deleteButton.setOnClickListener(v -> {
            showDeleteConfirm(FanDeviceInfoActivity.this.device);
        });
    }

    private void showDeleteConfirm(BindDevice device) {
        DialogBuilder builder = new DialogBuilder(this);
        // A master value of 1 picks the main-device warning, and any other value picks the
        // sub-device wording.
        builder.setMessage( device.getMaster() == 1 ? R.string.dialog_delete_device_content_main : R.string.dialog_delete_device_content_sub);
        builder.setCancelText(R.string.dialog_delete_device_cancel);
        builder.setConfirmText(R.string.dialog_delete_device_confirm);
        builder.setConfirmTextColor(R.color.theme_color_1);
        // With cancel disabled, the dialog closes through the listener, which dismisses it and
        // deletes only when confirm is true.
        builder.setCancelable(false);
        builder.setConfirmListener((dialog, confirm) -> {
            dialog.dismiss();
            if (confirm) {
                deleteDevice(device);
            }
        });
        builder.build().show();
    }

    private void deleteDevice(BindDevice device) {
        // The loading indicator is cancelled in both the success and the error callback.
        showDefaultLoading();
        DeviceApi api = new DeviceApi();
        // Deletion goes through unbindDevice with the device type and id, the value 1 and an empty
        // user array.
        Disposable subscribe = api.unbindDevice(device.getType(), device.getId(), 1, new String[0])
                .subscribe((response -> {
                    cancelLoadingMessage();
                    ToastUtils.show("删除成功");
                    // Posted on the default EventBus before finishing, so any Session subscriber
                    // learns of the removed device id with the value 2.
                    EventBus.getDefault().post(new Session(device.getId(), 2));
                    setResult(RESULT_OK);
                    finish();
                }), (throwable -> {
                    cancelLoadingMessage();
                    ToastUtils.show("删除失败");
                }));
        // Keeping the Disposable lets onDestroy cancel a request still in flight.
        disposables.add(subscribe);
    }

    private void bindDeviceInfo() {
        macItem.setItemState(device.getMac());
        macItem.setOnClickListener((v) -> {
            ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData mClipData = ClipData.newPlainText("invite code", device.getMac());
            cm.setPrimaryClip(mClipData);
            ToastUtils.show("复制成功");
        });

        // The row shows the serial through formatCardNumber, but the copy listener puts the raw
        // seqno on the clipboard.
        seqnoItem.setItemState(LocationDateUtils.formatCardNumber(device.getSeqno()));
        seqnoItem.setOnClickListener((v) -> {
            ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData mClipData = ClipData.newPlainText("invite code", device.getSeqno());
            cm.setPrimaryClip(mClipData);
            ToastUtils.show("复制成功");
        });

        // Status text comes from master, forbidden and forbiddenType, e.g. master 0, forbidden 1,
        // forbiddenType 2 gives the sub-device reset text, and master 1, forbidden 1,
        // forbiddenType 3 gives item_text_status_forbidden; any forbidden value other than 1 shows
        // normal.
        boolean isMainDev = device.getMaster() == 1;
        boolean isForbidden = device.getForbidden() == 1;
        if (isForbidden) {
            if (!isMainDev) {
                if (device.getForbiddenType() == 2) {
                    statusItem.setItemState("设备已被重置");
                } else {
                    statusItem.setItemState(getString(R.string.item_text_status_sub_forbidden));
                }
            } else {
                if (device.getForbiddenType() == 2) {
                    statusItem.setItemState("无权限，设备已被重置");
                } else {
                    statusItem.setItemState(getString(R.string.item_text_status_forbidden));
                }
            }
        } else {
            statusItem.setItemState(getString(R.string.item_text_status_normal));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public int getToolbarTitleResId() {
        return R.string.title_aw_device_info;
    }

    @Override
    public void onClick(View v) {
    }
}
