/*
 * Exercises the AirWater firmware upgrade, from the dashboard's bottom notice through
 * AwUpdateActivity. setUp signs in, runs device 8041 and makes the backend offer 00.00.51.
 * tearDown sets the offer back to 00.00.50 and disconnects, so later tests see no newer firmware.
 * The test opens the update screen from the notice and starts the upgrade. It then has the backend
 * finish the upgrade and the device report, and checks that the screen now shows the new version
 * as current.
 */
package com.alroza.airwater.setting;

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

import stubs.AirWaterDevice;
import stubs.BackendServer;
import stubs.Hosts;

@RunWith(RobolectricTestRunner.class)
public class AwFirmwareTest {
    private BackendServer backend;
    private AirWaterDevice airWater;

    @Before
    public void setUp() throws Exception {
        backend = Hosts.backend();
        Hosts.signIn("13900008041");
        airWater = Hosts.runAirWater(8041, "卧室加湿器");
        backend.setAwFirmware("00.00.51");
    }

    @After
    public void tearDown() {
        backend.setAwFirmware("00.00.50");
        airWater.disconnect();
    }

    @Test
    public void theUpdateNoticeOpensTheAirWaterFirmwareScreenWhichUpgradesIt() throws Exception {
        MainActivityNew main = Robolectric.buildActivity(MainActivityNew.class).setup().get();
        Hosts.await(() -> main.findViewById(R.id.airWaterBottomNotice) != null);
        MainBottomNotice notice = main.findViewById(R.id.airWaterBottomNotice);
        // The notice is added only after the dashboard loads, and the test uses it once its type
        // is 5 and it is visible.
        Hosts.await(() -> notice.getCurrentType() == 5 && notice.getVisibility() == View.VISIBLE);

        Hosts.tap(notice.findViewById(R.id.bottomNoticeContainer), 2000);
        // getNextStartedActivity removes the intent it returns, so it is read once and kept for
        // building the screen.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(AwUpdateActivity.class.getName(), intent.getComponent().getClassName());
        AwUpdateActivity update = Robolectric.buildActivity(AwUpdateActivity.class, intent).setup().get();
        TextView current = update.findViewById(R.id.updateCurrentVer);
        TextView newVersion = update.findViewById(R.id.updateNewVer);
        View start = update.findViewById(R.id.updateStartAction);
        // The offered version and the start button depend on the backend's answer, so they are
        // awaited rather than read right after setup.
        Hosts.await(() -> "00.00.51".equals(newVersion.getText().toString()) && start.getVisibility() == View.VISIBLE);
        assertEquals("00.00.50", current.getText().toString());

        Hosts.tap(start, 2000);
        Hosts.await(() -> update.findViewById(R.id.updateUpdatingContainer).getVisibility() == View.VISIBLE);
        // The backend holds the target version once the screen's start request has reached it.
        assertEquals("00.00.51", backend.upgradingTo(8041));

        // Once the upgrade is through the AirWater reports the new version, and the screen's next
        // look says it is up to date.
        backend.finishUpgrade(8041);
        // The report comes after finishUpgrade so that it carries 00.00.51, which the screen's
        // next check then reads.
        airWater.report();
        TextView status = update.findViewById(R.id.updateCurrentStatus);
        Hosts.await(() -> "00.00.51".equals(current.getText().toString())
                && update.getString(R.string.update_pleaser_laster).equals(status.getText().toString()));
        // With the upgrade through, the progress container is hidden again.
        assertEquals(View.GONE, update.findViewById(R.id.updateUpdatingContainer).getVisibility());
    }
}
