package com.alroza.airwater.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.alroza.airwater.widget.TargetHSettingSeekBar;
import com.alroza.xinfeng.MainActivityNew;
import com.alroza.xinfeng.R;
import com.alroza.xinfeng.common.widgets.SwitchView;
import com.alroza.xinfeng.ui.layout.CustomItemLayoutMain;
import com.flyco.roundview.RoundTextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.AirWaterDevice;
import stubs.BackendServer;
import stubs.Hosts;

@RunWith(RobolectricTestRunner.class)
public class AwSettingsReachTheAirWaterTest {
    private AirWaterDevice airWater;

    @After
    public void tearDown() {
        airWater.disconnect();
    }

    /**
     * NumberPicker.setValue does not call the value-change listener, so the listener is taken from
     * the Robolectric shadow and called by hand, with 0 as the old value.
     */
    private static void turn(NumberPicker wheel, int value) {
        wheel.setValue(value);
        shadowOf(wheel).getOnValueChangeListener().onValueChange(wheel, 0, value);
    }

    /** Taps the view and brings up the activity it starts. */
    private static <T extends Activity> T open(Activity from, View view, Class<T> type) throws Exception {
        Hosts.tap(view);
        // Waits until the tap has started an activity; peek leaves the intent in the
        // started-activity queue.
        Hosts.await(() -> shadowOf(from).peekNextStartedActivity() != null);
        return Hosts.started(from, type);
    }

    /** The chosen button's text and background differ from each other and from the other button's. */
    private static void assertChosenAndReadable(RoundTextView chosen, RoundTextView other) {
        // Compares the background colours the roundview delegate paints with the text colours. A
        // chosen button that looks like the other one, or text drawn in its own background colour,
        // fails.
        int chosenBackground = chosen.getDelegate().getBackgroundColor();
        int otherBackground = other.getDelegate().getBackgroundColor();
        assertNotEquals(chosenBackground, chosen.getCurrentTextColor());
        assertNotEquals(otherBackground, other.getCurrentTextColor());
        assertNotEquals(chosenBackground, otherBackground);
        assertNotEquals(chosen.getCurrentTextColor(), other.getCurrentTextColor());
    }

    @Test
    public void anA3sWaterTypeShowsReadablyAndTheOtherTypeSavedReachesTheBackendAndTheAirWater() throws Exception {
        BackendServer backend = Hosts.backend();
        Hosts.signIn("13900008036");
        airWater = Hosts.runAirWater(8036, "卧室加湿器", 21);
        MainActivityNew main = Robolectric.buildActivity(MainActivityNew.class).setup().get();
        Hosts.enabledControl(main, R.id.airWaterControlSetting);
        AwSettingActivity settings = open(main, main.findViewById(R.id.airWaterControlSetting), AwSettingActivity.class);
        // Bound with no type, which the app takes as tap water.
        ViewGroup row = settings.findViewById(R.id.changeWatcher);
        // Child 2 holds the row's value text. The same index is read on the firmware, power
        // heating, PIR lock, clean timer and sleep rows below.
        assertEquals("自来水", ((TextView) row.getChildAt(2)).getText().toString());
        AwChangeWaterActivity screen = open(settings, row, AwChangeWaterActivity.class);
        RoundTextView purified = screen.findViewById(R.id.waterType1);
        RoundTextView tap = screen.findViewById(R.id.waterType2);
        // The screen opens with the tap-water button chosen, matching the settings row.
        assertChosenAndReadable(tap, purified);

        Hosts.tap(purified);
        // Checked right after the tap and before saving: the choice is redrawn at once.
        assertChosenAndReadable(purified, tap);
        Hosts.tap(screen.findViewById(R.id.water_save_action));
        Hosts.await(() -> airWater.get("waterType") == 1);
        assertEquals(1, backend.device(8036).get("waterType"));
    }

