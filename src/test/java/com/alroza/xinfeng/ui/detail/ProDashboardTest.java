package com.alroza.xinfeng.ui.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alroza.xinfeng.MainActivityNew;
import com.alroza.xinfeng.R;
import com.alroza.xinfeng.common.widgets.WindSeekBar;
import com.alroza.xinfeng.mqtt.eagle.MqttEagleManager;
import com.alroza.xinfeng.ui.bindairmx.InputWifiSsidActivity;
import com.alroza.xinfeng.ui.device.AIExceptSettingActivity;
import com.alroza.xinfeng.ui.layout.ControlSwitcherButton;
import com.alroza.xinfeng.ui.layout.CustomItemLayoutMain;
import com.alroza.xinfeng.ui.layout.MainBottomNotice;
import com.alroza.xinfeng.ui.setting.EagleSettingActivity;
import com.alroza.xinfeng.ui.setting.EagleTimerSettingActivity;
import com.alroza.xinfeng.ui.snow.BindDanyActivity;
import com.alroza.xinfeng.ui.snow.BindDanyRestHintActivity;
import com.alroza.xinfeng.ui.snow.BindSnowHintActivity;
import com.alroza.xinfeng.ui.snow.SelectBindSnowActivity;
import com.alroza.xinfeng.ui.snow.SnowAlreadyBindedActivity;
import com.alroza.xinfeng.util.LocationDateUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.BackendServer;
import stubs.DanyStandIn;
import stubs.Hosts;
import stubs.ProDevice;

@RunWith(RobolectricTestRunner.class)
public class ProDashboardTest {
    private BackendServer backend;
    private ProDevice pro;

    @Before
    public void setUp() throws Exception {
        backend = Hosts.backend();
        Hosts.signIn("13900007001");
        pro = Hosts.runPro(7001, "书房新风");
    }

    @After
    public void tearDown() {
        pro.disconnect();
    }

    private static String value(Activity activity, int itemId) {
        CustomItemLayoutMain item = activity.findViewById(itemId);
        // Child 1 of a dashboard item holds its value; null until the item exists, so it can be
        // polled while the screen loads.
        return item == null ? null : ((TextView) item.getChildAt(1)).getText().toString();
    }

    @Test
    public void theDashboardShowsTheProsReadingsAndPowerModeAndWindReachIt() throws Exception {
        MainActivityNew main = Robolectric.buildActivity(MainActivityNew.class).setup().get();
        Hosts.await(() -> "75".equals(value(main, R.id.eaglePm25Item)));
        assertEquals("24℃", value(main, R.id.eagleTItem));
        // the bottom bar shows the serial the Pro was bound with
        String serial = "硬件 ID：" + LocationDateUtils.formatCardNumber((String) backend.device(7001).get("seqno"));
        Hosts.await(() -> serial.equals(((TextView) main.findViewById(R.id.bottomDeviceSeq)).getText().toString()));

        ControlSwitcherButton power = Hosts.enabledControl(main, R.id.eagleControlPower);
        Hosts.tap(power);
        // The Pro's power field and the button settling open with nothing pending are checked in
        // the same wait, so both sides agree before moving on.
        Hosts.await(() -> pro.get("power") == 1 && power.isOpen() && !power.isPending());

        ControlSwitcherButton sleep = main.findViewById(R.id.eagleControlSleep);
        Hosts.tap(sleep);
        // The sleep button is expected to put the Pro in mode 2.
        Hosts.await(() -> pro.get("mode") == 2 && sleep.isOpen() && !sleep.isPending());

        SeekBar wind = main.findViewById(R.id.eagleControlWindSeekBar);
        // SeekBar.setProgress alone reports a change not made by the user and never calls the
        // touch callbacks, so the test calls start and stop tracking around it as a drag would.
        SeekBar.OnSeekBarChangeListener drag = shadowOf(wind).getOnSeekBarChangeListener();
        drag.onStartTrackingTouch(wind);
        wind.setProgress(80);
        drag.onStopTrackingTouch(wind);
        // Progress 80 is not sent as is: the Pro is expected to get cadr 82, and setting wind by
        // hand is expected to leave sleep for mode 0 while power stays on.
        Hosts.await(() -> pro.get("cadr") == 82 && pro.get("mode") == 0 && !sleep.isOpen());
        Hosts.await(() -> "451".equals(((TextView) main.findViewById(R.id.eagleControlWindValue)).getText().toString()));
        assertTrue(power.isOpen());

        // The Pro has denoise, as the backend's device info says: its button shows.
        Hosts.await(() -> !((WindSeekBar) wind).isLoading());
        ControlSwitcherButton denoise = main.findViewById(R.id.eagleControlDenoise);
        assertEquals(View.VISIBLE, denoise.getVisibility());
        Hosts.tap(denoise);
        Hosts.await(() -> pro.get("denoise") == 1 && denoise.isOpen());
    }

