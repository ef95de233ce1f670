package com.alroza.fan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alroza.xinfeng.R;
import com.alroza.xinfeng.model.BindDevice;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import app.api2.DeviceApi;
import stubs.BackendServer;
import stubs.FanDevice;
import stubs.Hosts;

@RunWith(RobolectricTestRunner.class)
public class FanDeviceInfoTest {
    private FanDevice fan;

    @After
    public void tearDown() {
        fan.disconnect();
    }

    /** The fan in the user's device list, as the app loads it, or null. */
    private static BindDevice listed(long uid, long id) throws InterruptedException {
        AtomicReference<List<BindDevice>> devices = new AtomicReference<>();
        new DeviceApi().getBindDevices(uid).subscribe(devices::set);
        Hosts.await(() -> devices.get() != null);
        return devices.get().stream().filter(d -> d.getId() == id).findFirst().orElse(null);
    }

    @Test
    public void theDeviceInfoShowsTheOwnersFanAndDeletesIt() throws Exception {
        BackendServer backend = Hosts.backend();
        long uid = Hosts.signIn("13900009040");
        fan = Hosts.runFan(9040, "卧室暖风机", false);

        // No screen of the app opens it: started with the device as the app lists it.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FanDeviceInfoActivity.class)
                .putExtra("bundle_key_device_info", listed(uid, 9040));
        FanDeviceInfoActivity info = Robolectric.buildActivity(FanDeviceInfoActivity.class, intent).setup().get();
        TextView status = (TextView) ((ViewGroup) info.findViewById(R.id.item_status)).getChildAt(2);
        assertEquals(info.getString(R.string.item_text_status_forbidden), status.getText().toString());

        Hosts.tap(info.findViewById(R.id.tv_delete_device));
        Hosts.tap(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm));
        Hosts.await(info::isFinishing);
        assertNull(backend.device(9040));
        assertNull(listed(uid, 9040));
    }
}
