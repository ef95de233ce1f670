/*
 * Covers how the app starts and signs in against a stub backend. It checks that the launcher sends
 * a user with no session to sign-in. Signing in can happen by a phone code or through a fake
 * WeChat app, and afterwards the main screen is opened. A wrong code or an empty phone number gets
 * the app's error messages. The tests also check which bound device the main screen shows first,
 * that a stored session opens the main screen directly, and that an expired token ends the
 * session. Each test gets a fresh backend in setUp, and most follow the chain of started
 * activities by building each one from the intent before it.
 */
package com.alroza.xinfeng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.alroza.xinfeng.util.PreferenceStore;
import com.alroza.xinfeng.wxapi.WXEntryActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.BackendServer;
import stubs.Hosts;
import stubs.WeChatApp;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    /**
     * The stub backend for this test, used to read issued codes, expire tokens and check that all
     * requests have been answered.
     */
    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        backend = Hosts.backend();
    }

    private static Intent nextStarted() {
        // Reads starts made through the application context rather than through a single
        // activity's shadow.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void withNoSessionTheLauncherSignsANewUserInAndOpensTheMainScreen() throws Exception {
        MainActivityNew launcher = Robolectric.buildActivity(MainActivityNew.class).setup().get();
        // With no session the launcher finishes at once instead of showing the dashboard.
        assertTrue(launcher.isFinishing());
        Intent toLogin = shadowOf(launcher).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();
        ((EditText) login.findViewById(R.id.login_phone_num)).setText("13900001111");
        login.findViewById(R.id.login_send_verify_code).performClick();
        // The code is sent in the background, so the test polls the backend until it has issued
        // one for this number.
        Hosts.await(() -> backend.issuedCode("13900001111") != null);
        ((EditText) login.findViewById(R.id.login_input_verify_code_edit)).setText(backend.issuedCode("13900001111"));
        // No confirm button is tapped: entering the issued code is enough to sign in and close the
        // login screen.
        Hosts.await(login::isFinishing);

        assertEquals(MainActivityNew.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertTrue(UserManager.getInstance().isLoggedIn());
        assertEquals("13900001111", UserManager.getInstance().getUserInfo().getPhone());
    }

    @Test
    public void aWeChatUserSignsInThroughTheWeChatAppAndComesBackToTheSameAccount() throws Exception {
        WeChatApp.install();
        // Holds the uid from each of the two sign-ins so they can be compared once the loop ends.
        long[] uids = new long[2];
        for (int i = 0; i < 2; i++) {
            LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
            login.findViewById(R.id.login_weixin).performClick();
            // WXEntryActivity receives the authorization result the fake WeChat app produces for
            // the nickname, in the way the real app calls back.
            Robolectric.buildActivity(WXEntryActivity.class, WeChatApp.authorize(backend, "微信1113")).setup();
            Hosts.await(login::isFinishing);
            assertEquals(MainActivityNew.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
            assertEquals("微信1113", UserManager.getInstance().getUserInfo().getWeiName());
            uids[i] = UserManager.getInstance().getUid();
        }
        // The second WeChat sign-in with the same nickname must land on the account the first one
        // created.
        assertEquals(uids[0], uids[1]);
    }

    @Test
    public void refusesAnEmptyPhoneAndAWrongCodeWithTheAppsMessages() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.login_send_verify_code).performClick();
        assertEquals(login.getString(R.string.msg_input_phone), ShadowToast.getTextOfLatestToast());
        // The empty number is refused on the device, so no code was ever requested from the
        // backend.
        assertNull(backend.issuedCode(""));

        ((EditText) login.findViewById(R.id.login_phone_num)).setText("13900002222");
        login.findViewById(R.id.login_send_verify_code).performClick();
        Hosts.await(() -> backend.issuedCode("13900002222") != null);
        // Picks a code that surely differs from the issued one: if the backend issued "000000",
        // "111111" is typed, otherwise "000000".
        String wrong = backend.issuedCode("13900002222").equals("000000") ? "111111" : "000000";
        ((EditText) login.findViewById(R.id.login_input_verify_code_edit)).setText(wrong);
        Hosts.await(() -> login.getString(R.string.msg_verify_code_error).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(UserManager.getInstance().isLoggedIn());
        // After a wrong code the user stays signed out and the login screen stays open for another
        // try.
        assertFalse(login.isFinishing());
    }

    @Test
    public void theMainScreenShowsTheLastSelectedOfTheTwoBoundDevices() throws Exception {
        Hosts.signIn("13900003333");
        Hosts.bindPro(3001, "客厅新风");
        Hosts.bindAirWater(3002, "卧室加湿器");
        // Stores device 3001 as the last selected one, so the Pro is expected over the AirWater
        // device bound after it.
        PreferenceStore.getInstance().putLong("last_selected_device_id", 3001);

        MainActivityNew main = Robolectric.buildActivity(MainActivityNew.class).setup().get();
        TextView name = main.findViewById(R.id.mainToolbarDeviceName);
        Hosts.await(() -> "客厅新风".equals(name.getText().toString()));
        // The type label must be the Pro's too, so the name did not match by chance on another
        // device.
        assertEquals(main.getString(R.string.device_type_pro),
                ((TextView) main.findViewById(R.id.mainDeviceType)).getText().toString());
    }

    @Test
    public void aSessionSavedEarlierOpensTheMainScreenDirectly() throws Exception {
        Hosts.signIn("13900004444");
        // Drops the in-memory session only; loadFromPrefs then rebuilds it from what sign-in
        // stored.
        Hosts.forgetSession();
        UserManager.getInstance().loadFromPrefs();

        MainActivityNew main = Robolectric.buildActivity(MainActivityNew.class).setup().get();
        TextView name = main.findViewById(R.id.mainToolbarDeviceName);
        // The account has no devices, so the toolbar shows the no-device text once the dashboard
        // has loaded.
        Hosts.await(() -> main.getString(R.string.main_no_device).equals(name.getText().toString()));
        assertFalse(main.isFinishing());
        // No activity was started, so the launcher did not go to sign-in.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void anExpiredLoginEndsTheSessionAndBringsTheUserBackToSignIn() throws Exception {
        long uid = Hosts.signIn("13900005555");
        // The token becomes invalid on the backend while the app still holds it, so the
        // dashboard's first requests are rejected.
        backend.expireToken(uid);

        Robolectric.buildActivity(MainActivityNew.class).setup();
        // Once the screen's other requests are answered too, so that none ends the next test's start.
        Hosts.await(() -> !UserManager.getInstance().isLoggedIn() && backend.quietMillis() > 300);
        Intent intent = nextStarted();
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        // The user is sent back to sign-in with the app's own login-expired message.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.msg_login_expired), ShadowToast.getTextOfLatestToast());
    }
}
