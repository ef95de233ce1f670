/*
 * Drives the fan dashboard for both models and checks that each control reaches the device and
 * that the dashboard reflects the device's state. start signs in a fresh user and runs a fan, and
 * tearDown disconnects it. The H6 test covers power, AI mode, wind, shake and cold wind. The C6
 * test covers power, natural mode, wind, shake, the delay-off from its item, and the firmware
 * screen's title. Each step waits until the device holds the new value and the control is no
 * longer pending, so the next tap starts from a settled state.
 */
package com.alroza.fan.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.alroza.fan.setting.FanDelayOffActivity;
import com.alroza.fan.setting.FanSettingsTest;
import com.alroza.fan.setting.FanSettingActivity;
import com.alroza.fan.setting.FanUpdateActivity;
import com.alroza.fan.widget.C6WindSeekBar;
import com.alroza.fan.widget.FanWindSeekBar;
import com.alroza.xinfeng.MainActivityNew;
import com.alroza.xinfeng.R;
import com.alroza.xinfeng.ui.layout.ControlSwitcherButton;
import com.alroza.xinfeng.ui.layout.CustomItemLayoutMain;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.BackendServer;
import stubs.FanDevice;
import stubs.Hosts;

@RunWith(RobolectricTestRunner.class)
public class FanDashboardTest {
    private FanDevice fan;

    /**
     * Set by start. Only the C6 test reads it.
     */
    private BackendServer backend;

    /** Binds a fan of the model (subType 10 the H6, 20 the C6) to a new user and brings up its stand-in. */
    private void start(long id, String phone, boolean c6) throws Exception {
        backend = Hosts.backend();
        Hosts.signIn(phone);
        fan = Hosts.runFan(id, c6 ? "客厅循环扇" : "卧室暖风机", c6);
    }

