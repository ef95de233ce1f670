/*
 * Checks that the statistics screen turns the AirWater's counters into totals, taking the rise
 * from the day's first report to its last. setUp signs in, binds device 8033, connects the device
 * object to the backend and sends two reports. The test then fetches the device through DeviceApi,
 * starts the screen the way a host activity would, and reads the totals once they are filled.
 * tearDown disconnects the device so the next test starts without it.
 */
package com.alroza.airwater.report;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import com.alroza.xinfeng.R;
import com.alroza.xinfeng.model.Device;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

import app.api2.DeviceApi;
import stubs.AirWaterDevice;
import stubs.BackendServer;
import stubs.Hosts;

@RunWith(RobolectricTestRunner.class)
public class WaterStatisticsTest {
    private AirWaterDevice airWater;

    @Before
    public void setUp() throws Exception {
        BackendServer backend = Hosts.backend();
        Hosts.signIn("13900008033");
        Hosts.bindAirWater(8033, "主卧加湿器");
        // The key is read from the backend for the id bound on the line above, so the bind must
        // come first.
        airWater = new AirWaterDevice(8033, backend.deviceKey(8033));
        airWater.postTo(backend);
        airWater.connect();
        // Two reports of today with the water and run time the device counted: from 9 L to 14 L, from 1 h to 2.5 h.
        airWater.set("waterUsed", 9);
        airWater.set("timeUsed", 3600);
        airWater.report();
        airWater.set("waterUsed", 14);
        airWater.set("timeUsed", 9000);
        airWater.report();
    }

    @After
    public void tearDown() {
        airWater.disconnect();
    }

    @Test
    public void theStatisticsShowHowFarTheAirWatersCountersRose() throws Exception {
        AtomicReference<Device> device = new AtomicReference<>();
        // getDevicesByIds delivers its result asynchronously, so the result is caught in an
        // AtomicReference and the test waits for it before use.
        new DeviceApi().getDevicesByIds("3.1.3", 8033).subscribe(device::set);
        Hosts.await(() -> device.get() != null);

        // As the dashboard's statistics item opens it.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // Robolectric does not launch a started activity by itself, so the intent that start
        // queued on the host is taken from the host's shadow and used to build the screen.
        StatisticsReportActivity.start(host, device.get());
        StatisticsReportActivity screen = Robolectric.buildActivity(StatisticsReportActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        TextView totalWater = screen.findViewById(R.id.txv_total_water);
        // The totals are filled after the screen loads, so the test waits for any text before
        // comparing.
        Hosts.await(() -> totalWater.getText().length() > 0);

        // The water total is 14 L minus 9 L, which is 5, shown with one decimal as 5.0. The run
        // time is 9000 s minus 3600 s, which is 5400 s or 1.5 h.
        assertEquals("5.0", totalWater.getText().toString());
        assertEquals("1.5", ((TextView) screen.findViewById(R.id.txv_total_hours)).getText().toString());
    }
}
