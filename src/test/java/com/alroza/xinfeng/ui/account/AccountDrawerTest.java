/*
 * Tests the account drawer on the main screen against a stub backend. It checks that the drawer
 * shows the user's default name, that log-out returns to sign-in, and that an edited nickname is
 * saved and shown. It also covers switching the language and the air quality standard, the about
 * screen with its agreement and log sharing, and the update prompt for a newer version. The drawer
 * is opened by tapping the toolbar's account button. Its slide is then run by hand, frame by
 * frame, because nothing draws the screen under Robolectric. Each test signs in its own phone
 * number on a fresh backend.
 */
package com.alroza.xinfeng.ui.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.alroza.xinfeng.LoginActivity;
import com.alroza.xinfeng.MainActivityNew;
import com.alroza.xinfeng.R;
import com.alroza.xinfeng.UserManager;
import com.alroza.xinfeng.common.widgets.MessageDialog;
import com.alroza.xinfeng.util.PreferenceStore;
import com.alroza.xinfeng.ui.AbortActivity;
import com.alroza.xinfeng.ui.H5Activity;
import com.alroza.xinfeng.ui.setting.SettingAirNormActivity;
import com.alroza.xinfeng.ui.user.UserInfoEditActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import stubs.BackendServer;
import stubs.Hosts;
import stubs.WeChatApp;

