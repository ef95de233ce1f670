/*
 * Runs a deep clean of the AirWater from the dashboard's maintenance item and checks that the
 * clean is recorded with today's date. The test powers the device on and waits until the item
 * names the deep clean and MqttAwManager holds a control. It then pauses the dashboard while the
 * guide runs, steps through the pages, and waits for the device to power off and the guide to
 * finish. Resuming the dashboard brings the last clean date into the item, and reopening the guide
 * shows the full date.
 */
package com.alroza.airwater.weihu;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.alroza.xinfeng.MainActivityNew;
import com.alroza.xinfeng.R;
import com.alroza.xinfeng.mqtt.airwater.MqttAwManager;
import com.alroza.xinfeng.ui.layout.CustomItemLayoutMain;
import com.alroza.xinfeng.util.DateUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stubs.AirWaterDevice;
import stubs.Hosts;

@RunWith(RobolectricTestRunner.class)
public class AwDeepCleanTest {
    private AirWaterDevice airWater;

    @After
    public void tearDown() {
        airWater.disconnect();
    }

    /** The screen the dashboard's maintenance item opens when tapped. */
    private static AwDeepCleanGuideActivity openFromItem(MainActivityNew main, CustomItemLayoutMain item) {
        Hosts.tap(item);
        Intent intent = shadowOf(main).getNextStartedActivity();
        // The test fails here if the item leads anywhere other than the guide.
        assertEquals(AwDeepCleanGuideActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(AwDeepCleanGuideActivity.class, intent).setup().get();
    }

    @Test
    public void aDeepCleanFromTheDashboardTurnsTheAirWaterOffAndIsRecorded() throws Exception {
        Hosts.backend();
        Hosts.signIn("13900008050");
        airWater = Hosts.runAirWater(8050, "书房加湿器");
        // The device starts powered on, so the guide's power-off step has something to change.
        airWater.set("power", 1);
        airWater.report();
        ActivityController<MainActivityNew> controller = Robolectric.buildActivity(MainActivityNew.class).setup();
        MainActivityNew main = controller.get();
        Hosts.await(() -> main.findViewById(R.id.itemWeiHu) != null);
        CustomItemLayoutMain item = main.findViewById(R.id.itemWeiHu);
        // The AirWater runs firmware older than 00.00.52, so its item leads to the deep-clean guide.
        Hosts.await(() -> "深度清洁".equals(item.getName()) && MqttAwManager.getInstance().getControl() != null);
        assertEquals("", item.getLevel());

        // The dashboard is paused here and resumed only after the guide finishes. The item's date
        // is awaited only after that resume.
        controller.pause();
        AwDeepCleanGuideActivity guide = openFromItem(main, item);
        // With no earlier clean, the guide hides its last-clean line.
        assertEquals(View.GONE, guide.findViewById(R.id.tv_last_clean_time).getVisibility());
        // The guide's pages take one next, a tap on tv_tap, then four more nexts to reach the
        // power-off step.
        Hosts.tap(guide.findViewById(R.id.tv_btn_next));
        Hosts.tap(guide.findViewById(R.id.tv_tap));
        for (int page = 0; page < 4; page++) {
            Hosts.tap(guide.findViewById(R.id.tv_btn_next));
        }
        // Powering the AirWater off starts the hour of deep cleaning.
        Hosts.await(() -> airWater.get("power") == 0 && guide.findViewById(R.id.tv_stop) != null);
        // Two more nexts end the guide, which then finishes.
        Hosts.tap(guide.findViewById(R.id.tv_btn_next));
        Hosts.tap(guide.findViewById(R.id.tv_btn_next));
        Hosts.await(guide::isFinishing);

        controller.resume();
        // The item shows the date as MM-dd while the guide shows yyyy-MM-dd, so each expected text
        // is built from the current time with its own pattern.
        String today = DateUtils.formatDate(System.currentTimeMillis(), "MM-dd");
        Hosts.await(() -> ("上次清洁时间：" + today).equals(item.getLevel()));
        AwDeepCleanGuideActivity again = openFromItem(main, item);
        assertEquals("上次清洁时间：" + DateUtils.formatDate(System.currentTimeMillis(), "yyyy-MM-dd"),
                ((TextView) again.findViewById(R.id.tv_last_clean_time)).getText().toString());
    }
}
