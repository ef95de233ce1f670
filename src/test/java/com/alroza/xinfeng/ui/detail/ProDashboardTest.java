package com.alroza.xinfeng.ui.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alroza.xinfeng.MainActivityNew;
import com.alroza.xinfeng.R;
import com.alroza.xinfeng.ui.device.AIExceptSettingActivity;
import com.alroza.xinfeng.ui.layout.ControlSwitcherButton;
import com.alroza.xinfeng.ui.layout.CustomItemLayoutMain;
import com.alroza.xinfeng.ui.layout.MainBottomNotice;
import com.alroza.xinfeng.ui.setting.EagleSettingActivity;
import com.alroza.xinfeng.ui.setting.EagleTimerSettingActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import stubs.BackendServer;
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
        Hosts.bindPro(7001, "书房新风");
        backend.pairMonitor(7001, 1);
        pro = new ProDevice(7001, backend.deviceKey(7001));
        pro.postTo(backend);
        pro.connect();
        pro.report();
        Hosts.connectMqtt();
    }

    @After
    public void tearDown() {
        pro.disconnect();
    }

    private static String value(Activity activity, int itemId) {
        CustomItemLayoutMain item = activity.findViewById(itemId);
        return item == null ? null : ((TextView) item.getChildAt(1)).getText().toString();
    }

    /** Taps as a user does, not within the app's half-second click throttle of the last tap. */
    private static void tap(View view) {
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        view.performClick();
    }

    /** A control button once the pager has laid out its page and the device is applied. */
    private static ControlSwitcherButton enabledControl(Activity activity, int id) throws InterruptedException {
        Hosts.await(() -> activity.findViewById(id) != null && activity.findViewById(id).isEnabled());
        return activity.findViewById(id);
    }

    /** The picker's first wheel (hours) under the container. */
    private static NumberPicker firstWheel(View view) {
        if (view instanceof NumberPicker) {
            return (NumberPicker) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            NumberPicker wheel = firstWheel(((ViewGroup) view).getChildAt(i));
            if (wheel != null) {
                return wheel;
            }
        }
        return null;
    }

    @Test
    public void theDashboardShowsTheProsReadingsAndPowerModeAndWindReachIt() throws Exception {
        MainActivityNew main = Robolectric.buildActivity(MainActivityNew.class).setup().get();
        Hosts.await(() -> "75".equals(value(main, R.id.eaglePm25Item)));
        assertEquals("24℃", value(main, R.id.eagleTItem));

        ControlSwitcherButton power = enabledControl(main, R.id.eagleControlPower);
        tap(power);
        Hosts.await(() -> pro.get("power") == 1 && power.isOpen() && !power.isPending());

        ControlSwitcherButton sleep = main.findViewById(R.id.eagleControlSleep);
        tap(sleep);
        Hosts.await(() -> pro.get("mode") == 2 && sleep.isOpen() && !sleep.isPending());

        SeekBar wind = main.findViewById(R.id.eagleControlWindSeekBar);
        SeekBar.OnSeekBarChangeListener drag = shadowOf(wind).getOnSeekBarChangeListener();
        drag.onStartTrackingTouch(wind);
        wind.setProgress(80);
        drag.onStopTrackingTouch(wind);
        Hosts.await(() -> pro.get("cadr") == 82 && pro.get("mode") == 0 && !sleep.isOpen());
        Hosts.await(() -> "451".equals(((TextView) main.findViewById(R.id.eagleControlWindValue)).getText().toString()));
        assertTrue(power.isOpen());
    }

    @Test
    public void aHeatTimerAndAnAiThresholdSetInSettingsReachThePro() throws Exception {
        MainActivityNew main = Robolectric.buildActivity(MainActivityNew.class).setup().get();
        tap(enabledControl(main, R.id.eagleControlSetting));
        EagleSettingActivity settings = Robolectric.buildActivity(EagleSettingActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        Hosts.await(() -> !ShadowDialog.getLatestDialog().isShowing());

        tap(settings.findViewById(R.id.setting_item_heating_timing));
        EagleTimerSettingActivity timer = Robolectric.buildActivity(EagleTimerSettingActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        tap(timer.findViewById(R.id.timerSettingSwitchView));
        NumberPicker hours = firstWheel(timer.findViewById(R.id.timerSettingPickerContainer));
        hours.setValue(7);
        shadowOf(hours).getOnValueChangeListener().onValueChange(hours, 0, 7);
        tap(timer.findViewById(R.id.timerSettingSaveAction));
        Hosts.await(() -> pro.get("heatTimer") == 1 && pro.get("heatStart") == 7 * 60);
        Hosts.await(() -> timer.isFinishing() && !ShadowDialog.getLatestDialog().isShowing());

        tap(settings.findViewById(R.id.setting_item_ai_except));
        AIExceptSettingActivity ai = Robolectric.buildActivity(AIExceptSettingActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        SeekBar pm25 = ai.findViewById(R.id.aiSeekbarUGM);
        pm25.setProgress(33);
        tap(ai.findViewById(R.id.aiExpectSaveAction));
        Hosts.await(() -> pro.get("pm25Threshold") == 35);
        assertEquals(1, pro.get("heatTimer"));
    }

    @Test
    public void aProThatIsOfflineShowsTheOfflineNotice() throws Exception {
        pro.disconnect();
        MainActivityNew main = Robolectric.buildActivity(MainActivityNew.class).setup().get();
        // The Pro's dashboard comes once the device list has loaded.
        Hosts.await(() -> main.findViewById(R.id.eagleBottomNotice) != null);
        MainBottomNotice notice = main.findViewById(R.id.eagleBottomNotice);
        Hosts.await(() -> notice.getCurrentType() == 1);
        assertEquals("设备未连接Wi-Fi", notice.getTitle().toString());
        assertFalse(((ControlSwitcherButton) main.findViewById(R.id.eagleControlPower)).isEnabled());
    }
}
