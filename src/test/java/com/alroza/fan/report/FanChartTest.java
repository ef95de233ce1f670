/*
 * Checks that the fan's indoor temperature chart groups the fan's reports into one point per hour.
 * The test backdates a report two hours with the fan off and another one hour with it on, then
 * reports once more at the current time. It opens the chart from the dashboard's temperature item
 * and reads the chart's second data set.
 */
package com.alroza.fan.report;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.widget.TextView;

import com.alroza.xinfeng.MainActivityNew;
import com.alroza.xinfeng.R;
import com.alroza.xinfeng.ui.chart.CustomLineChart;
import com.alroza.xinfeng.ui.layout.ControlSwitcherButton;
import com.github.mikephil.charting.data.LineDataSet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.FanDevice;
import stubs.Hosts;

@RunWith(RobolectricTestRunner.class)
public class FanChartTest {
    private FanDevice fan;

    @Before
    public void setUp() throws Exception {
        Hosts.backend();
        Hosts.signIn("13900009005");
        fan = Hosts.runFan(9005, "卧室暖风机", false);
    }

    @After
    public void tearDown() {
        fan.disconnect();
    }

    @Test
    public void theIndoorTemperatureChartShowsTheFansReportsByHour() throws Exception {
        // Two hours ago it stood off, the room at 20 ℃; since an hour ago it heats, at the 21 ℃ it aims at.
        long now = System.currentTimeMillis() / 1000;
        fan.setClock(now - 7200);
        fan.report();
        // power is set after the first report, so only the two later reports carry it as on.
        fan.set("power", 1);
        fan.setClock(now - 3600);
        fan.report();
        fan.setClock(now);
        fan.report();
        MainActivityNew main = Robolectric.buildActivity(MainActivityNew.class).setup().get();
        // Waiting for the power button to show on means the latest report has reached the app
        // before the chart opens.
        Hosts.await(() -> main.findViewById(R.id.fanControlPower) != null
                && ((ControlSwitcherButton) main.findViewById(R.id.fanControlPower)).isOpen());

        Hosts.tap(main.findViewById(R.id.itemFanT));
        FanReportActivity chartScreen = Robolectric.buildActivity(FanReportActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        ViewGroup container = chartScreen.findViewById(R.id.chart_container);
        // The chart view is added to the container and filled only after loading, so both steps
        // are awaited.
        Hosts.await(() -> container.getChildCount() == 1
                && ((CustomLineChart) container.getChildAt(0)).getLineData() != null);
        // The screen's value, 21, is the latest report's room temperature.
        assertEquals("21", ((TextView) chartScreen.findViewById(R.id.indoor_temp_value)).getText().toString());

        // One point an hour (this hour's averages the setUp's report, off, with those since).
        LineDataSet indoor = (LineDataSet) ((CustomLineChart) container.getChildAt(0)).getLineData().getDataSetByIndex(1);
        // Three entries come from the three hours: two hours ago, one hour ago, and now.
        assertEquals(3, indoor.getEntryCount());
        assertEquals(20f, indoor.getEntryForIndex(0).getY(), 0f);
        // Entry 0 is the hour the fan was off, at 20, and entry 1 the heating hour, at 21. The
        // third entry mixes reports and is not checked.
        assertEquals(21f, indoor.getEntryForIndex(1).getY(), 0f);
    }
}
