/*
 * Walks the demo path reached from the sign-in screen with nobody signed in. The select screen
 * starts one demo per pager page, and each demo is built from the intent it recorded. Each demo's
 * controls are exercised locally, while its outdoor readings still come from the stub backend. The
 * Pro and AirWater demos run in one test and share the captured intents and the backend's outdoor
 * data for one district.
 */
package com.alroza.xinfeng.ui.experience;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alroza.xinfeng.LoginActivity;
import com.alroza.xinfeng.R;
import com.alroza.xinfeng.UserManager;
import com.alroza.xinfeng.ui.chart.EagleReportActivity;
import com.alroza.xinfeng.ui.layout.ControlSwitcherButton;
import com.alroza.xinfeng.ui.layout.CustomItemLayoutMain;
import com.alroza.xinfeng.ui.layout.MainBottomNotice;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubs.BackendServer;
import stubs.Hosts;

@RunWith(RobolectricTestRunner.class)
public class DemoModeTest {

    /**
     * Text of a TextView found by id.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Title of the demo's bottom notice; String.valueOf turns it into text and gives "null" if it
     * is unset.
     */
    private static String notice(Activity activity) {
        return String.valueOf(((MainBottomNotice) activity.findViewById(R.id.experienceEagleBottomNotice)).getTitle());
    }

    @Test
    public void theSignInScreensDemoRunsTheProAndTheAirWaterWithoutADevice() throws Exception {
        BackendServer backend = Hosts.backend();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The demo is entered without an account.
        assertFalse(UserManager.getInstance().isLoggedIn());
        Hosts.tap(login.findViewById(R.id.experience_xinfeng));
        ExperienceSelectActivity select = Robolectric.buildActivity(ExperienceSelectActivity.class,
                shadowOf(login).getNextStartedActivity()).setup().get();
        assertEquals("Ventaro Pro 新风机", text(select, R.id.expSelectDeviceType));
        ViewGroup pages = select.findViewById(R.id.expSelectViewPager);
        // Each page tap records one started intent, and getNextStartedActivity consumes it.
        // Reading right after each tap pairs page 0 with the Pro demo and page 1 with the AirWater
        // demo, marked by type extras 1 and 2.
        Hosts.tap(pages.getChildAt(0));
        Intent proDemo = shadowOf(select).getNextStartedActivity();
        Hosts.tap(pages.getChildAt(1));
        Intent awDemo = shadowOf(select).getNextStartedActivity();
        assertEquals(1, proDemo.getIntExtra("bundle_key_exp_type", 0));
        assertEquals(2, awDemo.getIntExtra("bundle_key_exp_type", 0));
        // The outdoor reading the demos should show, taken from the backend for one district.
        JsonObject beijing = backend.outdoorNow("北京市", "北京市", "海淀区");

        ExperienceActivity pro = Robolectric.buildActivity(ExperienceActivity.class, proDemo).setup().get();
        assertEquals("Ventaro Pro 新风机", text(pro, R.id.experienceDeviceName));
        ControlSwitcherButton power = pro.findViewById(R.id.eagleControlPower);
        // Power toggles the button's selection. With AI on, the run panel shows the saving and a
        // wind value of 300, and powering off drops the wind to 0.
        Hosts.tap(power);
        assertTrue(power.isSelected());
        Hosts.tap(pro.findViewById(R.id.eagleControlAI));
        assertEquals("SAVE 80%", text(pro, R.id.eagleControlRunSave));
        assertEquals("300", text(pro, R.id.eagleControlWindValue));
        Hosts.tap(power);
        assertFalse(power.isSelected());
        assertEquals("0", text(pro, R.id.eagleControlWindValue));
        // Settings are blocked in the demo; the tap only shows a notice.
        Hosts.tap(pro.findViewById(R.id.eagleControlSetting));
        assertEquals("体验模式无法使用“设置”功能", notice(pro));
        CustomItemLayoutMain aqi = pro.findViewById(R.id.eagleAqiItem);
        // The AQI tile matches the backend's outdoor AQI once it has loaded.
        Hosts.await(() -> String.valueOf(beijing.get("aqi").getAsInt()).equals(aqi.getValue()));
        assertEquals("Ventaro Pro", text(pro, R.id.bottomDeviceType));
        Hosts.tap(pro.findViewById(R.id.eaglePm25Item));
        EagleReportActivity chart = Hosts.started(pro, EagleReportActivity.class);
        // Waits for the loading dialog to close and the backend to stay quiet for over 300 ms, so
        // any late reaction to a request has had time to happen. After that no further activity
        // may have started, and the chart stays open.
        Hosts.await(() -> !ShadowDialog.getLatestDialog().isShowing() && backend.quietMillis() > 300);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertFalse(chart.isFinishing());

        ExperienceActivity airWater = Robolectric.buildActivity(ExperienceActivity.class, awDemo).setup().get();
        assertEquals("AirWater A5", text(airWater, R.id.experienceDeviceName));
        ViewGroup controls = airWater.findViewById(R.id.airWaterControlsViewPager);
        View page1 = controls.getChildAt(0);
        // Turning AI on in the AirWater demo also switches power on.
        Hosts.tap(page1.findViewById(R.id.airWaterControlAi));
        assertTrue(((ControlSwitcherButton) page1.findViewById(R.id.airWaterControlAi)).isOpen());
        assertTrue(((ControlSwitcherButton) page1.findViewById(R.id.airWaterControlPower)).isOpen());
        Hosts.tap(page1.findViewById(R.id.airWaterControlSetting));
        assertEquals("体验模式无法使用“设置”功能", notice(airWater));
        CustomItemLayoutMain weather = airWater.findViewById(R.id.itemAirWaterWeather);
        // The weather tile joins the rounded temperature and the humidity as a whole percent, with
        // two spaces between. For example, 21.6 and 0.456 give "22°C  46%".
        String expected = Math.round(beijing.get("temperature").getAsFloat()) + "°C  "
                + Math.round(beijing.get("humidity").getAsFloat() * 100) + "%";
        Hosts.await(() -> expected.equals(weather.getValue()));
        // The indoor temperature tile reads a fixed 26°C.
        assertEquals("26°C", ((CustomItemLayoutMain) airWater.findViewById(R.id.itemAirWaterT)).getValue());
    }
}
