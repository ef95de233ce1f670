package com.alroza.airwater.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.alroza.airwater.setting.ElectrolyticWaterSettingActivity;
import com.alroza.airwater.k.ChildLockDialog;
import com.alroza.airwater.widget.AwWindSeekBar;
import com.alroza.xinfeng.MainActivityNew;
import com.alroza.xinfeng.R;
import com.alroza.xinfeng.common.widgets.WindSeekBar;
import com.alroza.xinfeng.mqtt.airwater.MqttAwManager;
import com.alroza.xinfeng.ui.layout.ControlSwitcherButton;
import com.alroza.xinfeng.ui.layout.CustomItemLayoutMain;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stubs.AirWaterDevice;
import stubs.BackendServer;
import stubs.Hosts;

@RunWith(RobolectricTestRunner.class)
public class AwDashboardTest {
    private AirWaterDevice airWater;

    @After
    public void tearDown() {
        airWater.disconnect();
    }

    /**
     * Returns null rather than throwing when the view is not in the layout yet, so await
     * conditions of the form "x".equals(text(...)) just stay false until it appears.
     */
    private static String text(Activity activity, int id) {
        View view = activity.findViewById(id);
        return view == null ? null : ((TextView) view).getText().toString();
    }

    @Test
    public void theDashboardShowsTheAirWatersReadingsAndPowerModeAndWindReachIt() throws Exception {
        BackendServer backend = Hosts.backend();
        Hosts.signIn("13900008034");
        airWater = Hosts.runAirWater(8034, "客厅加湿器");
        MainActivityNew main = Robolectric.buildActivity(MainActivityNew.class).setup().get();
        // The controls take reports once the AirWater is online; it reports again, as it does every few minutes.
        ControlSwitcherButton power = Hosts.enabledControl(main, R.id.airWaterControlPower);
        airWater.report();
        CustomItemLayoutMain humidity = main.findViewById(R.id.itemAirWaterRelativeH);
        // Once the dashboard's own loads are answered, so that none answers after the controls' reports.
        Hosts.await(() -> "40%".equals(humidity.getValue()) && backend.quietMillis() > 300);

        Hosts.tap(power);
        Hosts.await(() -> airWater.get("power") == 1 && power.isOpen() && !power.isPending());
        // Running at wind 30 the room's humidity climbs to the 45 % the AirWater holds.
        Hosts.await(() -> "45".equals(text(main, R.id.airWaterCurrentH)));

        ControlSwitcherButton sleep = main.findViewById(R.id.airWaterControlSleep);
        Hosts.tap(sleep);
        Hosts.await(() -> airWater.get("mode") == 2 && sleep.isOpen() && !sleep.isPending());

        // The wind bar dragged to its right end snaps to the top level, 7, and leaves sleep.
        AwWindSeekBar wind = main.findViewById(R.id.airWaterWindSeekBar);
        Hosts.dragToEnd(wind);
        Hosts.await(() -> airWater.get("cadr") == 7 && airWater.get("mode") == 0 && !sleep.isOpen());
        Hosts.await(() -> "41".equals(text(main, R.id.airWaterCurrentH)));
        assertEquals(7, wind.getProgress());

        // The child lock asks first; closing its dialog locks nothing.
        Hosts.tap(main.findViewById(R.id.airWaterControlLock));
        Hosts.await(() -> ShadowDialog.getLatestDialog() instanceof ChildLockDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        Hosts.tap(dialog.findViewById(R.id.btn_close));
        assertFalse(dialog.isShowing());
        assertEquals(0, airWater.get("lock"));
    }

    @Test
    public void model30sWindBarAtItsEndSendsItsHighestWind() throws Exception {
        BackendServer backend = Hosts.backend();
        Hosts.signIn("13900008035");
        airWater = Hosts.runAirWater(8035, "卧室加湿器");
        // Sets the model the stub backend answers as the device type in app/GET/awinfo. The test
        // then drives the a2ControlWindSeekBar rather than the AwWindSeekBar of the first test.
        backend.setSubType(8035, 30);
        ActivityController<MainActivityNew> controller = Robolectric.buildActivity(MainActivityNew.class).setup();
        MainActivityNew main = controller.get();
        Hosts.enabledControl(main, R.id.airWaterControlPower);
        Hosts.await(() -> backend.quietMillis() > 300);
        WindSeekBar wind = main.findViewById(R.id.a2ControlWindSeekBar);
        Hosts.dragToEnd(wind);
        // On this model the bar's end is progress 5 and sends cadr 16. Power was never tapped, so
        // the drag alone must turn it on.
        Hosts.await(() -> airWater.get("cadr") == 16 && airWater.get("power") == 1 && wind.getProgress() == 5);

        // With no control state kept, as before the AirWater's first answer, AI and sleep send nothing.
        MqttAwManager.getInstance().setControl(null);
        Hosts.tap(main.findViewById(R.id.airWaterControlAi));
        Hosts.tap(main.findViewById(R.id.airWaterControlSleep));
        assertEquals(0, airWater.get("mode"));

        // Recreated, as after the process comes back from the background, the dashboard shows its wind bar again.
        MainActivityNew restored = controller.recreate().get();
        Hosts.enabledControl(restored, R.id.airWaterControlPower);
        // After recreation, once the power control is enabled again, the bar chosen for this model
        // must still be shown.
        assertEquals(View.VISIBLE, restored.findViewById(R.id.a2ControlWindSeekBar).getVisibility());
    }

    @Test
    public void anA3sDashboardOpensTheElectrolysisScreenWhereADeepSterilizationStartsAndStaysShown() throws Exception {
        BackendServer backend = Hosts.backend();
        Hosts.signIn("13900008035");
        airWater = Hosts.runAirWater(8035, "卧室加湿器", 21);
        MainActivityNew main = Robolectric.buildActivity(MainActivityNew.class).setup().get();
        Hosts.enabledControl(main, R.id.airWaterControlPower);
        CustomItemLayoutMain electrolysis = main.findViewById(R.id.itemAirWaterElectrolytic);
        // The electrolysis row is waited for, not assumed, because it turns visible only after the
        // dashboard's loads.
        Hosts.await(() -> electrolysis.getVisibility() == View.VISIBLE && backend.quietMillis() > 300);
        Hosts.tap(electrolysis);
        ElectrolyticWaterSettingActivity screen = Hosts.started(main, ElectrolyticWaterSettingActivity.class);
        // Step 1 once its loads (the sterilization, the water level) are answered.
        String start = "开始深度杀菌";
        Hosts.await(() -> start.equals(text(screen, R.id.tvNextBtn)) && backend.quietMillis() > 300);
        Hosts.tap(screen.findViewById(R.id.tvNextBtn));
        String running = "杀菌结束后，请更换水箱中的水";
        Hosts.await(() -> airWater.get("sterilizationState") == 2 && running.equals(text(screen, R.id.tvNextBtn)));

        // A second screen built from the same intent keeps nothing from the first, so the running
        // text it shows must come from what it loads.
        ElectrolyticWaterSettingActivity reopened = Robolectric.buildActivity(ElectrolyticWaterSettingActivity.class,
                screen.getIntent()).setup().get();
        Hosts.await(() -> running.equals(text(reopened, R.id.tvNextBtn)));
        // The bottom tip belongs to the running state and must be visible on the rebuilt screen
        // too.
        assertEquals(View.VISIBLE, reopened.findViewById(R.id.tvBottomTip).getVisibility());
    }
}
