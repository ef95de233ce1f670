package com.alroza.fan.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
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
    public void theIndoorTemperatureChartShowsTheFansReports() throws Exception {
        MainActivityNew main = Robolectric.buildActivity(MainActivityNew.class).setup().get();
        Hosts.await(() -> main.findViewById(R.id.fanControlPower) != null && main.findViewById(R.id.fanControlPower).isEnabled());
        ControlSwitcherButton power = main.findViewById(R.id.fanControlPower);
        Hosts.tap(power);
        Hosts.await(() -> fan.get("power") == 1 && power.isOpen() && !power.isPending());

        Hosts.tap(main.findViewById(R.id.itemFanT));
        FanReportActivity chartScreen = Robolectric.buildActivity(FanReportActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        ViewGroup container = chartScreen.findViewById(R.id.chart_container);
        Hosts.await(() -> container.getChildCount() == 1
                && ((CustomLineChart) container.getChildAt(0)).getLineData() != null);
        assertEquals("20", ((TextView) chartScreen.findViewById(R.id.indoor_temp_value)).getText().toString());

        LineDataSet indoor = (LineDataSet) ((CustomLineChart) container.getChildAt(0)).getLineData().getDataSetByIndex(1);
        assertTrue(indoor.getEntryCount() >= 2);
        for (int i = 0; i < indoor.getEntryCount(); i++) {
            assertEquals(20f, indoor.getEntryForIndex(i).getY(), 0f);
        }
    }
}