    @Test
    public void aHeatTimerAndAnAiThresholdSetInSettingsReachThePro() throws Exception {
        MainActivityNew main = Robolectric.buildActivity(MainActivityNew.class).setup().get();
        Hosts.tap(Hosts.enabledControl(main, R.id.eagleControlSetting));
        EagleSettingActivity settings = Robolectric.buildActivity(EagleSettingActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        // The settings screen opens with a dialog showing; the taps below wait until it has
        // closed.
        Hosts.await(() -> !ShadowDialog.getLatestDialog().isShowing());

        // The AI screen first shows the thresholds the Pro holds (it reported them with its first report).
        Hosts.tap(settings.findViewById(R.id.setting_item_ai_except));
        AIExceptSettingActivity shown = Robolectric.buildActivity(AIExceptSettingActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        // Each threshold is shown with its unit, from the values the Pro reported at start.
        assertEquals("1000 ppm", ((TextView) shown.findViewById(R.id.aiWindSettingPPM)).getText().toString());
        assertEquals("75 μg/m³", ((TextView) shown.findViewById(R.id.aiWindSettingUgm)).getText().toString());
        assertEquals("550 m³/h", ((TextView) shown.findViewById(R.id.aiWindSettingWindRange)).getText().toString());

        // A heat timer saved after it leaves the thresholds as they are.
        Hosts.tap(settings.findViewById(R.id.setting_item_heating_timing));
        EagleTimerSettingActivity timer = Robolectric.buildActivity(EagleTimerSettingActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        Hosts.tap(timer.findViewById(R.id.timerSettingSwitchView));
        NumberPicker hours = Hosts.firstWheel(timer.findViewById(R.id.timerSettingPickerContainer));
        hours.setValue(7);
        // NumberPicker.setValue does not notify the value-change listener, so the test calls it
        // itself, from 0 to 7, as a scroll would.
        shadowOf(hours).getOnValueChangeListener().onValueChange(hours, 0, 7);
        Hosts.tap(timer.findViewById(R.id.timerSettingSaveAction));
        // Hour 7 reaches the Pro as 7 × 60 = 420, and heatTimer 1 shows the switch turned the
        // timer on.
        Hosts.await(() -> pro.get("heatTimer") == 1 && pro.get("heatStart") == 7 * 60);
        Hosts.await(() -> timer.isFinishing() && !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(1000, pro.get("co2Threshold"));
        assertEquals(100, pro.get("cadrThreshold"));

        Hosts.tap(settings.findViewById(R.id.setting_item_ai_except));
        AIExceptSettingActivity ai = Robolectric.buildActivity(AIExceptSettingActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        SeekBar pm25 = ai.findViewById(R.id.aiSeekbarUGM);
        // Progress 33 is not the value sent: the Pro is expected to get 35, and the heat timer set
        // earlier must still be on after this save.
        pm25.setProgress(33);
        Hosts.tap(ai.findViewById(R.id.aiExpectSaveAction));
        Hosts.await(() -> pro.get("pm25Threshold") == 35);
        assertEquals(1, pro.get("heatTimer"));
    }

    @Test
    public void aProThatIsOfflineShowsTheOfflineNotice() throws Exception {
        // Disconnected before the main screen exists, so the Pro is offline from the first load.
        pro.disconnect();
        MainActivityNew main = Robolectric.buildActivity(MainActivityNew.class).setup().get();
        // The Pro's dashboard comes once the device list has loaded.
        Hosts.await(() -> main.findViewById(R.id.eagleBottomNotice) != null
                && ((MainBottomNotice) main.findViewById(R.id.eagleBottomNotice)).getCurrentType() == 1);
        MainBottomNotice notice = main.findViewById(R.id.eagleBottomNotice);
        // Once the notice is type 1, its title is 设备未连接Wi-Fi and the power control is disabled.
        assertEquals("设备未连接Wi-Fi", notice.getTitle().toString());
        assertFalse(((ControlSwitcherButton) main.findViewById(R.id.eagleControlPower)).isEnabled());
    }

    /** The monitor pairing: a Dany Lite paired over Bluetooth from the Pro's settings, then let go. */
    @Test
    public void aSnowMonitorIsPairedByTheCodeItShows() throws Exception {
        // Starts 7001 with 0 as its monitor value; after a successful pairing the backend is
        // expected to report 1.
        backend.pairMonitor(7001, 0);
        MainActivityNew main = Robolectric.buildActivity(MainActivityNew.class).setup().get();
        ControlSwitcherButton setting = Hosts.enabledControl(main, R.id.eagleControlSetting);
        // Waits for 500 ms with no backend requests, so the dashboard's loading has finished
        // before settings is opened.
        Hosts.await(() -> backend.quietMillis() > 500);
        Hosts.tap(setting);
        EagleSettingActivity settings = Hosts.started(main, EagleSettingActivity.class);
        Hosts.tap(settings.findViewById(R.id.setting_item_snow_state));
        SelectBindSnowActivity select = Hosts.started(settings, SelectBindSnowActivity.class);
        Hosts.tap(select.findViewById(R.id.select_bind_snow));
        BindSnowHintActivity hint = Hosts.started(select, BindSnowHintActivity.class);
        // a wrong code gets the app's message
        ((EditText) hint.findViewById(R.id.input_snow_bind_code_edit)).setText("wrong");
        Hosts.tap(hint.findViewById(R.id.bind_snow_action));
        // The wrong code is refused with msg_bind_failed as a toast, and the same screen takes the
        // right code next.
        Hosts.await(() -> hint.getString(R.string.msg_bind_failed).equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) hint.findViewById(R.id.input_snow_bind_code_edit)).setText(backend.snowCode());
        Hosts.tap(hint.findViewById(R.id.bind_snow_action));
        Hosts.await(hint::isFinishing);
        assertEquals("空气检测仪已连接", ShadowToast.getTextOfLatestToast());
        assertEquals(1, backend.monitor(7001));

        // the pairing screens closed: the settings screen shows the monitor paired
        shadowOf(settings).receiveResult(select.getIntent(), Activity.RESULT_OK, null);
        // Waits until MqttEagleManager's online status is no longer 2 before the monitor row is
        // tapped again.
        Hosts.await(() -> MqttEagleManager.getInstance().getOnlineStatus() != 2);
        Hosts.tap(settings.findViewById(R.id.setting_item_snow_state));
        // With a monitor paired, the same row now leads to SnowAlreadyBindedActivity instead of
        // the select screen.
        Hosts.started(settings, SnowAlreadyBindedActivity.class);
    }

    @Test
    public void aMonitorIsPairedWithTheProOverBluetoothAndLetGo() throws Exception {
        // Only location and the Bluetooth scan and connect permissions are granted for this
        // pairing.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT);
        backend.pairMonitor(7001, 0);
        DanyStandIn dany = new DanyStandIn(null, "AA:BB:CC:DD:70:01", "lite-pass");
        dany.postTo(backend);
        dany.install();
        MainActivityNew main = Robolectric.buildActivity(MainActivityNew.class).setup().get();
        ControlSwitcherButton setting = Hosts.enabledControl(main, R.id.eagleControlSetting);
        Hosts.await(() -> backend.quietMillis() > 500);
        Hosts.tap(setting);
        EagleSettingActivity settings = Robolectric.buildActivity(EagleSettingActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();

        Hosts.tap(settings.findViewById(R.id.setting_item_snow_state));
        Activity select = Robolectric.buildActivity(SelectBindSnowActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        Hosts.tap(select.findViewById(R.id.select_bind_dany));
        Activity hint = Robolectric.buildActivity(BindDanyRestHintActivity.class,
                shadowOf(select).getNextStartedActivity()).setup().get();
        Hosts.tap(hint.findViewById(R.id.bindDanyAction));
        Activity binding = Robolectric.buildActivity(BindDanyActivity.class,
                shadowOf(hint).getNextStartedActivity()).setup().get();
        // BindDanyActivity asks for Wi-Fi by starting the Wi-Fi screen; it is answered the same
        // way BindFlowTest's answerWifi does, with the result handed back by hand.
        Hosts.await(() -> shadowOf(binding).peekNextStartedActivity() != null);
        Intent request = shadowOf(binding).getNextStartedActivity();
        InputWifiSsidActivity wifi = Robolectric.buildActivity(InputWifiSsidActivity.class, request).setup().get();
        ((EditText) wifi.findViewById(R.id.input_wifi_name_edit)).setText("HomeNet");
        ((EditText) wifi.findViewById(R.id.input_wifi_password_edit)).setText("lite-pass");
        wifi.findViewById(R.id.input_wifi_password_done).performClick();
        shadowOf(binding).receiveResult(request, shadowOf(wifi).getResultCode(), shadowOf(wifi).getResultIntent());
        Hosts.await(binding::isFinishing);
        assertEquals("空气检测仪 Lite 版已连接", ShadowToast.getTextOfLatestToast());
        // The Lite was given the client id Snow_7001, which carries the Pro's id 7001.
        assertEquals("Snow_7001", dany.getClientId());

        Hosts.tap(settings.findViewById(R.id.setting_item_snow_state));
        Activity paired = Robolectric.buildActivity(SnowAlreadyBindedActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        // Letting go: unbind, confirm in the dialog, and the paired screen finishes with
        // msg_unbinded_success.
        Hosts.tap(paired.findViewById(R.id.unbind_view));
        Hosts.tap(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm));
        Hosts.await(paired::isFinishing);
        assertEquals(main.getString(R.string.msg_unbinded_success), ShadowToast.getTextOfLatestToast());
    }
}
