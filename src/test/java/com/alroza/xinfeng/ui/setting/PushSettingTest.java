/*
 * Checks that a push switch change persists. open() builds a fresh main screen, follows the
 * drawer's push entry and waits for the settings to load. The test opens the screen twice and
 * changes one switch in between. The second screen is a new activity, so what it shows comes from
 * saved state, not from the first screen's views.
 */
package com.alroza.xinfeng.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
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
    /**
     * Stub backend for each test, read for its quiet time.
     */
    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        backend = Hosts.backend();
    }

    /** The push settings screen, opened from the main screen's drawer, once it has loaded. */
    private static PushSettingActivity open() throws InterruptedException {
        MainActivityNew main = Robolectric.buildActivity(MainActivityNew.class).setup().get();
        // The tap only records an intent, whose target class is checked before the screen is
        // built.
        Hosts.tap(main.findViewById(R.id.tv_set_push));
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(PushSettingActivity.class.getName(), intent.getComponent().getClassName());
        PushSettingActivity push = Robolectric.buildActivity(PushSettingActivity.class, intent).setup().get();
        // The progress bar is gone once the settings have loaded, so switches are read only after
        // that.
        Hosts.await(() -> push.findViewById(R.id.pushPrograssBar).getVisibility() == View.GONE);
        return push;
    }

    @Test
    public void aPushSwitchTurnedOffStaysOff() throws Exception {
        Hosts.signIn("13900009131");
        PushSettingActivity push = open();
        SwitchView water = push.findViewById(R.id.push_setting_water);
        // The water switch starts on, and one tap turns it off.
        assertTrue(water.isChecked());
        Hosts.tap(water);
        assertFalse(water.isChecked());
        // Waits until the backend's quiet time passes 300 ms, so the change has gone out before
        // the screen is reopened.
        Hosts.await(() -> backend.quietMillis() > 300);

        PushSettingActivity again = open();
        // Only the water switch went off; the lx switch is unchanged.
        assertFalse(((SwitchView) again.findViewById(R.id.push_setting_water)).isChecked());
        assertTrue(((SwitchView) again.findViewById(R.id.push_setting_lx)).isChecked());
    }
}
