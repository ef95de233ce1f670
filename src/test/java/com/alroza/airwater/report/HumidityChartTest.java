/*
 * Checks the humidity report chart for an AirWater with two reports an hour apart: off at 40 %,
 * then on at wind 16 at 44 %. The screen is opened through AwReportActivity.start. The test checks
 * the header's current humidity, a water content of 0 when there is no outdoor reading, and the
 * indoor line plotting each reading as the water held at 24 ℃.
 */
package com.alroza.airwater.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alroza.xinfeng.R;
import com.alroza.xinfeng.model.Device;
import com.alroza.xinfeng.ui.chart.CustomLineChart;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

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
public class HumidityChartTest {
    /**
     * Kept so that tearDown can disconnect the simulated device.
     */
    private AirWaterDevice airWater;

    @Before
    public void setUp() throws Exception {
        BackendServer backend = Hosts.backend();
        Hosts.signIn("13900008032");
        // At a place of its own, where no other test's device reports the outdoor air.
        Device place = Hosts.device(8032, "书房加湿器");
        place.setProvince("西藏自治区");
        place.setCity("拉萨市");
        Hosts.bindAirWater(place);
        airWater = new AirWaterDevice(8032, backend.deviceKey(8032));
        airWater.set("gooseOnline", 1);
        airWater.postTo(backend);
        airWater.connect();
        // Off at 40 % an hour ago, then on with the wind at 16: 40 + 16 / 4 = 44 %, below the 45 % it holds to.
        airWater.setClock(System.currentTimeMillis() / 1000 - 3600);
        airWater.report();
        // The clock returns to now before the second report.
        airWater.setClock(System.currentTimeMillis() / 1000);
        airWater.set("power", 1);
        airWater.set("cadr", 16);
        airWater.report();
    }

    @After
    public void tearDown() {
        airWater.disconnect();
    }

    /**
     * Null until the screen has added the chart to its container, so the await below can poll it.
     */
    private static CustomLineChart chart(Activity screen) {
        FrameLayout container = screen.findViewById(R.id.chart_container);
        return container.getChildCount() == 0 ? null : (CustomLineChart) container.getChildAt(0);
    }

    @Test
    public void theHumidityChartShowsWhatTheAirWaterReported() throws Exception {
        AtomicReference<Device> device = new AtomicReference<>();
        // Loads the Device through the app's own API, so the screen receives it in the form the
        // dashboard would pass.
        new DeviceApi().getDevicesByIds("3.1.3", 8032).subscribe(device::set);
        Hosts.await(() -> device.get() != null);

        // As the dashboard's humidity item opens it.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // A bare Activity only starts the screen; getNextStartedActivity returns the exact intent
        // that start built, and the screen under test is built from it.
        AwReportActivity.start(host, device.get(), 17);
        AwReportActivity screen = Robolectric.buildActivity(AwReportActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        // Waits for both the chart view and its data, which arrive only after the screen's request
        // is answered.
        Hosts.await(() -> chart(screen) != null && chart(screen).getData() != null);

        // The current humidity comes from the latest report, 44 %.
        assertEquals("44%", ((TextView) screen.findViewById(R.id.temperature_tv)).getText().toString());
        // With no outdoor reading its header shows no water held.
        String header = ((TextView) screen.findViewById(R.id.humidity_desc_tv)).getText().toString();
        assertTrue(header, header.endsWith("  含水量 0g/m³"));
        // The indoor line (after the outdoor one, which has no weather here) plots the water held:
        // 21.7 g/m³ at 24 ℃ times the relative humidity.
        ILineDataSet indoor = chart(screen).getData().getDataSetByIndex(1);
        // One entry per report: 21.7 × 0.40 = 8.68 and 21.7 × 0.44 = 9.548 g/m³, each checked to
        // within 0.01.
        assertEquals(2, indoor.getEntryCount());
        assertEquals(21.7f * 0.40f, indoor.getEntryForIndex(0).getY(), 0.01f);
        assertEquals(21.7f * 0.44f, indoor.getEntryForIndex(1).getY(), 0.01f);
    }
}
