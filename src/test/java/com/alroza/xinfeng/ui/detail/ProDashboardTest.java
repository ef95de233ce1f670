package com.alroza.xinfeng.ui.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alroza.xinfeng.MainActivityNew;
import com.alroza.xinfeng.R;
import com.alroza.xinfeng.ui.layout.ControlSwitcherButton;
import com.alroza.xinfeng.ui.layout.CustomItemLayoutMain;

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
public class ProDashboardTest {
    private BackendServer backend;
    private ProDevice pro;

    @Before
    public void setUp() throws Exception {
        backend = Hosts.backend();
        Hosts.signIn("13900007001");
        Hosts.bindPro(7001, "书房新风");
        backend.pairMonitor(7001, 1);
        pro = new ProDevice(7001, backend.deviceKey(7001));
        pro.postTo(backend);
        pro.connect();
        pro.report();
        Hosts.connectMqtt();
    }

    @After
    public void tearDown() {
        pro.disconnect();
    }

    private static String value(Activity activity, int itemId) {
        CustomItemLayoutMain item = activity.findViewById(itemId);
        return item == null ? null : ((TextView) item.getChildAt(1)).getText().toString();
    }

    /** Taps as a user does, not within the app's half-second click throttle of the last tap. */
    private static void tap(View view) {
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        view.performClick();
    }

    @Test
    public void theDashboardShowsTheProsReadingsAndPowerModeAndWindReachIt() throws Exception {
        MainActivityNew main = Robolectric.buildActivity(MainActivityNew.class).setup().get();
        Hosts.await(() -> "75".equals(value(main, R.id.eaglePm25Item)));
        assertEquals("24℃", value(main, R.id.eagleTItem));

        ControlSwitcherButton power = main.findViewById(R.id.eagleControlPower);
        Hosts.await(power::isEnabled);
        tap(power);
        Hosts.await(() -> pro.get("power") == 1 && power.isOpen() && !power.isPending());

        ControlSwitcherButton sleep = main.findViewById(R.id.eagleControlSleep);
        tap(sleep);
        Hosts.await(() -> pro.get("mode") == 2 && sleep.isOpen() && !sleep.isPending());

        SeekBar wind = main.findViewById(R.id.eagleControlWindSeekBar);
        SeekBar.OnSeekBarChangeListener drag = shadowOf(wind).getOnSeekBarChangeListener();
        drag.onStartTrackingTouch(wind);
        wind.setProgress(80);
        drag.onStopTrackingTouch(wind);
        Hosts.await(() -> pro.get("cadr") == 82 && pro.get("mode") == 0 && !sleep.isOpen());
        Hosts.await(() -> "451".equals(((TextView) main.findViewById(R.id.eagleControlWindValue)).getText().toString()));
        assertTrue(power.isOpen());
    }
}