    @Test
    public void aTargetHumidityATimerTheDelayOffAndTheAutomaticSleepSetForTheAirWaterReachIt() throws Exception {
        BackendServer backend = Hosts.backend();
        Hosts.signIn("13900008029");
        airWater = Hosts.runAirWater(8029, "客厅加湿器");
        // The AirWater holds power heating and the PIR lock off, which its reports carry.
        airWater.set("powerHeat", 0);
        airWater.set("pirLock", 0);
        airWater.report();
        MainActivityNew main = Robolectric.buildActivity(MainActivityNew.class).setup().get();
        Hosts.enabledControl(main, R.id.airWaterControlSetting);

        // The dashboard's target humidity, moved to 60 %.
        AwTargetHSettingActivity target = open(main, main.findViewById(R.id.itemAirWaterTargetH),
                AwTargetHSettingActivity.class);
        ((TargetHSettingSeekBar) target.findViewById(R.id.awCurTargetHSeekBar)).setProgress(60);
        Hosts.tap(target.findViewById(R.id.awTargetHSetting));
        Hosts.await(() -> airWater.get("hThreshold") == 60);
        CustomItemLayoutMain shown = main.findViewById(R.id.itemAirWaterTargetH);
        // The dashboard's target row must show 60% too. The test also waits until the backend has
        // had no request for 300 ms before it opens the settings screen.
        Hosts.await(() -> "60%".equals(shown.getValue()) && backend.quietMillis() > 300);

        // The timed start, from the settings screen the dashboard opens.
        AwSettingActivity settings = open(main, main.findViewById(R.id.airWaterControlSetting), AwSettingActivity.class);
        // The timer opens with the setting the screen loaded; its firmware row is filled after the load.
        ViewGroup update = settings.findViewById(R.id.awSettingDeviceUpdate);
        Hosts.await(() -> "已是最新版本".equals(((TextView) update.getChildAt(2)).getText().toString()));
        assertEquals("从不使用", ((TextView) ((ViewGroup) settings.findViewById(R.id.awSettingPowerHeat)).getChildAt(2)).getText().toString());
        assertEquals("未开启", ((TextView) ((ViewGroup) settings.findViewById(R.id.awSettingPirLock)).getChildAt(2)).getText().toString());
        AwTimerSettingActivity timer = open(settings, settings.findViewById(R.id.asSettingStartTiming),
                AwTimerSettingActivity.class);
        Hosts.tap(timer.findViewById(R.id.timerSettingSwitchView));
        // The first wheel is the hour: 7 is sent as 7 * 60 = 420 in fanStart.
        turn(Hosts.firstWheel(timer.findViewById(R.id.timerSettingPickerContainer)), 7);
        Hosts.tap(timer.findViewById(R.id.timerSettingSaveAction));
        Hosts.await(() -> airWater.get("fanTimer") == 1 && airWater.get("fanStart") == 7 * 60);
        // Saving the timer must not change the earlier target humidity or the two settings that
        // were set to 0.
        assertEquals(60, airWater.get("hThreshold"));
        assertEquals(0, airWater.get("pirLock") + airWater.get("powerHeat"));
        // A model 10 has no night light.
        assertEquals(View.GONE, settings.findViewById(R.id.awSettingAutoLightOff).getVisibility());

        // The clean timer, saved twice: the app sends the setting it keeps from the AirWater's answer.
        for (int hour : new int[] {8, 9}) {
            AwClearTimerSetting clean = open(settings, settings.findViewById(R.id.awSettingClearTiming),
                    AwClearTimerSetting.class);
            // On the second pass the screen opens with the switch already on from the first save.
            // It is tapped only when off, because another tap would turn the timer off.
            SwitchView on = clean.findViewById(R.id.awClearTimerSwitchView);
            if (!on.isChecked()) {
                Hosts.tap(on);
            }
            turn(Hosts.firstWheel(clean.findViewById(R.id.awClearTimerPickerContainer)), hour);
            Hosts.tap(clean.findViewById(R.id.awClearTimerSaveAction));
            // Hour 8 gives clearStart 480 and hour 9 gives 540. Each pass waits for its own value
            // before the next opening.
            Hosts.await(() -> airWater.get("clearTimer") == 1 && airWater.get("clearStart") == hour * 60);
        }
        // Turned off as opened, the clean timer keeps its hour.
        TextView cleanState = (TextView) ((ViewGroup) settings.findViewById(R.id.awSettingClearTiming)).getChildAt(2);
        // The settings row must show the saved 09:00 before the clean timer is reopened for the
        // off case.
        Hosts.await(() -> cleanState.getText().toString().startsWith("09:00"));
        AwClearTimerSetting clean = open(settings, settings.findViewById(R.id.awSettingClearTiming),
                AwClearTimerSetting.class);
        // The switch opens on from the last save, so one tap turns it off; the hour wheel is left
        // alone.
        Hosts.tap(clean.findViewById(R.id.awClearTimerSwitchView));
        Hosts.tap(clean.findViewById(R.id.awClearTimerSaveAction));
        Hosts.await(() -> airWater.get("clearTimer") == 0);
        // Turning the timer off sends clearTimer 0 but keeps the start at 540, the 9:00 of the
        // last save.
        assertEquals(9 * 60, airWater.get("clearStart"));

        // The delay-off with no delay set: an hour picked.
        AwDelayOffActivity delayOff = open(settings, settings.findViewById(R.id.asSettingDelayOff),
                AwDelayOffActivity.class);
        // One hour on the first wheel becomes delayOffTimer 60.
        turn(Hosts.firstWheel(delayOff.findViewById(R.id.awDelayOffTimePicker)), 1);
        Hosts.tap(delayOff.findViewById(R.id.awDelayOffAction));
        Hosts.await(() -> airWater.get("delayOffTimer") == 60);
        TextView remaining = delayOff.findViewById(R.id.awDelayOffTime);
        // After sending, the screen shows the remaining time and its action button turns into the
        // cancel text.
        assertEquals(View.VISIBLE, remaining.getVisibility());
        assertEquals(delayOff.getString(R.string.delay_off_cancel),
                ((TextView) delayOff.findViewById(R.id.awDelayOffAction)).getText().toString());

        // The automatic sleep, kept by the backend: off as loaded, then turned on.
        ViewGroup sleepItem = settings.findViewById(R.id.awSettingSleepPlus);
        TextView sleepState = (TextView) sleepItem.getChildAt(2);
        // Waits for the loaded value: app/GET/awSettings answers sleepPlus 0 for a device that
        // never set it, and the row shows that as off.
        Hosts.await(() -> "关闭".equals(sleepState.getText().toString()));
        AwSleepPlusSettingActivity sleep = open(settings, sleepItem, AwSleepPlusSettingActivity.class);
        Hosts.tap(sleep.findViewById(R.id.settingSwitchView));
        Hosts.tap(sleep.findViewById(R.id.settingSaveAction));
        Hosts.await(() -> "开启".equals(sleepState.getText().toString()));
        // The backend's own device record must hold 1, as app/MOD/awSettings stores it.
        assertEquals(1, backend.device(8029).get("sleepPlus"));

        // The power card, standard as the AirWater holds it, moved to its last card.
        AwPowerFullCardActivity card = open(settings, settings.findViewById(R.id.awSettingPowerFullCard),
                AwPowerFullCardActivity.class);
        // Dragging the card layout to its end chooses the last card; the test only checks that the
        // saved threshold rises above 300.
        Hosts.dragToEnd(card.findViewById(R.id.awPowerFullCardLayout));
        Hosts.tap(card.findViewById(R.id.awPowerFullCardAction));
        Hosts.await(() -> airWater.get("strongModeThreshold") > 300);
    }
}
