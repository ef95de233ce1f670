package com.alroza.xinfeng.ui.chart;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alroza.xinfeng.MainActivityNew;
import com.alroza.xinfeng.R;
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
import java.util.LinkedHashSet;
import java.util.List;

import stubs.Hosts;
import stubs.ProDevice;

@RunWith(RobolectricTestRunner.class)
public class ProReportTest {
    private ProDevice pro;

    @Before
    public void setUp() throws Exception {
        Hosts.backend();
        Hosts.signIn("13900072601");
        pro = Hosts.runPro(7261, "客厅新风");
    }

    @After
    public void tearDown() {
        pro.disconnect();
    }

    private static String text(ViewGroup item, int child) {
        return item == null ? null : ((TextView) item.getChildAt(child)).getText().toString();
    }

    /** The indoor series' values: the last data set (the outdoor one comes first). */
    private static List<Float> indoor(EagleReportActivity report) {
        List<Float> values = new ArrayList<>();
        LineData data = report.lineChart == null ? null : report.lineChart.getLineData();
        if (data != null) {
            ILineDataSet set = data.getDataSetByIndex(data.getDataSetCount() - 1);
            for (int i = 0; i < set.getEntryCount(); i++) {
                values.add(set.getEntryForIndex(i).getY());
            }
        }
        return values;
    }

    @Test
    public void thePm25ChartShowsTheProsReadings() throws Exception {
        // Off (setUp's report) it reads the outside air, 75; running at 20 and 80 % it filters it to 53 and 28.
        pro.set("power", 1);
        pro.set("cadr", 20);
        pro.reportMonitor();
        pro.set("cadr", 80);
        pro.reportMonitor();

        MainActivityNew main = Robolectric.buildActivity(MainActivityNew.class).setup().get();
        Hosts.await(() -> "28".equals(text(main.findViewById(R.id.eaglePm25Item), 1)));
        Hosts.tap(main.findViewById(R.id.eaglePm25Item));

        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(EagleReportActivity.class.getName(), intent.getComponent().getClassName());
        EagleReportActivity report = Robolectric.buildActivity(EagleReportActivity.class, intent).setup().get();
        Hosts.await(() -> !indoor(report).isEmpty()
                && "28".equals(((TextView) report.findViewById(R.id.chart_report_main_value)).getText().toString()));
        // Each reading once, in the order posted (the app's instant push repeats the current one).
        assertEquals(Arrays.asList(75f, 53f, 28f), new ArrayList<>(new LinkedHashSet<>(indoor(report))));
    }
}
