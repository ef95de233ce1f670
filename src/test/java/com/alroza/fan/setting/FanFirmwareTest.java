/*
 * Checks the H6 fan's firmware upgrade path: the dashboard's bottom notice opens
 * FanUpdateActivity, which shows the current and offered versions and starts the upgrade on the
 * backend. setUp makes the backend offer 1.1.0 once fan 9004 is running. tearDown restores 1.0.0
 * before disconnecting, so later tests see no newer firmware. The test stops once the backend
 * records the target and never finishes the upgrade.
 */
package com.alroza.fan.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.alroza.xinfeng.MainActivityNew;
import com.alroza.xinfeng.R;
import com.alroza.xinfeng.ui.layout.MainBottomNotice;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.BackendServer;
import stubs.FanDevice;
import stubs.Hosts;

@RunWith(RobolectricTestRunner.class)
public class FanFirmwareTest {
    private BackendServer backend;
    private FanDevice fan;

    @Before
    public void setUp() throws Exception {
        backend = Hosts.backend();
        Hosts.signIn("13900009004");
        fan = Hosts.runFan(9004, "客厅暖风机", false);
        // The fan itself stays on 1.0.0, as the screen's current version shows, so this offer is
        // newer.
        backend.setFanFirmware("1.1.0");
    }

    @After
    public void tearDown() {
        backend.setFanFirmware("1.0.0");
        fan.disconnect();
    }

    @Test
    public void theUpdateNoticeOpensTheFanFirmwareScreenWhichStartsTheUpgrade() throws Exception {
        MainActivityNew main = Robolectric.buildActivity(MainActivityNew.class).setup().get();
        Hosts.await(() -> main.findViewById(R.id.fanBottomNotice) != null);
        MainBottomNotice notice = main.findViewById(R.id.fanBottomNotice);
        // The notice is used once its type is 5 and it is visible.
        Hosts.await(() -> notice.getCurrentType() == 5 && notice.getVisibility() == View.VISIBLE);

        Hosts.tap(notice.findViewById(R.id.bottomNoticeContainer), 2000);
        // getNextStartedActivity removes the intent it returns, so it is read once and kept.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(FanUpdateActivity.class.getName(), intent.getComponent().getClassName());
        FanUpdateActivity update = Robolectric.buildActivity(FanUpdateActivity.class, intent).setup().get();
        // The title does not wait on the backend, so it is checked before the versions load.
        assertEquals("H6 暖风机固件升级", update.getSupportActionBar().getTitle().toString());
        TextView newVersion = update.findViewById(R.id.updateNewVer);
        View start = update.findViewById(R.id.updateStartAction);
        // The offered version and the start button come from the backend's answer, so both are
        // awaited.
        Hosts.await(() -> "1.1.0".equals(newVersion.getText().toString()) && start.getVisibility() == View.VISIBLE);
        assertEquals("1.0.0", ((TextView) update.findViewById(R.id.updateCurrentVer)).getText().toString());

        Hosts.tap(start, 2000);
        Hosts.await(() -> update.findViewById(R.id.updateUpdatingContainer).getVisibility() == View.VISIBLE);
        // The backend records 1.1.0 as the target once the start request arrives.
        assertEquals("1.1.0", backend.upgradingTo(9004));
    }
}
