package com.alroza.xinfeng.ui.bindairmx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alroza.xinfeng.MainActivityNew;
import com.alroza.xinfeng.R;
import com.alroza.xinfeng.UserManager;
import com.alroza.fan.FanDeviceInfoActivity;
import com.alroza.fan.InputFanInfoActivity;
import com.alroza.xinfeng.ble.AirmxProProfile;
import com.alroza.xinfeng.ui.setting.EagleSettingActivity;
import com.alroza.xinfeng.util.LocationDateUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import stubs.BackendServer;
import stubs.BleDeviceStandIn;
import stubs.Hosts;
import stubs.HotspotDeviceStandIn;
import stubs.ProDevice;

@RunWith(RobolectricTestRunner.class)
public class BindFlowTest {
    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        backend = Hosts.backend();
        Hosts.signIn("13900007777");
        // Location is reported on with GPS enabled through Robolectric's shadow, so the binding
        // screens see what a phone with location turned on would show.
        LocationManager location = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(location).setLocationEnabled(true);
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // the user allows what the binding screens ask for
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_ADVERTISE);
    }

    private static Intent awaitStarted(ShadowActivity activity) throws InterruptedException {
        // peekNextStartedActivity leaves the intent queued while polling; getNextStartedActivity
        // then takes it off, so the following call sees only later starts.
        Hosts.await(() -> activity.peekNextStartedActivity() != null);
        return activity.getNextStartedActivity();
    }

    /** Answers the Wi-Fi request the binding screen made, through the app's own Wi-Fi screen. */
    private static void answerWifi(Activity binding, String password) throws InterruptedException {
        Intent request = awaitStarted(shadowOf(binding));
        assertEquals(InputWifiSsidActivity.class.getName(), request.getComponent().getClassName());
        // Robolectric does not start the requested activity, so the Wi-Fi screen is built from the
        // very intent the binding screen sent, keeping its extras.
        InputWifiSsidActivity wifi = Robolectric.buildActivity(InputWifiSsidActivity.class, request).setup().get();
        ((EditText) wifi.findViewById(R.id.input_wifi_name_edit)).setText("HomeNet");
        ((EditText) wifi.findViewById(R.id.input_wifi_password_edit)).setText(password);
        wifi.findViewById(R.id.input_wifi_password_done).performClick();
        // The Wi-Fi screen's result code and intent are handed back as the binding screen's
        // activity result, which is what lets the binding screen go on.
        shadowOf(binding).receiveResult(request, shadowOf(wifi).getResultCode(), shadowOf(wifi).getResultIntent());
    }

    private static Intent name(Intent naming, String name) throws InterruptedException {
        InputEagleNameActivity activity = Robolectric.buildActivity(InputEagleNameActivity.class, naming).setup().get();
        ((EditText) activity.findViewById(R.id.bind_eagle_name_edit)).setText(name);
        activity.findViewById(R.id.actionNext).performClick();
        // The intent the naming screen starts next is returned for the caller to build, whichever
        // info screen it names for the device type.
        return awaitStarted(shadowOf(activity));
    }

    private BindDeviceActivity startAirWaterBinding(BleDeviceStandIn device) throws InterruptedException {
        // Bind type 0 is the plain first-binding path, with no Wi-Fi reset step.
        return startAirWaterBinding(device, 0);
    }

    private BindDeviceActivity startAirWaterBinding(BleDeviceStandIn device, int bindType) throws InterruptedException {
        device.install();
        BindDeviceActivity binding = Robolectric.buildActivity(BindDeviceActivity.class,
                new Intent().putExtra("bundle_key_bind_type", bindType)).setup().get();
        // With bind type 1 the screen first offers a Wi-Fi reset action; the view is awaited
        // before the click because it may appear only after setup.
        if (bindType == 1) {
            Hosts.await(() -> binding.findViewById(R.id.bindAwConfigWifi) != null);
            binding.findViewById(R.id.bindAwConfigWifi).performClick();
        }
        Hosts.await(() -> {
            RecyclerView found = binding.findViewById(R.id.bindAwDeviceRv);
            return found != null && found.getAdapter().getItemCount() > 0;
        });
        RecyclerView list = binding.findViewById(R.id.bindAwDeviceRv);
        // Laid out at 480×800 so the first row has a view holder to click.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        return binding;
    }

    @Test
    public void anAirWaterIsBoundOverBluetoothNamedPlacedAndListed() throws Exception {
        BleDeviceStandIn device = new BleDeviceStandIn("AirWater A5", "AA:BB:CC:DD:EE:01", 5001, "secret-pass");
        BindDeviceActivity binding = startAirWaterBinding(device);
        answerWifi(binding, "secret-pass");
        Intent naming = awaitStarted(shadowOf(binding));
        assertEquals(5001, naming.getLongExtra("bundle_key_device_id", 0));
        assertEquals(UserManager.getInstance().getUid(), device.getUid());
        assertEquals("HomeNet", device.getSsid());

        Intent info = name(naming, "书房加湿器");
        InputAirWaterInfoActivity place = Robolectric.buildActivity(InputAirWaterInfoActivity.class, info).setup().get();
        // actionNext then deep_clean_action complete placement; once the screen finishes, the
        // backend is expected to hold a key for 5001.
        place.findViewById(R.id.actionNext).performClick();
        place.findViewById(R.id.deep_clean_action).performClick();

        Hosts.await(place::isFinishing);
        assertTrue(backend.deviceKey(5001) != null);

        // A fresh main screen is expected to pick up the new device and name it in the toolbar.
        MainActivityNew main = Robolectric.buildActivity(MainActivityNew.class).setup().get();
        TextView name = main.findViewById(R.id.mainToolbarDeviceName);
        Hosts.await(() -> "书房加湿器".equals(name.getText().toString()));
    }

    @Test
    public void aBoundDeviceTakesANewWifiAndTheSuccessScreenShows() throws Exception {
        BleDeviceStandIn device = new BleDeviceStandIn("AirWater A3", "AA:BB:CC:DD:EE:04", 5004, "new-pass");
        BindDeviceActivity binding = startAirWaterBinding(device, 1);
        answerWifi(binding, "new-pass");
        Intent next = awaitStarted(shadowOf(binding));
        assertEquals(SettingWifiSuccessActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("new-pass", device.getPassword());
    }

    @Test
    public void theProsSettingsOpenItsWifiResetAndTheProTakesTheNewWifi() throws Exception {
        Hosts.signIn("13900007778");
        // runPro starts a connected Pro for 5008 under the account signed in just above; the
        // finally block disconnects it even when an assertion fails.
        ProDevice pro = Hosts.runPro(5008, "客厅新风");
        try {
            BleDeviceStandIn device = new BleDeviceStandIn(new AirmxProProfile().getDeviceNames()[0], "AA:BB:CC:DD:EE:08", 5008, "pro-pass");
            device.install();
            MainActivityNew main = Robolectric.buildActivity(MainActivityNew.class).setup().get();
            Hosts.tap(Hosts.enabledControl(main, R.id.eagleControlSetting));
            EagleSettingActivity settings = Hosts.started(main, EagleSettingActivity.class);
            Hosts.tap(settings.findViewById(R.id.setting_item_setting_wifi));
            BindEagleRestHintActivity hint = Hosts.started(settings, BindEagleRestHintActivity.class);
            hint.findViewById(R.id.bindEagleBindDevice).performClick();
            // The Bluetooth binding screen is built from the intent the hint screen started, so it
            // arrives with whatever extras that path passed down.
            BindEagleActivity binding = Robolectric.buildActivity(BindEagleActivity.class, awaitStarted(shadowOf(hint))).setup().get();
            answerWifi(binding, "pro-pass");
            assertEquals(SettingWifiSuccessActivity.class.getName(), awaitStarted(shadowOf(binding)).getComponent().getClassName());
            assertEquals("pro-pass", device.getPassword());
        } finally {
            pro.disconnect();
        }
    }

    @Test
    public void aHotspotDeviceTakesTheWifiOverUdpAndIsNamedNext() throws Exception {
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        DhcpInfo dhcp = new DhcpInfo();
        // DhcpInfo keeps the address as an int whose lowest byte comes first: reading 0x7f, 0x00,
        // 0x00, 0x01 from the low end gives the address in the comment.
        dhcp.gateway = 0x0100007f; // the hotspot's gateway, the device, on this machine: 127.0.0.1
        shadowOf(wifi).setDhcpInfo(dhcp);
        // Built with the screen's own PORT_DEVICE and closed when the try block ends; the naming
        // intent below is expected to carry its id 5005.
        try (HotspotDeviceStandIn device = new HotspotDeviceStandIn(AwBindHotWifiActivity.PORT_DEVICE, 5005, 2)) {
            AwBindHotWifiActivity hotspot = Robolectric.buildActivity(AwBindHotWifiActivity.class).setup().get();
            hotspot.findViewById(R.id.actionNext).performClick();
            answerWifi(hotspot, "hot-pass");
            Intent naming = awaitStarted(shadowOf(hotspot));
            assertEquals(5005, naming.getLongExtra("bundle_key_device_id", 0));
            assertEquals("hot-pass", device.getPassword());
            assertEquals(UserManager.getInstance().getUid(), device.getUid());
        }
    }

    @Test
    public void aWrongWifiPasswordShowsTheFailureScreen() throws Exception {
        BleDeviceStandIn device = new BleDeviceStandIn("Fan_H6", "AA:BB:CC:DD:EE:02", 5002, "right-pass");
        BindDeviceActivity binding = startAirWaterBinding(device);
        answerWifi(binding, "wrong-pass");
        View error = binding.findViewById(R.id.bindAwErrorContainer);
        // The error group shows only after the failed attempt, so the test waits for it before
        // checking the other groups.
        Hosts.await(() -> error.getVisibility() == View.VISIBLE);
        // one group at a time: the error's texts show, the hidden groups' texts do not
        assertTrue(binding.findViewById(R.id.bindAwRetryConnect).isShown());
        // isShown also checks every ancestor, so a view inside a hidden group reads false even
        // when its own visibility is VISIBLE.
        assertFalse(binding.findViewById(R.id.bindAwRegisterMsg).isShown());
        assertFalse(binding.findViewById(R.id.bindAwConfigWifi).isShown());
        assertEquals("激活失败", ((TextView) binding.findViewById(R.id.bindAwErrorTitle)).getText().toString());
        assertEquals("wrong-pass", device.getPassword());
    }

    @Test
    public void aC6BoundOverBluetoothGetsItsDashboardAndItsInfoShowsItsMacAndSerial() throws Exception {
        BleDeviceStandIn device = new BleDeviceStandIn("Fan_C6", "AA:BB:CC:DD:EE:07", 5007, "fan-pass");
        BindDeviceActivity binding = startAirWaterBinding(device);
        answerWifi(binding, "fan-pass");
        Intent info = name(awaitStarted(shadowOf(binding)), "客厅循环扇");
        InputFanInfoActivity place = Robolectric.buildActivity(InputFanInfoActivity.class, info).setup().get();
        place.findViewById(R.id.actionNext).performClick();
        Hosts.await(place::isFinishing);

        MainActivityNew main = Robolectric.buildActivity(MainActivityNew.class).setup().get();
        // The C6's power control appearing on the main screen shows that the fan dashboard was
        // chosen for the new device.
        Hosts.await(() -> main.findViewById(R.id.fanC6ControlPower) != null);

        // The info screen is opened directly with the device entry as listed for this user, so its
        // rows reflect the bound record.
        Intent toInfo = new Intent(RuntimeEnvironment.getApplication(), FanDeviceInfoActivity.class)
                .putExtra("bundle_key_device_info", Hosts.listed(UserManager.getInstance().getUid(), 5007));
        FanDeviceInfoActivity fanInfo = Robolectric.buildActivity(FanDeviceInfoActivity.class, toInfo).setup().get();
        assertEquals("AA:BB:CC:DD:EE:07", state(fanInfo, R.id.item_mac));
        // The expected serial is the backend's seqno run through formatCardNumber, so it follows
        // that layout rather than being written out.
        assertEquals(LocationDateUtils.formatCardNumber((String) backend.device(5007).get("seqno")), state(fanInfo, R.id.item_seqno));
    }

    private static String state(Activity activity, int id) {
        // Each info row is a ViewGroup whose third child, index 2, holds the value text; a
        // different row layout would throw ClassCastException or read the wrong child.
        return ((TextView) ((ViewGroup) activity.findViewById(id)).getChildAt(2)).getText().toString();
    }

    @Test
    public void aProIsBoundOverBluetoothNamedAndPlaced() throws Exception {
        BleDeviceStandIn device = new BleDeviceStandIn(new AirmxProProfile().getDeviceNames()[0], "AA:BB:CC:DD:EE:03", 5003, "secret-pass");
        device.install();
        BindEagleRestHintActivity hint = Robolectric.buildActivity(BindEagleRestHintActivity.class).setup().get();
        hint.findViewById(R.id.bindEagleBindDevice).performClick();
        BindEagleActivity binding = Robolectric.buildActivity(BindEagleActivity.class, awaitStarted(shadowOf(hint))).setup().get();
        answerWifi(binding, "secret-pass");
        Intent naming = awaitStarted(shadowOf(binding));
        // A Pro's naming intent carries device type 1, and its naming screen then starts
        // InputEagleInfoActivity.
        assertEquals(1, naming.getIntExtra("bundle_key_device_type", 0));

        Intent info = name(naming, "客厅新风");
        assertEquals(InputEagleInfoActivity.class.getName(), info.getComponent().getClassName());
        InputEagleInfoActivity place = Robolectric.buildActivity(InputEagleInfoActivity.class, info).setup().get();
        place.findViewById(R.id.actionNext).performClick();
        Hosts.await(place::isFinishing);
        // Once placement finishes, the backend is expected to hold a key for 5003.
        assertTrue(backend.deviceKey(5003) != null);
    }
}
