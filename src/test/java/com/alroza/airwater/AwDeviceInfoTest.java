/*
 * Checks the device info screen end to end against the stub backend and a simulated AirWater. It
 * signs in, starts the device, marks its thermo-hygrometer paired, opens the screen with the
 * device as listed for that user and waits for the status and Bluetooth rows. It then unbinds
 * through the confirm dialog. Success means the screen finishes and the device is gone from both
 * the backend and the user's list.
 */
package com.alroza.airwater;

import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alroza.xinfeng.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;


import stubs.AirWaterDevice;
import stubs.BackendServer;
import stubs.Hosts;

@RunWith(RobolectricTestRunner.class)
public class AwDeviceInfoTest {
    /**
     * A field so that tearDown can disconnect the device started in the test.
     */
    private AirWaterDevice airWater;

    @After
    public void tearDown() {
        airWater.disconnect();
    }

    /**
     * Each state row is a ViewGroup whose third child, at index 2, is the TextView that holds the
     * value.
     */
    private static String state(AwDeviceInfoActivity info, int id) {
        return ((TextView) ((ViewGroup) info.findViewById(id)).getChildAt(2)).getText().toString();
    }


    @Test
    public void theDeviceInfoShowsTheOwnersAirWaterAndItsThermometerAndUnbindsIt() throws Exception {
        BackendServer backend = Hosts.backend();
        long uid = Hosts.signIn("13900008040");
        airWater = Hosts.runAirWater(8040, "客厅加湿器");
        // Its thermo-hygrometer is paired.
        airWater.set("gooseOnline", 1);
        airWater.report();

        // No screen of the app opens it: started with the device as the app lists it.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AwDeviceInfoActivity.class)
                .putExtra("bundle_key_device_info", Hosts.listed(uid, 8040));
        AwDeviceInfoActivity info = Robolectric.buildActivity(AwDeviceInfoActivity.class, intent).setup().get();
        Hosts.await(() -> info.getString(R.string.mine_device_owner).equals(state(info, R.id.cil_device_state_status))
                && "蓝牙信号".equals(state(info, R.id.cil_device_state_bluetooth)));

        Hosts.tap(info.findViewById(R.id.btn_device_unbind));
        Hosts.tap(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm));
        // Waits for the screen to finish before checking that neither the backend nor the user's
        // list still holds the device.
        Hosts.await(info::isFinishing);
        assertNull(backend.device(8040));
        assertNull(Hosts.listed(uid, 8040));
    }
}
