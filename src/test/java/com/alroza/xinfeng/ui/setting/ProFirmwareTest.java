/*
 * Checks the firmware update path for a Pro. setUp runs a Pro on version 10.00.20 and raises the
 * backend's offered version to 10.00.21, so the main screen raises an update notice. The test
 * follows that notice to the update screen and starts the upgrade, which the backend records.
 * tearDown puts the offered version back and disconnects the Pro, so later tests see no pending
 * update.
 */
package com.alroza.xinfeng.ui.setting;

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
import stubs.Hosts;
import stubs.ProDevice;

@RunWith(RobolectricTestRunner.class)
public class ProFirmwareTest {
    /**
     * Shared between setUp, the test and tearDown.
     */
    private BackendServer backend;
    private ProDevice pro;

    @Before
    public void setUp() throws Exception {
        backend = Hosts.backend();
        Hosts.signIn("13900007027");
        pro = Hosts.runPro(7027, "卧室新风");
        // Must be set before the main screen loads, so its version check finds the newer firmware.
        backend.setProFirmware("10.00.21");
    }

    @After
    public void tearDown() {
        backend.setProFirmware("10.00.20");
        pro.disconnect();
    }

    @Test
    public void theUpdateNoticeOpensTheFirmwareScreenWhichStartsTheUpgrade() throws Exception {
        MainActivityNew main = Robolectric.buildActivity(MainActivityNew.class).setup().get();
        // The Pro's dashboard comes once the device list has loaded.
        Hosts.await(() -> main.findViewById(R.id.eagleBottomNotice) != null);
        MainBottomNotice notice = main.findViewById(R.id.eagleBottomNotice);
        // Notice type 5 is the one this test follows to the update screen, and it must be visible
        // before it is tapped.
        Hosts.await(() -> notice.getCurrentType() == 5 && notice.getVisibility() == View.VISIBLE);

        Hosts.tap(notice.findViewById(R.id.bottomNoticeContainer), 2000);
        // The notice tap records an intent for UpdateActivity, from which the screen is built.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(UpdateActivity.class.getName(), intent.getComponent().getClassName());
        UpdateActivity update = Robolectric.buildActivity(UpdateActivity.class, intent).setup().get();
        TextView newVersion = update.findViewById(R.id.updateNewVer);
        View start = update.findViewById(R.id.updateStartAction);
        // The update screen fetches the new version asynchronously, and the start action shows
        // only once it has. The current version reads the device's 10.00.20.
        Hosts.await(() -> "10.00.21".equals(newVersion.getText().toString()) && start.getVisibility() == View.VISIBLE);
        assertEquals("10.00.20", ((TextView) update.findViewById(R.id.updateCurrentVer)).getText().toString());

        // Starting switches the screen to its updating view, and the backend records 10.00.21 as
        // device 7027's target.
        Hosts.tap(start, 2000);
        Hosts.await(() -> update.findViewById(R.id.updateUpdatingContainer).getVisibility() == View.VISIBLE);
        assertEquals("10.00.21", backend.upgradingTo(7027));
    }
}
