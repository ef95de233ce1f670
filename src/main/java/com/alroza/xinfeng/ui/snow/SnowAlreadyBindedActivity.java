/*
 * Shows the detector-already-bound screen and, when the Eagle manager reports state 2, lets the
 * user unbind the detector. A tap on the unbind view opens a confirmation dialog, and unbindDevice
 * then publishes an MQTT unbind message. Once that publish succeeds, the screen polls the
 * bind-status API through queryRunnable, which is posted on container. Each poll either finishes
 * the screen on an unbound reply or reschedules itself after 1500 ms, until timeoutMillis has
 * passed since startTime. startTime and deviceId must be set before the first query, and onDestroy
 * removes any pending poll.
 */
package com.alroza.xinfeng.ui.snow;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alroza.xinfeng.R;
import com.alroza.xinfeng.common.http.ApiCallback;
import com.alroza.xinfeng.common.http.ApiResponse;
import com.alroza.xinfeng.common.widgets.CommonDialog;
import com.alroza.xinfeng.common.widgets.TipUtils;
import com.alroza.xinfeng.common.widgets.ToastUtils;
import com.alroza.xinfeng.model.Device;
import com.alroza.xinfeng.model.EagleHasBindSnow;
import com.alroza.xinfeng.mqtt.eagle.MqttEagleManager;
import com.alroza.xinfeng.mqtt.msg.MqttSnowUnbind;
import com.briroza.core.base.ToolbarStatusBarActivity;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttToken;

import retrofit2.Call;
import retrofit2.Response;

public class SnowAlreadyBindedActivity extends ToolbarStatusBarActivity {
    /**
     * Set when the unbind publish succeeds; scheduleStatusQuery measures the 10 s limit from it.
     */
    private long startTime;
    private long deviceId;
    private int timeoutMillis = 10000;

    private View container;

    /**
     * Copied from MqttEagleManager.getMaxRetry in initViews; the value 2 selects the layout with
     * the unbind option.
     */
    private int bindState;
    /**
     * Posted on container so that onDestroy can remove it with removeCallbacks.
     */
    private Runnable queryRunnable = new Runnable() {
        @Override
        public void run() {
            queryBindStatus();
        }
    };

    /**
     * 查询绑定状态
     */
    private void queryBindStatus() {
        // Replies can arrive after the screen has closed; this guard stops them from starting a
        // new poll.
        if (isFinishing() || isDestroyed()) {
            return;
        }
        BindStatusApi.queryEagleHasBindSnow(deviceId, new ApiCallback<ApiResponse<EagleHasBindSnow>>() {
            @Override
            public void onError(String errorMsg) {
                super.onError(errorMsg);
                // A failed request counts as still bound and retries under the same time limit.
                scheduleStatusQuery(1500);
            }

            @Override
            public void onSuccess(Call<ApiResponse<EagleHasBindSnow>> call, Response<ApiResponse<EagleHasBindSnow>> response) {
                super.onSuccess(call, response);
                // Polling ends only on a non-null body whose isBind is not 1; a null body or an
                // isBind of 1 leads to another poll.
                if (response.body() != null && response.body().data.getIsBind() != 1) {
                    cancelLoadingMessage();
                    TipUtils.showTip(R.string.msg_unbinded_success);
                    // Before closing, the shared manager is set to status 2 and retry value 2, the
                    // same value initViews tests to show the unbind layout.
                    MqttEagleManager.getInstance().setOnlineStatus(2);
                    MqttEagleManager.getInstance().setMaxRetry(2);
                    finish();
                } else {
                    scheduleStatusQuery(1500);
                }
            }
        });
    }

