package com.alroza.fan.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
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
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import stubs.BackendServer;
import stubs.FanDevice;
import stubs.Hosts;

@RunWith(RobolectricTestRunner.class)
public class FanChartTest {
    private FanDevice fan;

    @Before
    public void setUp() throws Exception {
        BackendServer backend = Hosts.backend();
        Hosts.signIn("13900009005");
        Hosts.bindFan(9005, "卧室暖风机");
        fan = new FanDevice(9005, backend.deviceKey(9005), false);
        fan.postTo(backend);
        fan.connect();
        fan.report();
        Hosts.connectMqtt();
    }

    @After
    public void tearDown() {
        fan.disconnect();
    }

    /** Taps as a user does, not within the app's half-second click throttle of the last tap. */
    private static void tap(View view) {
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        view.performClick();
    }

    @Test
    public void theIndoorTemperatureChartShowsTheFansReports() throws Exception {
        MainActivityNew main = Robolectric.buildActivity(MainActivityNew.class).setup().get();
        Hosts.await(() -> main.findViewById(R.id.fanControlPower) != null && main.findViewById(R.id.fanControlPower).isEnabled());
        ControlSwitcherButton power = main.findViewById(R.id.fanControlPower);
        tap(power);
        Hosts.await(() -> fan.get("power") == 1 && power.isOpen() && !power.isPending());

        tap(main.findViewById(R.id.itemFanT));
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
