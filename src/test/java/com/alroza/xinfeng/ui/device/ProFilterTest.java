/*
 * Checks the filter screen of a running Pro. setUp starts a stub Pro that reports its status,
 * filters() opens the screen the way a user would, and life reads one card's percentage text. Each
 * card shows what is left, 100 minus the used percentage the device reports, so values must be set
 * and reported before the screen opens. tearDown disconnects the Pro so its connection does not
 * outlive the test.
 */
package com.alroza.xinfeng.ui.device;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alroza.xinfeng.MainActivityNew;
import com.alroza.xinfeng.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.Hosts;
import stubs.ProDevice;

@RunWith(RobolectricTestRunner.class)
public class ProFilterTest {
    /**
     * The stub device, kept so tests can change its values and tearDown can disconnect it.
     */
    private ProDevice pro;

    @Before
    public void setUp() throws Exception {
        Hosts.backend();
        Hosts.signIn("13900072501");
        pro = Hosts.runPro(7251, "卧室新风");
    }

    @After
    public void tearDown() {
        pro.disconnect();
    }

    /**
     * Text of the progress label inside one filter card, such as "60%".
     */
    private static String life(Activity activity, int cardId) {
        return ((TextView) activity.findViewById(cardId).findViewById(R.id.progress_text_filter)).getText().toString();
    }

    /** The filter screen, opened from the Pro's dashboard. */
    private static DeviceFilterElementActivity filters() throws Exception {
        MainActivityNew main = Robolectric.buildActivity(MainActivityNew.class).setup().get();
        // The dashboard appears only after the device list loads, and the PM2.5 tile reading 75
        // shows the Pro's status has arrived; only then is the filter tile tapped.
        Hosts.await(() -> main.findViewById(R.id.eaglePm25Item) != null
                && "75".equals(((TextView) ((ViewGroup) main.findViewById(R.id.eaglePm25Item)).getChildAt(1)).getText().toString()));
        Hosts.tap(main.findViewById(R.id.eagleFilterItem));

        // The tap only records an intent; the screen is built from it after its target class is
        // checked.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(DeviceFilterElementActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(DeviceFilterElementActivity.class, intent).setup().get();
    }

    @Test
    public void aNewProsFiltersShowFull() throws Exception {
        DeviceFilterElementActivity filters = filters();
        // A new Pro has used none of any filter, so all three cards read 100%.
        Hosts.await(() -> "100%".equals(life(filters, R.id.view_device_filter_1)));
        assertEquals("100%", life(filters, R.id.view_device_filter_2));
        assertEquals("100%", life(filters, R.id.view_device_filter_3));
    }

    @Test
    public void theFilterScreenShowsWhatIsLeftOfTheProsFilters() throws Exception {
        // Used percentages per filter: card 1 is g4, card 2 carbon, card 3 hepa. For example, 40
        // used of g4 leaves 100 - 40 = 60%.
        pro.set("g4Percent", 40);
        pro.set("carbonPercent", 70);
        pro.set("hepaPercent", 88);
        // Pushes the new values before the screen opens, so its first load reads them.
        pro.reportStatus();

        DeviceFilterElementActivity filters = filters();
        Hosts.await(() -> "60%".equals(life(filters, R.id.view_device_filter_1)));
        assertEquals("30%", life(filters, R.id.view_device_filter_2));
        assertEquals("12%", life(filters, R.id.view_device_filter_3));
        // With 12% left, the third card's status line asks for replacement.
        assertEquals("请及时更换", ((TextView) filters.findViewById(R.id.view_device_filter_3)
                .findViewById(R.id.tv_filter_status)).getText().toString());
    }
}
