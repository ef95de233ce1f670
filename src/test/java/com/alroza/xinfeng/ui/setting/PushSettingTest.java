/*
 * Robolectric test that push switches changed on PushSettingActivity are saved to the stub
 * backend, which answers app/GET/pushSettings with every switch on for a new user. It turns off
 * one switch by a tap and another by dragging its thumb, and waits for the backend to go quiet so
 * each save has arrived. It then opens a new screen and checks what that screen loads.
 */
package com.alroza.xinfeng.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.alroza.xinfeng.MainActivityNew;
import com.alroza.xinfeng.R;
import com.alroza.xinfeng.common.widgets.SwitchView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.BackendServer;
import stubs.Hosts;

@RunWith(RobolectricTestRunner.class)
public class PushSettingTest {
    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        backend = Hosts.backend();
    }

    /** The push settings screen, opened from the main screen's drawer, once it has loaded. */
    private static PushSettingActivity open() throws InterruptedException {
        MainActivityNew main = Robolectric.buildActivity(MainActivityNew.class).setup().get();
        Hosts.tap(main.findViewById(R.id.tv_set_push));
        // In Robolectric the drawer tap only records the intent, so the test checks its target and
        // builds the activity from it.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(PushSettingActivity.class.getName(), intent.getComponent().getClassName());
        PushSettingActivity push = Robolectric.buildActivity(PushSettingActivity.class, intent).setup().get();
        // The progress bar goes away once the switches are loaded; before that, isChecked need not
        // match the backend.
        Hosts.await(() -> push.findViewById(R.id.pushPrograssBar).getVisibility() == View.GONE);
        return push;
    }

    @Test
    public void aPushSwitchTurnedOffStaysOff() throws Exception {
        Hosts.signIn("13900009131");
        PushSettingActivity push = open();
        SwitchView water = push.findViewById(R.id.push_setting_water);
        assertTrue(water.isChecked());
        Hosts.tap(water);
        assertFalse(water.isChecked());
        Hosts.await(() -> backend.quietMillis() > 300);
        // Its thumb dragged from the on side to the off side, a switch turns off and is saved too.
        SwitchView ota = push.findViewById(R.id.push_setting_ota);
        long now = SystemClock.uptimeMillis();
        float y = ota.getHeight() / 2f;
        // the thumb of a switch that is on sits at the right end, inside the view's padding
        float thumb = ota.getWidth() - ota.getPaddingRight() - 8;
        ota.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, thumb, y, 0));
        ota.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_MOVE, ota.getWidth() / 2f, y, 0));
        ota.dispatchTouchEvent(MotionEvent.obtain(now, now + 200, MotionEvent.ACTION_MOVE, 0, y, 0));
        ota.dispatchTouchEvent(MotionEvent.obtain(now, now + 300, MotionEvent.ACTION_UP, 0, y, 0));
        assertFalse(ota.isChecked());
        Hosts.await(() -> backend.quietMillis() > 300);

        PushSettingActivity again = open();
        // A new screen reads the backend again: the two changed switches stay off, and lx, which
        // was never touched, stays on.
        assertFalse(((SwitchView) again.findViewById(R.id.push_setting_water)).isChecked());
        assertTrue(((SwitchView) again.findViewById(R.id.push_setting_lx)).isChecked());
        assertFalse(((SwitchView) again.findViewById(R.id.push_setting_ota)).isChecked());
    }
}