@RunWith(RobolectricTestRunner.class)
public class AccountDrawerTest {
    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        backend = Hosts.backend();
    }

    /** Runs the drawer's slide, frame by frame, as drawing the screen does. */
    private static void slide(DrawerLayout drawer) {
        // 100 frames of 16 ms, about 1.6 seconds, are enough for the slide to settle in either
        // direction.
        for (int i = 0; i < 100; i++) {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            // computeScroll advances the drawer's slide one step; drawing would normally call it.
            drawer.computeScroll();
        }
    }

    /** Opens the main screen's drawer from the toolbar's account button. */
    private static void openDrawer(MainActivityNew main) {
        DrawerLayout drawer = main.findViewById(R.id.mainDrawerLayout);
        Hosts.tap(main.findViewById(R.id.mainToolbarAccount));
        slide(drawer);
        // Fails at once if the slide did not end with the drawer open.
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
    }

    private static MainActivityNew openDrawer() {
        MainActivityNew main = Robolectric.buildActivity(MainActivityNew.class).setup().get();
        openDrawer(main);
        return main;
    }

    @Test
    public void theDrawerShowsTheUsersNameAndLogOutReturnsToSignIn() throws Exception {
        Hosts.signIn("13900009101");
        MainActivityNew main = openDrawer();
        TextView alias = main.findViewById(R.id.tv_alias);
        // The default name is "用户" followed by the phone's last four digits, here 9101.
        Hosts.await(() -> "用户9101".equals(alias.getText().toString()));

        Hosts.tap(main.findViewById(R.id.iv_logout));
        // Log-out goes through a confirm dialog; only its confirm button ends the session.
        Hosts.tap(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm));
        assertFalse(UserManager.getInstance().isLoggedIn());
        // The sign-in screen is started through the application context, not through the main
        // activity.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void theNicknameEditedFromTheDrawerIsSavedAndShown() throws Exception {
        Hosts.signIn("13900009102");
        MainActivityNew main = openDrawer();
        TextView alias = main.findViewById(R.id.tv_alias);
        Hosts.await(() -> "用户9102".equals(alias.getText().toString()));

        Hosts.tap(main.findViewById(R.id.tv_user_info));
        Intent toEdit = shadowOf(main).getNextStartedActivity();
        assertEquals(UserInfoEditActivity.class.getName(), toEdit.getComponent().getClassName());
        UserInfoEditActivity edit = Robolectric.buildActivity(UserInfoEditActivity.class, toEdit).setup().get();
        ((EditText) edit.findViewById(R.id.input)).setText("小新");
        shadowOf(edit).clickMenuItem(R.id.action_save);
        Hosts.await(edit::isFinishing);
        // The new nickname must be stored on the backend, not only shown on the screen.
        assertEquals("小新", backend.nickName("13900009102"));

        DrawerLayout drawer = main.findViewById(R.id.mainDrawerLayout);
        drawer.closeDrawer(GravityCompat.START);
        // The drawer is closed and slid fully shut before it is opened again and the new name is
        // awaited.
        slide(drawer);
        openDrawer(main);
        Hosts.await(() -> "小新".equals(alias.getText().toString()));
    }

    @Test
    public void theLanguageAndTheAirStandardChosenFromTheDrawerAreKept() throws Exception {
        Hosts.signIn("13900009148");
        ActivityController<MainActivityNew> screen = Robolectric.buildActivity(MainActivityNew.class).setup();
        openDrawer(screen.get());
        // Waits until the drawer's own requests have been answered, so none is still running when
        // the language changes.
        Hosts.await(() -> backend.quietMillis() > 300);
        Hosts.tap(screen.get().findViewById(R.id.tv_language));
        // The first tap stores English as the app's language.
        assertEquals("en", PreferenceStore.getInstance().getString("app_language", null));
        Hosts.await(() -> "Log out".equals(((TextView) screen.get().findViewById(R.id.iv_logout)).getText().toString())
                && backend.quietMillis() > 300);
        Hosts.tap(screen.get().findViewById(R.id.tv_language));
        // A second tap switches back, and the button text returns to Chinese.
        Hosts.await(() -> "退出登录".equals(((TextView) screen.get().findViewById(R.id.iv_logout)).getText().toString()));

        MainActivityNew main = screen.get();
        openDrawer(main);
        Hosts.tap(main.findViewById(R.id.tv_set_norm));
        SettingAirNormActivity norm = Hosts.started(main, SettingAirNormActivity.class);
        View usFlag = norm.findViewById(R.id.setting_item_usa_standard_selected_flag);
        // The US standard is not selected at first.
        assertEquals(View.INVISIBLE, usFlag.getVisibility());
        Hosts.tap(norm.findViewById(R.id.setting_item_usa_standard));
        Hosts.await(() -> usFlag.getVisibility() == View.VISIBLE);
        // After the US standard is chosen, the backend holds standard 2 for this user.
        assertEquals(2, backend.standard("13900009148"));
    }

    @Test
    public void theAboutScreenOpensTheUserAgreement() throws Exception {
        Hosts.signIn("13900009146");
        MainActivityNew main = openDrawer();
        Hosts.tap(main.findViewById(R.id.tv_manual_ab));
        Intent toAbout = shadowOf(main).getNextStartedActivity();
        assertEquals(AbortActivity.class.getName(), toAbout.getComponent().getClassName());
        AbortActivity about = Robolectric.buildActivity(AbortActivity.class, toAbout).setup().get();

        Hosts.tap(about.findViewById(R.id.tv_protocol_user));
        Intent toAgreement = shadowOf(about).getNextStartedActivity();
        H5Activity agreement = Robolectric.buildActivity(H5Activity.class, toAgreement).setup().get();
        assertEquals("https://i.purifier.example/protocol-user.html",
                shadowOf((WebView) agreement.findViewById(R.id.h5WebView)).getLastLoadedUrl());

        // five quick taps on the version, then 发送: the app's log goes to WeChat
        WeChatApp.install();
        // The log-sharing dialog appears only after five taps on the version text in a row.
        for (int i = 0; i < 5; i++) {
            about.findViewById(R.id.tv_version).performClick();
        }
        Hosts.tap(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm));
        Bundle sent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getExtras();
        // The shared file's path is read from the WeChat file object's extra in the started
        // intent.
        File log = new File(sent.getString("_wxfileobject_filePath"));
        assertTrue(log.getName().endsWith("_log.txt"));
        // The log must end in "_log.txt" and hold at least one line.
        assertFalse(Files.readAllLines(log.toPath()).isEmpty());
    }

    @Test
    public void aNewerAppVersionPromptsAnUpdateThatOpensTheAppMarket() throws Exception {
        Hosts.signIn("13900009147");
        // Serves a version the app treats as newer, so opening the main screen brings up the
        // update dialog.
        backend.setAppVersion("3.2.0");
        try {
            MainActivityNew main = openDrawer();
            Hosts.await(() -> ShadowDialog.getLatestDialog() instanceof MessageDialog);
            Hosts.tap(ShadowDialog.getLatestDialog().findViewById(R.id.message_confirm));
            Intent market = shadowOf(main).getNextStartedActivity();
            // Confirming the update opens the app's own page in the app market.
            assertEquals("market://details?id=com.alroza.xinfeng", market.getDataString());
        } finally {
            // Clears the served version even when an assertion above fails.
            backend.setAppVersion(null);
        }
    }
}