    @After
    public void tearDown() {
        fan.disconnect();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** An item's value, its level with index 2, or null before the dashboard is shown. */
    private static String item(Activity activity, int itemId, int index) {
        CustomItemLayoutMain item = activity.findViewById(itemId);
        // When the item is missing this returns null instead of throwing, so the text can be
        // polled before the dashboard is built.
        return item == null ? null : ((TextView) item.getChildAt(index)).getText().toString();
    }

    private static String value(Activity activity, int itemId) {
        // Index 1 of an item holds its value text.
        return item(activity, itemId, 1);
    }

    @Test
    public void theH6DashboardShowsItsReadingsAndPowerModeWindAndShakeReachIt() throws Exception {
        start(9001, "13900009001", false);
        MainActivityNew main = Robolectric.buildActivity(MainActivityNew.class).setup().get();
        // Waits for the temperature item's level text as shown while the fan is off. This is the
        // first sign that the dashboard has loaded.
        Hosts.await(() -> "请在开机后，查看室内温度".equals(item(main, R.id.itemFanT, 2)));
        assertEquals("H5 高热", value(main, R.id.itemFanAimotLevel));
        assertEquals("21℃", value(main, R.id.itemFanTargetT));

        ControlSwitcherButton power = Hosts.enabledControl(main, R.id.fanControlPower);
        Hosts.tap(power);
        // Waits on the device value, the button's open state and its pending flag together, so the
        // next tap starts after this one has settled.
        Hosts.await(() -> fan.get("power") == 1 && power.isOpen() && !power.isPending());
        // Heating (not cold wind) at wind 3 it warms the room from 20 ℃ by 1.5 ℃, to the 21 ℃ it aims at.
        Hosts.await(() -> "21℃".equals(value(main, R.id.itemFanT)) && "21℃".equals(text(main, R.id.fanCurrentT)));

        ControlSwitcherButton ai = main.findViewById(R.id.fanControlAi);
        Hosts.tap(ai);
        Hosts.await(() -> fan.get("mode") == 1 && ai.isOpen() && !ai.isPending());

        FanWindSeekBar wind = main.findViewById(R.id.fanWindSeekBar);
        Hosts.dragToEnd(wind);
        // Dragging the wind bar to its end sends cadr 100 and also leaves AI mode, so mode drops
        // to 0 and the AI button closes.
        Hosts.await(() -> fan.get("cadr") == 100 && fan.get("mode") == 0 && !ai.isOpen() && !wind.getMIsLoading());
        assertEquals(100, wind.getProgress());

        ControlSwitcherButton shake = main.findViewById(R.id.fanControlShake);
        Hosts.tap(shake);
        Hosts.await(() -> fan.get("shake") == 1 && shake.isOpen() && !shake.isPending());
        // Turning shake on must not switch the power off.
        assertTrue(power.isOpen());

        // Cold wind leaves the AI mode.
        Hosts.tap(ai);
        Hosts.await(() -> fan.get("mode") == 1 && ai.isOpen() && !ai.isPending());
        ControlSwitcherButton cold = main.findViewById(R.id.fanControlCold);
        Hosts.tap(cold);
        Hosts.await(() -> fan.get("cold") == 1 && fan.get("mode") == 0 && !ai.isOpen() && !cold.isPending());
    }

    @Test
    public void theC6DashboardShowsItsReadingsAndPowerModeWindAndShakeReachIt() throws Exception {
        start(9002, "13900009002", true);
        MainActivityNew main = Robolectric.buildActivity(MainActivityNew.class).setup().get();
        Hosts.await(() -> "120°".equals(value(main, R.id.itemFanShakeAngle)));
        assertEquals("未开启", value(main, R.id.itemFanC6DelayedClose));
        // Waits until quietMillis passes 500 before the first tap, so the dashboard's loading has
        // settled.
        Hosts.await(() -> backend.quietMillis() > 500);

        ControlSwitcherButton power = Hosts.enabledControl(main, R.id.fanC6ControlPower);
        Hosts.tap(power);
        Hosts.await(() -> fan.get("power") == 1 && power.isOpen() && !power.isPending());
        // The wind card shows the airflow with a leading space.
        Hosts.await(() -> " 67m³/h".equals(text(main, R.id.fanCurrentWindCard)));

        ControlSwitcherButton natural = main.findViewById(R.id.fanC6ControlNatural);
        Hosts.tap(natural);
        // Natural mode sends mode 1 together with level 2.
        Hosts.await(() -> fan.get("mode") == 1 && fan.get("level") == 2 && natural.isOpen() && !natural.isPending());

        C6WindSeekBar wind = main.findViewById(R.id.fanWindSeekBar);
        Hosts.dragToEnd(wind);
        // As on the H6, dragging the wind bar to 100 leaves the current mode, here natural.
        Hosts.await(() -> fan.get("cadr") == 100 && fan.get("mode") == 0 && !natural.isOpen() && !wind.getMIsLoading());
        Hosts.await(() -> " 211m³/h".equals(text(main, R.id.fanCurrentWindCard)));

        ControlSwitcherButton shake = main.findViewById(R.id.fanC6ControlShake);
        Hosts.tap(shake);
        Hosts.await(() -> fan.get("shake") == 1 && shake.isOpen() && !shake.isPending());
        // On the C6, shake leaves nod at 0.
        assertEquals(0, fan.get("nod"));

        // The delay-off from its item: two hours from when it was sent (either side of a minute's turn).
        Hosts.tap(main.findViewById(R.id.itemFanC6DelayedClose));
        // delayTwoHours returns the time it sent the request. The 7200000 ms below are those two
        // hours, matching a delayOffTimer of 120 minutes.
        long sent = FanSettingsTest.delayTwoHours(Hosts.started(main, FanDelayOffActivity.class));
        Hosts.await(() -> fan.get("delayOffTimer") == 120 && text(main, R.id.fanDelayOffStatus).startsWith("C6 将在"));
        String shown = text(main, R.id.fanDelayOffStatus);
        // A send at 10:59:59 gives 12:59, while a check at 11:00:00 gives 13:00, so an ending
        // built from either time is accepted.
        assertTrue(shown, shown.endsWith(" " + FanSettingsTest.clock(sent + 7200000) + " 关闭")
                || shown.endsWith(" " + FanSettingsTest.clock(System.currentTimeMillis() + 7200000) + " 关闭"));

        // Its firmware screen, opened from its settings, has the C6's own title.
        Hosts.tap(main.findViewById(R.id.fanC6ControlSetting));
        FanSettingActivity settings = Hosts.started(main, FanSettingActivity.class);
        Hosts.tap(settings.findViewById(R.id.fanSettingDeviceUpdate));
        FanUpdateActivity update = Hosts.started(settings, FanUpdateActivity.class);
        // The title names the C6, unlike the H6 title that FanFirmwareTest checks.
        assertEquals("C6 空气循环扇固件升级", update.getSupportActionBar().getTitle().toString());
    }
}
