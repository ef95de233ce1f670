package com.alroza.xinfeng.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.alroza.xinfeng.MainActivityNew;
import com.alroza.xinfeng.R;
import com.alroza.xinfeng.ui.layout.MainBottomNotice;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import stubs.BackendServer;
import stubs.Hosts;
import stubs.ProDevice;

@RunWith(RobolectricTestRunner.class)
public class ProFirmwareTest {
    private BackendServer backend;
    private ProDevice pro;

    @Before
    public void setUp() throws Exception {
        backend = Hosts.backend();
        Hosts.signIn("13900007027");
        Hosts.bindPro(7027, "卧室新风");
        backend.pairMonitor(7027, 1);
        pro = new ProDevice(7027, backend.deviceKey(7027));
        pro.postTo(backend);
        pro.connect();
        pro.report();
        Hosts.connectMqtt();
        backend.setProFirmware("1.1.0");
    }

    @After
    public void tearDown() {
        backend.setProFirmware("1.0.0");
        pro.disconnect();
    }

    /** Taps as a user does, not within the app's click throttle of the last tap. */
    private static void tap(View view) {
        ShadowLooper.idleMainLooper(2100, TimeUnit.MILLISECONDS);
        view.performClick();
    }

    @Test
    public void theUpdateNoticeOpensTheFirmwareScreenWhichStartsTheUpgrade() throws Exception {
        MainActivityNew main = Robolectric.buildActivity(MainActivityNew.class).setup().get();
        // The Pro's dashboard comes once the device list has loaded.
        Hosts.await(() -> main.findViewById(R.id.eagleBottomNotice) != null);
        MainBottomNotice notice = main.findViewById(R.id.eagleBottomNotice);
        Hosts.await(() -> notice.getCurrentType() == 5 && notice.getVisibility() == View.VISIBLE);

        tap(notice.findViewById(R.id.bottomNoticeContainer));
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(UpdateActivity.class.getName(), intent.getComponent().getClassName());
        UpdateActivity update = Robolectric.buildActivity(UpdateActivity.class, intent).setup().get();
        TextView newVersion = update.findViewById(R.id.updateNewVer);
        View start = update.findViewById(R.id.updateStartAction);
        Hosts.await(() -> "1.1.0".equals(newVersion.getText().toString()) && start.getVisibility() == View.VISIBLE);
        assertEquals("1.0.0", ((TextView) update.findViewById(R.id.updateCurrentVer)).getText().toString());

        tap(start);
        Hosts.await(() -> update.findViewById(R.id.updateUpdatingContainer).getVisibility() == View.VISIBLE);
        assertEquals("1.1.0", backend.upgradingTo(7027));
    }
}
