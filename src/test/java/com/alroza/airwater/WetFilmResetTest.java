/*
 * Checks the wet film reset. An AirWater that reports 15 % wet film life shows that value with a
 * replace warning, a confirmed reset sets the device's own value to 100, and the screen opened
 * again shows 100 % with no warning. setUp binds the device, starts a simulated AirWater with the
 * backend's device key, reports once and waits for the app's MQTT client to connect before any
 * screen opens.
 */
package com.alroza.airwater;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import com.alroza.xinfeng.R;
import com.alroza.xinfeng.model.Device;
import com.alroza.xinfeng.mqtt.airwater.MqttAwManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicReference;

import app.api2.DeviceApi;
import stubs.AirWaterDevice;
import stubs.BackendServer;
import stubs.Hosts;

@RunWith(RobolectricTestRunner.class)
public class WetFilmResetTest {
    /**
     * Kept so that tearDown can disconnect the simulated device.
     */
    private AirWaterDevice airWater;

    @Before
    public void setUp() throws Exception {
        BackendServer backend = Hosts.backend();
        Hosts.signIn("13900008030");
        Hosts.bindAirWater(8030, "卧室加湿器");
        // The simulated device uses the key the backend holds for this device id.
        airWater = new AirWaterDevice(8030, backend.deviceKey(8030));
        // Set before the first report, so the screen's first reading is 15 %.
        airWater.set("wetFilm", 15);
        airWater.postTo(backend);
        airWater.connect();
        airWater.report();
        Hosts.connectMqtt();
        // Waits until the app's MQTT manager reports connected, so the screen opens with the link
        // up.
        Hosts.await(() -> MqttAwManager.getInstance().isConnected());
    }

    @After
    public void tearDown() {
        airWater.disconnect();
    }

    /** The wet film screen as the dashboard's item opens it, for the device the app loaded. */
    private static AwFilterElementActivity openWetFilm(Device device) throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AwFilterElementActivity.class);
        intent.putExtra("bundle_key_device_info", device);
        AwFilterElementActivity screen = Robolectric.buildActivity(AwFilterElementActivity.class, intent).setup().get();
        // Waits only for some text to appear; callers then assert or await the exact value.
        Hosts.await(() -> !((TextView) screen.findViewById(R.id.filterResidualTv)).getText().toString().isEmpty());
        return screen;
    }

    @Test
    public void theWetFilmIsResetOnTheAirWaterAndItsNewLifeShows() throws Exception {
        // The AtomicReference lets the subscriber's callback hand the Device to the await that
        // polls for it.
        AtomicReference<Device> loaded = new AtomicReference<>();
        // Loads the device through the API the app itself uses, so the screen receives a Device in
        // the form the app would have it.
        new DeviceApi().getDevicesByIds("3.1.3", 8030).subscribe(loaded::set);
        Hosts.await(() -> loaded.get() != null);

        AwFilterElementActivity screen = openWetFilm(loaded.get());
        assertEquals("15%", ((TextView) screen.findViewById(R.id.filterResidualTv)).getText().toString());
        assertEquals("请及时更换", ((TextView) screen.findViewById(R.id.stateText)).getText().toString());

        screen.findViewById(R.id.awFilterReset).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_accept).performClick();
        // The reset counts only once the simulated device's own wetFilm field reads 100, not just
        // when the dialog closes.
        Hosts.await(() -> airWater.get("wetFilm") == 100);
        assertEquals("重置成功", ShadowToast.getTextOfLatestToast());

        // Reuses the Device loaded before the reset; awaiting the exact 100 % gives the new
        // screen's own load time to settle.
        AwFilterElementActivity again = openWetFilm(loaded.get());
        Hosts.await(() -> "100%".equals(((TextView) again.findViewById(R.id.filterResidualTv)).getText().toString()));
        // At full life the state line is empty rather than showing a message.
        assertEquals("", ((TextView) again.findViewById(R.id.stateText)).getText().toString());
    }
}
