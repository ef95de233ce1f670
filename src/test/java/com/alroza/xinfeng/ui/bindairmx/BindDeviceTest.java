/*
 * Covers the main screen's device picker and the naming screen's empty-name check. The picker test
 * binds two devices to a signed-in account and waits for the toolbar to name one of them. It then
 * switches to the other through the list, and uses the list's extra last row to start binding a
 * new device.
 */
package com.alroza.xinfeng.ui.bindairmx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alroza.xinfeng.MainActivityNew;
import com.alroza.xinfeng.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.Hosts;

@RunWith(RobolectricTestRunner.class)
public class BindDeviceTest {

    @Before
    public void setUp() throws Exception {
        Hosts.backend();
    }

    private static RecyclerView deviceList(MainActivityNew main) {
        RecyclerView list = main.findViewById(R.id.deviceListContainer);
        // Robolectric lays out nothing by itself, so the list is measured and laid out at a fixed
        // 480×800; without it findViewHolderForAdapterPosition returns null for every row.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list;
    }

    @Test
    public void theDeviceListSwitchesDevicesAndLeadsToAddingOne() throws Exception {
        Hosts.signIn("13900006666");
        Hosts.bindPro(4001, "客厅新风");
        Hosts.bindAirWater(4002, "卧室加湿器");
        MainActivityNew main = Robolectric.buildActivity(MainActivityNew.class).setup().get();
        TextView name = main.findViewById(R.id.mainToolbarDeviceName);
        Hosts.await(() -> name.getText().length() > 0 && !name.getText().toString().equals(main.getString(R.string.main_no_device)));
        String first = name.getText().toString();

        name.performClick();
        RecyclerView list = deviceList(main);
        // Two bound devices plus one extra row at position 2, the one that starts
        // BindDeviceActivity.
        assertEquals(3, list.getAdapter().getItemCount());
        // each row spans the list's width
        assertEquals(480, list.findViewHolderForAdapterPosition(0).itemView.getWidth());
        // Which device the toolbar names first is not fixed, so the target is whichever of the two
        // it does not name now; only positions 0 and 1 are scanned because 2 is the add row.
        String other = first.equals("客厅新风") ? "卧室加湿器" : "客厅新风";
        for (int i = 0; i < 2; i++) {
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            if (other.equals(((TextView) row.findViewById(R.id.name)).getText().toString())) {
                row.performClick();
            }
        }
        assertEquals(other, name.getText().toString());

        // SystemClock.sleep advances Robolectric's clock, so the second tap on the name comes 600
        // ms after the first on the clock the app reads.
        android.os.SystemClock.sleep(600);
        name.performClick();
        deviceList(main).findViewHolderForAdapterPosition(2).itemView.performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(BindDeviceActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void anEmptyDeviceNameIsRefusedWithTheAppsMessage() {
        InputEagleNameActivity naming = Robolectric.buildActivity(InputEagleNameActivity.class,
                new Intent().putExtra("bundle_key_device_id", 4003L).putExtra("bundle_key_device_type", 2))
                .setup().get();
        ((EditText) naming.findViewById(R.id.bind_eagle_name_edit)).setText("  ");
        // The name is two spaces: it counts as empty, the app's message appears as a toast, and
        // the screen does not finish.
        naming.findViewById(R.id.actionNext).performClick();
        assertEquals(naming.getString(R.string.msg_input_device_name), ShadowToast.getTextOfLatestToast());
        assertFalse(naming.isFinishing());
    }
}
