/*
 * Shows one bound device passed in the launching intent: its MAC and sequence number (tapping
 * either copies it to the clipboard), its ownership or forbidden status, and a Bluetooth sensor
 * row. onCreate reads the device, builds the views and renders them once from the device alone,
 * then fetches a report; when the report arrives, the views are rendered again so the Bluetooth
 * row can reflect it. The report is fetched again on resume, once a first report exists, and when
 * a TimedCommand event for the same device id is delivered. Unbinding asks for confirmation, calls
 * the unbind API, posts a Session event and finishes with RESULT_OK. Request subscriptions go into
 * the inherited disposables container, which is disposed in onDestroy.
 */
package com.alroza.airwater;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import app.api2.DeviceApi;

import com.alroza.xinfeng.common.widgets.CommonDialog;
import com.alroza.xinfeng.common.widgets.ToastUtils;
import com.alroza.xinfeng.event.Session;
import com.alroza.xinfeng.event.TimedCommand;
import com.alroza.xinfeng.model.AwReport;
import com.alroza.xinfeng.model.BindDevice;
import com.alroza.xinfeng.util.LocationDateUtils;
import com.alroza.xinfeng.ui.bindairmx.BindDeviceActivity;
import com.alroza.xinfeng.ui.bindairmx.BindGooseGuideActivity;
import com.alroza.xinfeng.ui.layout.CustomItemLayout1;
import com.briroza.core.base.ToolbarStatusBarActivity;

import io.reactivex.disposables.Disposable;

