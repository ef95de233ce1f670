package com.alroza.xinfeng.ui.chart;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alroza.xinfeng.MainActivityNew;
import com.alroza.xinfeng.R;
import com.alroza.xinfeng.model.Device;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.BackendServer;
import stubs.Hosts;
import stubs.ProDevice;

@RunWith(RobolectricTestRunner.class)
public class ProReportTest {
    private ProDevice pro;
    /** Another user's Pro at the same place, whose outdoor readings the forecast host averages in. */
    private ProDevice neighbour;

    @Before
    public void setUp() throws Exception {
        BackendServer backend = Hosts.backend();
        // Both at a place of their own, where no other test's Pro reports the outdoor air.
        Hosts.signIn("13900072602");
        // The neighbour's user signs in first; the later sign-in leaves 13900072601 as the account
        // the screens open with.
        Hosts.bindPro(place(7262, "邻居新风"));
        // Built from the key the backend issued on binding, then posted to the backend and
        // connected so that its reports reach it.
        neighbour = new ProDevice(7262, backend.deviceKey(7262));
        neighbour.postTo(backend);
        neighbour.connect();
        Hosts.signIn("13900072601");
        pro = Hosts.runPro(place(7261, "客厅新风"));
    }

    private static Device place(long id, String name) {
        Device device = Hosts.device(id, name);
        // Same province and city for both Pros, so the neighbour's outdoor readings count for the
        // tested Pro's place.
        device.setProvince("青海省");
        device.setCity("西宁市");
        return device;
    }

    @After
    public void tearDown() {
        pro.disconnect();
        neighbour.disconnect();
    }

    private static String text(ViewGroup item, int child) {
        // Null while the item is not on screen yet, so polling before the dashboard loads reads
        // null instead of throwing.
        return item == null ? null : ((TextView) item.getChildAt(child)).getText().toString();
    }

    /** A series' values: the outdoor one (0) or the indoor one (1). */
    private static List<Float> series(EagleReportActivity report, int index) {
        List<Float> values = new ArrayList<>();
        LineData data = report.lineChart == null ? null : report.lineChart.getLineData();
        // Anything but exactly two sets yields an empty list, so waiting on a size also waits
        // until both series are loaded.
        if (data != null && data.getDataSetCount() == 2) {
            ILineDataSet set = data.getDataSetByIndex(index);
            for (int i = 0; i < set.getEntryCount(); i++) {
                values.add(set.getEntryForIndex(i).getY());
            }
        }
        return values;
    }

    @Test
    public void thePm25ChartByHourShowsTheProsReadingsAndTheForecastHostsOutdoorAir() throws Exception {
        // Two hours ago off, reading the outside air, 75; an hour ago running at 20 %, filtering it to 53;
        // now at 80 %, 28. The neighbour read 125 outside in both hours: the forecast host answers 100.
        long now = System.currentTimeMillis() / 1000;
        neighbour.set("opm25", 125);
        for (int hoursAgo = 2; hoursAgo >= 1; hoursAgo--) {
            // Clocks are set back 7200 then 3600 seconds, so each pair of reports is stamped two
            // hours and then one hour ago.
            pro.setClock(now - hoursAgo * 3600L);
            neighbour.setClock(now - hoursAgo * 3600L);
            pro.reportMonitor();
            neighbour.reportMonitor();
            // The settings come after each report: the report two hours ago is taken with the Pro
            // off, and the one an hour ago at cadr 20.
            pro.set("power", 1);
            pro.set("cadr", 20);
        }
        // Only the tested Pro reports now; the neighbour's clock stays an hour back and it sends
        // nothing for this hour.
        pro.setClock(now);
        pro.set("cadr", 80);
        pro.reportMonitor();

        MainActivityNew main = Robolectric.buildActivity(MainActivityNew.class).setup().get();
        // The dashboard showing 28 confirms the current report arrived before the report screen is
        // opened.
        Hosts.await(() -> "28".equals(text(main.findViewById(R.id.eaglePm25Item), 1)));
        Hosts.tap(main.findViewById(R.id.eaglePm25Item));

        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(EagleReportActivity.class.getName(), intent.getComponent().getClassName());
        EagleReportActivity report = Robolectric.buildActivity(EagleReportActivity.class, intent).setup().get();
        // One point an hour: this hour's averages the setUp's reading (off, 75) with those at 80 %.
        Hosts.await(() -> series(report, 1).size() == 3);
        assertEquals(Arrays.asList(75f, 53f), series(report, 1).subList(0, 2));
        // Outdoor is 100 for each hour the neighbour reported; the last point, with no neighbour
        // report this hour, is expected to be 75.
        assertEquals(Arrays.asList(100f, 100f, 75f), series(report, 0));
    }
}
