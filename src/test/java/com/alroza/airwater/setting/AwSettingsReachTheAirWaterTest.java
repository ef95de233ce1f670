package com.alroza.airwater.setting;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.alroza.xinfeng.R;
import com.alroza.xinfeng.convert.MqttMapper;
import com.alroza.xinfeng.model.AwReport;
import com.alroza.xinfeng.model.Device;
import com.alroza.xinfeng.mqtt.airwater.MqttAwManager;
import com.alroza.xinfeng.ui.setting.TimerSettingBaseActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

import app.api2.DeviceApi;
import stubs.AirWaterDevice;
import stubs.BackendServer;
import stubs.Hosts;

@RunWith(RobolectricTestRunner.class)
public class AwSettingsReachTheAirWaterTest {
    private AirWaterDevice airWater;

    @Before
    public void setUp() throws Exception {
        BackendServer backend = Hosts.backend();
        Hosts.signIn("13900008029");
        Hosts.bindAirWater(8029, "客厅加湿器");
        airWater = new AirWaterDevice(8029, backend.deviceKey(8029));
        airWater.postTo(backend);
        airWater.connect();
        airWater.report();
        Hosts.connectMqtt();
        Hosts.await(() -> MqttAwManager.getInstance().isConnected());
    }

    @After
    public void tearDown() {
        airWater.disconnect();
    }

    private static void turn(NumberPicker wheel, int value) {
        wheel.setValue(value);
        shadowOf(wheel).getOnValueChangeListener().onValueChange(wheel, 0, value);
    }

    @Test
    public void aTimerAndTheDelayOffSetForTheAirWaterReachIt() throws Exception {
        // The screen the settings screen opens them from.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        AtomicReference<Device> device = new AtomicReference<>();
        new DeviceApi().getDevicesByIds("3.1.3", 8029).subscribe(device::set);
        AtomicReference<AwReport> report = new AtomicReference<>();
        new DeviceApi().getAwFullReport(8029).subscribe(report::set);
        Hosts.await(() -> device.get() != null && report.get() != null);

        // The timed start, as the settings screen opens it with the setting its report gives.
        TimerSettingBaseActivity.Companion.start(host, 2, "AirWater", 8029, device.get().getKey(), 1,
                false, 0, 0, MqttMapper.toMqttAwSetting(report.get(), 8029, device.get().getKey()));
        AwTimerSettingActivity timer = Robolectric.buildActivity(AwTimerSettingActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        Hosts.tap(timer.findViewById(R.id.timerSettingSwitchView));
        turn(Hosts.firstWheel(timer.findViewById(R.id.timerSettingPickerContainer)), 7);
        Hosts.tap(timer.findViewById(R.id.timerSettingSaveAction));
        Hosts.await(() -> airWater.get("fanTimer") == 1 && airWater.get("fanStart") == 7 * 60);
        assertEquals(45, airWater.get("hThreshold"));

        // The delay-off with no delay set: an hour picked.
        AwDelayOffActivity.Companion.start(host, device.get(), -1);
        AwDelayOffActivity delayOff = Robolectric.buildActivity(AwDelayOffActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        turn(Hosts.firstWheel(delayOff.findViewById(R.id.awDelayOffTimePicker)), 1);
        Hosts.tap(delayOff.findViewById(R.id.awDelayOffAction));
        Hosts.await(() -> airWater.get("delayOffTimer") == 60);
        TextView remaining = delayOff.findViewById(R.id.awDelayOffTime);
        assertEquals(View.VISIBLE, remaining.getVisibility());
        assertEquals(delayOff.getString(R.string.delay_off_cancel),
                ((TextView) delayOff.findViewById(R.id.awDelayOffAction)).getText().toString());
    }
}