import java.io.Serializable;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AwDeviceInfoActivity extends ToolbarStatusBarActivity implements View.OnClickListener {

    private View unbindView;
    private CustomItemLayout1 rebindItem;
    private CustomItemLayout1 bluetoothItem;
    private CustomItemLayout1 statusItem, macItem, seqnoItem;

    private BindDevice device;
    private AwReport report;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_aw_device_info);

        // A missing extra, or one that is not a BindDevice, shows a toast and closes the screen
        // before any view is looked up, so every later method can rely on device being set.
        Serializable serializable = getIntent().getSerializableExtra("bundle_key_device_info");
        if (serializable != null && serializable instanceof BindDevice) {
            device = (BindDevice) serializable;
        } else {
            ToastUtils.show("传递数据异常");
            finish();
            return;
        }

        // Order matters: initViews fills the view fields that updateViews writes to, and
        // loadReport runs last, so the first render shows status from the device with report still
        // null.
        initViews();
        updateViews();
        loadReport();
    }

    private void initViews() {
        unbindView = findViewById(R.id.btn_device_unbind);
        rebindItem = findViewById(R.id.cil_device_rebind);
        rebindItem.setVisibility(View.GONE);
        macItem = findViewById(R.id.cil_device_state_mac);
        seqnoItem = findViewById(R.id.cil_device_state_seqno);
        statusItem = findViewById(R.id.cil_device_state_status);
        bluetoothItem = findViewById(R.id.cil_device_state_bluetooth);
        bluetoothItem.setItemName("蓝牙温湿度计");

        // The lambda passes the device field, so the dialog acts on the device this screen was
        // opened with.
        unbindView.setOnClickListener(v -> showUnbindDialog(device));
        rebindItem.setOnClickListener(v -> BindDeviceActivity.Launcher.launch(this, 1));
    }

    private void showUnbindDialog(final BindDevice device) {
        CommonDialog.DialogBuilder builder = new CommonDialog.DialogBuilder(this);
        // Owners (master == 1) and members get different dialog titles; the message and confirm
        // text are shared.
        builder.setTitle(device.getMaster() == 1 ? R.string.unbind_air_water_message : R.string.unbind_air_member);
        builder.setMessage(R.string.unbind_air_message);
        builder.setConfirmText(R.string.unbind_air_note);
        builder.setConfirmTextColor(R.color.color_12c487);
        // Back and outside taps cannot close the dialog, so it only ends through the listener
        // below.
        builder.setCancelable(false);
        // The dialog closes on either choice, and only a confirm starts the unbind request.
        builder.setConfirmListener((dialog, confirm) -> {
            dialog.dismiss();
            if (confirm) {
                deleteDevice(device);
            }
        });
        builder.build().show();
    }

    /**
     * Runs once from onCreate and again after every successful report load, so each call resets
     * all texts, icons and listeners rather than adding to them.
     */
    private void updateViews() {
        macItem.setItemState(device.getMac());
        macItem.setOnClickListener(v -> {
            ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clipData = ClipData.newPlainText("invite code", device.getMac());
            clipboardManager.setPrimaryClip(clipData);
            ToastUtils.show("复制成功");
        });
        // The number is formatted for display, but the click handler copies the raw getSeqno
        // value.
        seqnoItem.setItemState(LocationDateUtils.formatCardNumber(device.getSeqno()));
        seqnoItem.setOnClickListener(v -> {
            ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clipData = ClipData.newPlainText("invite code", device.getSeqno());
            clipboardManager.setPrimaryClip(clipData);
            ToastUtils.show("复制成功");
        });

        // Only owners see the Bluetooth row. Nothing on this screen makes it visible again after
        // it is hidden here or in the forbidden branch.
        boolean master = device.getMaster() == 1;
        if (!master) {
            bluetoothItem.setVisibility(View.GONE);
        }

        // Forbidden devices get status text by role and forbiddenType: type 2 reads "device has
        // been reset" for members and "no permission, device has been reset" for owners; any other
        // type shows the forbidden string to members and the owner string to owners.
        if (device.getForbidden() == 1) {
            bluetoothItem.setVisibility(View.GONE);
            if (!master) {
                if (device.getForbiddenType() == 2) {
                    statusItem.setItemState("设备已被重置");
                } else {
                    statusItem.setItemState(getString(R.string.mine_device_forbidden));
                }
            } else {
                if (device.getForbiddenType() == 2) {
                    statusItem.setItemState("无权限，设备已被重置");
                } else {
                    statusItem.setItemState(getString(R.string.mine_device_owner));
                }
            }
        } else {
            // Until a report arrives (report null), and whenever gooseOnline is not 1, the row
            // shows the offline text with a question icon that opens the pairing guide for the
            // device's subType. With the sensor online it shows a signal-strength icon and clicks
            // are cleared.
            statusItem.setItemState(master ? getString(R.string.mine_device_owner) : getString(R.string.mine_device_member));
            // 蓝牙状态
            if (report != null && report.getGooseOnline() == 1) {
                bluetoothItem.setItemState("蓝牙信号");
                bluetoothItem.setShowMoreIcon(true);
                bluetoothItem.setStateMoreIcon(getSignalIcon(report.getBleSignal()));
                bluetoothItem.setOnClickListener(null);
            } else {
                bluetoothItem.setItemState(getString(R.string.mine_device_bluetooth_offline));
                bluetoothItem.setShowMoreIcon(true);
                bluetoothItem.setStateMoreIcon(R.drawable.icon_question);
                bluetoothItem.setOnClickListener(v -> BindGooseGuideActivity.Companion.start(this, device.getSubType()));
            }
        }
    }

    /**
     * Forbidden devices are never fetched, so report stays null and onResume never refetches for
     * them. Both callbacks hide the loading indicator; a failure keeps the previous report and
     * views.
     */
    private void loadReport() {
        if (device.getForbidden() == 1) {
            return;
        }
        showDefaultLoading();
        Disposable subscribe = new DeviceApi()
                .getAwReport(device.getId())
                .subscribe(result -> {
                    cancelLoadingMessage();
                    report = result;
                    updateViews();
                }, throwable -> {
                    cancelLoadingMessage();
                    ToastUtils.show("获取绑定状态失败");
                });
        disposables.add(subscribe);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Refetching only when a report already exists avoids a second request on the first
        // resume, which follows onCreate's own loadReport.
        if (report != null) {
            loadReport();
        }
    }

    /**
     * 删除设备
     */
    private void deleteDevice(final BindDevice device) {
        // Unbinding is sent through unbindDevice with a final argument of 1, not a separate delete
        // call.
        showDefaultLoading();
        // On success the screen shows a toast, posts Session(device id, 2) for other listeners,
        // returns RESULT_OK and closes; on failure it stays open after a toast.
        Disposable disposable = new DeviceApi()
                .unbindDevice(device.getType(), device.getId(), 1, new String[0])
                .subscribe(result -> {
                    cancelLoadingMessage();
                    ToastUtils.show("删除成功");
                    EventBus.getDefault().post(new Session(device.getId(), 2));
                    setResult(RESULT_OK);
                    finish();
                }, error -> {
                    cancelLoadingMessage();
                    ToastUtils.show("删除失败");
                });
        disposables.add(disposable);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventClose(TimedCommand command) {
        // Events for other devices are ignored; a matching one reloads the report and re-renders.
        if (device != null && command.getDeviceId() == device.getId()) {
            loadReport();
        }
    }

    /**
     * Maps the report's signal value to one of four icons, where higher (less negative) values
     * give more bars: -45 gives four, -55 three, -65 two, and -75 one. Each bound is inclusive, so
     * -50 gives four.
     */
    private int getSignalIcon(int signal) {
        if (signal >= -50) {
            return R.drawable.icon_bluetooth_four;
        } else if (signal >= -60) {
            return R.drawable.icon_bluetooth_three;
        } else if (signal >= -70) {
            return R.drawable.icon_bluetooth_second;
        } else {
            return R.drawable.icon_bluetooth_first;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Disposing cancels pending report or unbind requests so their callbacks don't run against
        // a destroyed screen.
        disposables.dispose();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public int getToolbarTitleResId() {
        return R.string.title_device_info;
    }

    @Override
    public void onClick(View v) {

    }

}
