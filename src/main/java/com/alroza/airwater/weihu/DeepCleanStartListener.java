/*
 * Handles the result of the MQTT request that turns on deep-clean mode for
 * AwDeepCleanGuideActivity. Both outcomes dismiss the loading message. Success also stores the
 * start time under the activity's key and shows the countdown page, while failure shows a toast.
 */
package com.alroza.airwater.weihu;

import com.alroza.xinfeng.common.widgets.ToastUtils;
import com.alroza.xinfeng.util.PreferenceStore;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttToken;

class DeepCleanStartListener implements IMqttActionListener {
    final AwDeepCleanGuideActivity activity;

    DeepCleanStartListener(AwDeepCleanGuideActivity awDeepCleanGuideActivity) {
        this.activity = awDeepCleanGuideActivity;
    }

    @Override
    public void onSuccess(IMqttToken iMqttToken) {
        this.activity.cancelLoadingMessage();
        // The wall-clock start time in milliseconds is stored before the countdown page appears,
        // under the key the activity provides.
        PreferenceStore.getInstance().putLong(this.activity.getStartTimeKey(), System.currentTimeMillis());
        this.activity.showCountdownPage(3600000);
    }

    @Override
    public void onFailure(IMqttToken iMqttToken, Throwable th) {
        this.activity.cancelLoadingMessage();
        ToastUtils.show("开启深度清洁模式失败");
    }
}
