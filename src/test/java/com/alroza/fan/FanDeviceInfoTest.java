/*
 * Opens the fan's device-info screen directly, passing the device as the user's list holds it, and
 * checks the status row. It then deletes the device through the confirmation dialog. Afterwards
 * the device must be gone from the backend and from the user's list. tearDown disconnects the fan.
 */
package com.alroza.fan;

import static org.junit.Assert.assertEquals;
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


    @Test
    public void theDeviceInfoShowsTheOwnersFanAndDeletesIt() throws Exception {
        BackendServer backend = Hosts.backend();
        // The user id from signIn is kept so the device can be looked up in that user's list, both
        // to start the screen and after the delete.
        long uid = Hosts.signIn("13900009040");
        fan = Hosts.runFan(9040, "卧室暖风机", false);

        // No screen of the app opens it: started with the device as the app lists it.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FanDeviceInfoActivity.class)
                .putExtra("bundle_key_device_info", Hosts.listed(uid, 9040));
        FanDeviceInfoActivity info = Robolectric.buildActivity(FanDeviceInfoActivity.class, intent).setup().get();
        // Child 2 of the status row holds its text.
        TextView status = (TextView) ((ViewGroup) info.findViewById(R.id.item_status)).getChildAt(2);
        assertEquals(info.getString(R.string.item_text_status_normal), status.getText().toString());

        Hosts.tap(info.findViewById(R.id.tv_delete_device));
        // The delete button only opens a dialog, and the confirm button in that dialog is what
        // deletes the device. The test then waits for the screen to finish before checking both
        // stores.
        Hosts.tap(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm));
        Hosts.await(info::isFinishing);
        assertNull(backend.device(9040));
        assertNull(Hosts.listed(uid, 9040));
    }
}
