/*
 * Drives the fan's settings screens end to end against a stub backend and a simulated fan device,
 * then checks the values that reach the fan. Each test starts from a signed-in user with one fan
 * running, which is disconnected afterwards. The single test opens the main dashboard and walks
 * from it into the target temperature, AI sleep and delay-off screens in turn. After each screen
 * saves, it waits until both the fan holds the new value and the screen is finishing. The helpers
 * read dashboard items, format times the way the screens do, and bring up whichever activity the
 * last tap started.
 */
package com.alroza.fan.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.alroza.airwater.widget.TargetTSettingSeekBar;
import com.alroza.xinfeng.MainActivityNew;
import com.alroza.xinfeng.R;
import com.alroza.xinfeng.ui.layout.ControlSwitcherButton;
import com.alroza.xinfeng.ui.layout.CustomItemLayoutMain;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.FanDevice;
import stubs.Hosts;

@RunWith(RobolectricTestRunner.class)
public class FanSettingsTest {
    /**
     * The simulated fan connected in setUp; its get(name) returns the value last written for that
     * field, which the assertions read.
     */
    private FanDevice fan;

    @Before
    public void setUp() throws Exception {
        Hosts.backend();
        Hosts.signIn("13900009003");
        // Starts fan 9003 for the account signed in just above, so it shows up on that user's
        // dashboard.
        fan = Hosts.runFan(9003, "书房暖风机", false);
    }

    @After
    public void tearDown() {
        // Disconnects the fan after every test, including a failed one, so no fan carries into the
        // next test.
        fan.disconnect();
    }

    /** An item's value, or null before the dashboard is shown. */
    private static String value(Activity activity, int itemId) {
        CustomItemLayoutMain item = activity.findViewById(itemId);
        // Reads the item's second child, its value text, such as "21℃" for the target temperature.
        return item == null ? null : ((TextView) item.getChildAt(1)).getText().toString();
    }

    /** The time of day as the fan screens show it. */
    public static String clock(long millis) {
        // Uses the JVM's default time zone, the same one the app's own formatting sees under
        // Robolectric.
        return new SimpleDateFormat("HH:mm").format(new Date(millis));
    }

    /** Turns the delay-off on at two hours and saves it; returns when it was sent. */
    public static long delayTwoHours(FanDelayOffActivity delayOff) {
        Hosts.tap(delayOff.findViewById(R.id.timerSettingSwitchView));
        NumberPicker hours = Hosts.firstWheel(delayOff.findViewById(R.id.fanDelayOffTimePicker));
        hours.setValue(2);
        // NumberPicker.setValue does not notify the listener, so the change a user's swipe would
        // report is passed on by hand.
        shadowOf(hours).getOnValueChangeListener().onValueChange(hours, 0, 2);
        // Taken just before the save tap, so that the expected off time can be computed from the
        // moment the command left.
        long sent = System.currentTimeMillis();
        Hosts.tap(delayOff.findViewById(R.id.fanDelayOffAction));
        return sent;
    }

    /** The screen the last tap on from started, brought up. */
    private static <T extends Activity> T next(Activity from, Class<T> type) {
        // Builds the started activity from the intent the last start from `from` sent, so it gets
        // the same extras the app passed.
        return Robolectric.buildActivity(type, shadowOf(from).getNextStartedActivity()).setup().get();
    }

    @Test
    public void aTargetTemperatureAiSleepAndTheDelayOffSetInSettingsReachTheFan() throws Exception {
        MainActivityNew main = Robolectric.buildActivity(MainActivityNew.class).setup().get();
        // The fan starts at 21℃; this wait also makes sure the dashboard has loaded before its
        // items are tapped.
        Hosts.await(() -> "21℃".equals(value(main, R.id.itemFanTargetT)));

        Hosts.tap(main.findViewById(R.id.itemFanTargetT));
        FanTargetTSettingActivity target = next(main, FanTargetTSettingActivity.class);
        TargetTSettingSeekBar bar = target.findViewById(R.id.fanCurTargetTSeekBar);
        bar.setTargetT(25);
        // A touch let go without moving keeps the temperature.
        long now = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 0, 0, 0));
        Hosts.tap(target.findViewById(R.id.fanTargetTSetting));
        // Waits for both parts: the fan's "aimt" must read 25 and the screen must have closed
        // itself after saving.
        Hosts.await(() -> fan.get("aimt") == 25 && target.isFinishing());
        Hosts.await(() -> "25℃".equals(value(main, R.id.itemFanTargetT)));

        Hosts.tap(main.findViewById(R.id.itemFanAISleep));
        AISleepSettingActivity sleep = next(main, AISleepSettingActivity.class);
        Hosts.tap(sleep.findViewById(R.id.aiSleepSettingSwitchView));
        Hosts.tap(sleep.findViewById(R.id.aiSleepSaveAction));
        Hosts.await(() -> fan.get("sleepCurve") == 1 && sleep.isFinishing());
        // The sleep curve's defaults are saved with it: the second stage runs from 23:30 (1410
        // minutes) to 07:00 (420 minutes) at 22℃.
        assertEquals(23 * 60 + 30, fan.get("sleepSecondStageStart"));
        assertEquals(7 * 60, fan.get("sleepSecondStageEnd"));
        assertEquals(22, fan.get("sleepSecondStageT"));

        ControlSwitcherButton power = main.findViewById(R.id.fanControlPower);
        // The power button is tapped only once it is enabled, and then the test waits until it has
        // no request pending before moving on.
        Hosts.await(power::isEnabled);
        Hosts.tap(power);
        Hosts.await(() -> fan.get("power") == 1 && !power.isPending());
        ControlSwitcherButton setting = main.findViewById(R.id.fanControlSetting);
        Hosts.tap(setting);
        FanSettingActivity settings = next(main, FanSettingActivity.class);
        Hosts.tap(settings.findViewById(R.id.fanSettingDelayOff));
        FanDelayOffActivity delayOff = next(settings, FanDelayOffActivity.class);
        long sent = delayTwoHours(delayOff);
        // The 120 in "delayOffTimer" is in minutes, matching the two hours set on the wheel.
        Hosts.await(() -> fan.get("delayOffTimer") == 120 && delayOff.isFinishing());
        // The delay-off row's third child is the line that shows the time the fan will turn off.
        TextView offAt = (TextView) ((ViewGroup) settings.findViewById(R.id.fanSettingDelayOff)).getChildAt(2);
        Hosts.await(() -> offAt.getText().toString().startsWith("将在"));
        // Two hours from when it was sent (either side of a minute's turn).
        String shown = offAt.getText().toString();
        assertTrue(shown, shown.equals("将在 " + clock(sent + 7200000) + " 自动关机")
                || shown.equals("将在 " + clock(System.currentTimeMillis() + 7200000) + " 自动关机"));
        // Checks that the later settings did not reset the target temperature or the sleep curve
        // already on the fan.
        assertTrue(fan.get("sleepCurve") == 1 && fan.get("aimt") == 25);
    }
}