    private void initViews() {
        bindState = MqttEagleManager.getInstance().getMaxRetry();
        Device airmxProDevice = MqttEagleManager.getInstance().getDevice();
        container = findViewById(R.id.container);
        ViewGroup.LayoutParams layoutParams = container.getLayoutParams();
        // Makes the container a square whose side is the screen width minus 34dp; on a 1080px-wide
        // screen at density 3 that is about 1080 − 102 = 978px.
        layoutParams.height = layoutParams.width = net.lucode.hackware.magicindicator.buildins.UIUtil.getScreenWidth(this)
                - net.lucode.hackware.magicindicator.buildins.UIUtil.dip2px(this, 34.0);
        container.setLayoutParams(layoutParams);

        TextView statusTextView = findViewById(R.id.item_status_textview);
        ImageView statusImageView = findViewById(R.id.item_status_iamgeview);
        View unbindView = findViewById(R.id.unbind_view);

        if (bindState == 2) {
            statusTextView.setText(R.string.msg_connect_snow_hint2);
            statusImageView.setImageResource(R.mipmap.eagle_without_snow);

            ViewGroup.LayoutParams layoutParams2 = statusImageView.getLayoutParams();
            layoutParams2.width = net.lucode.hackware.magicindicator.buildins.UIUtil.dip2px(this, 217.0);
            // The height comes from the container's square side computed above, not from the image
            // width set on the line before.
            layoutParams2.height = layoutParams.width;
            statusImageView.setLayoutParams(layoutParams2);

            unbindView.setVisibility(View.VISIBLE);
            unbindView.setOnClickListener(v -> {
                // The device was read once in initViews, so null here means the manager held no
                // device when the screen opened.
                if (airmxProDevice != null) {
                    showUnbindDialog(airmxProDevice);
                } else {
                    ToastUtils.show("当前 AirMx Pro 不在线或状态异常");
                }
            });
        } else {
            statusImageView.setImageResource(R.mipmap.eagle_with_snow);
        }
    }

    /**
     * Passes no extras; the screen reads all its state from the MqttEagleManager singleton.
     */
    public static void launchAlreadyBinded(Context context) {
        Intent intent = new Intent(context, SnowAlreadyBindedActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_snow_already_binded);
        initViews();
    }

    @Override
    protected void onDestroy() {
        // Drops any queued poll so that queryRunnable does not run against a destroyed screen.
        container.removeCallbacks(queryRunnable);
        super.onDestroy();
    }

    @Override
    public int getToolbarSubtitleResId() {
        return R.string.title_snow_already_binded;
    }

    private void scheduleStatusQuery(int timeMillis) {
        if (isFinishing() || isDestroyed()) {
            return;
        }
        long currentTimeMillis = System.currentTimeMillis();
        // Example: with 1500 ms gaps plus request time, the first reschedule that comes more than
        // 10000 ms after startTime shows the failure tip and hides the loading indicator instead
        // of posting another poll.
        if (currentTimeMillis - startTime > timeoutMillis) {
            cancelLoadingMessage();
            TipUtils.showTip(R.string.msg_unbind_snow_failed);
        } else {
            container.postDelayed(queryRunnable, timeMillis);
        }
    }

    private void unbindDevice(Device airmxProDevice) {
        // 解绑
        MqttSnowUnbind mqttSnowUnbind = new MqttSnowUnbind(airmxProDevice.getId(), airmxProDevice.getKey());
        // Nothing is shown while the message is sent; the loading indicator appears only after
        // sendMessage reports success.
        MqttEagleManager.getInstance().sendMessage(mqttSnowUnbind, new IMqttActionListener() {
            @Override
            public void onSuccess(IMqttToken asyncActionToken) {
                showDefaultLoading();
                // startTime and deviceId must be set here, before queryBindStatus, because both
                // the query and the timeout check read them.
                startTime = System.currentTimeMillis();
                deviceId = airmxProDevice.getId();
                queryBindStatus();
            }

            @Override
            public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                // A failed publish shows the failure tip and starts no polling.
                TipUtils.showTip(R.string.msg_unbind_snow_failed);
            }
        });
    }

    private void showUnbindDialog(Device airmxProDevice) {
        CommonDialog.DialogBuilder builder = new CommonDialog.DialogBuilder(this);
        builder.setMessage("断开和空气检测仪 Lite 版连接后，新风机将无法获取室内空气数据，是否断开连接？");
        builder.setCancelable(false);
        builder.setConfirmTextColor(R.color.colorPrimary);
        builder.setConfirmText(R.string.action_confirm);
        // The listener dismisses the dialog for either choice, and only the positive choice starts
        // the unbind.
        builder.setConfirmListener((dialog, positive) -> {
            dialog.dismiss();
            if (positive) {
                unbindDevice(airmxProDevice);
            }
        });
        builder.build().show();
    }
}
