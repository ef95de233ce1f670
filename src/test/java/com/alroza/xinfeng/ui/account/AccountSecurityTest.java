/*
 * Drives the account screen end to end against the stub backend. Each test signs in one or more
 * phone numbers, opens the account screen through the main screen, works one of its rows, and
 * checks both the views and what the backend recorded. Phone binding goes through bindPhone's
 * send, read-issued-code and submit sequence. WeChat binding hands the app an authorization from
 * the stub WeChat app. Deletion is requested through a confirm dialog and revoked from the
 * reopened screen.
 */
package com.alroza.xinfeng.ui.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.alroza.xinfeng.MainActivityNew;
import com.alroza.xinfeng.R;
import com.alroza.xinfeng.ui.user.BindPhoneActivity;
import com.alroza.xinfeng.wxapi.WXEntryActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import stubs.BackendServer;
import stubs.Hosts;
import stubs.WeChatApp;

@RunWith(RobolectricTestRunner.class)
public class AccountSecurityTest {
    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        // Stored for bindPhone, which reads the issued code from it, and for the backend-side
        // assertions in the tests.
        backend = Hosts.backend();
    }

    /** The account screen, opened from the main screen's drawer. */
    private static AccountActivity openAccount() {
        MainActivityNew main = Robolectric.buildActivity(MainActivityNew.class).setup().get();
        Hosts.tap(main.findViewById(R.id.mainToolbarAccount));
        Hosts.tap(main.findViewById(R.id.tv_clear));
        return Hosts.started(main, AccountActivity.class);
    }

    private static boolean shows(View view, String text) {
        ArrayList<View> found = new ArrayList<>();
        // findViewsWithText matches views whose text contains the string, ignoring case, so a row
        // matches when any of its labels holds it; an empty result means the text is not shown.
        view.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return !found.isEmpty();
    }

    /** Enters the phone and the code the backend sent it on the bind screen, and submits. */
    private void bindPhone(BindPhoneActivity bind, String phone) throws InterruptedException {
        ((EditText) bind.findViewById(R.id.phone_input)).setText(phone);
        Hosts.tap(bind.findViewById(R.id.send_code));
        // The code is read from the backend only after the code field has become usable, so it is
        // the one issued for this send.
        Hosts.await(() -> bind.findViewById(R.id.code_input).isEnabled());
        ((EditText) bind.findViewById(R.id.code_input)).setText(backend.issuedCode(phone));
        Hosts.tap(bind.findViewById(R.id.submit_btn));
    }

    @Test
    public void aSecondPhoneIsBoundAndAnotherAccountsPhoneLeadsToTheMergeScreen() throws Exception {
        Hosts.signIn("13900009142");
        // The later sign-in is the account the screen opens with: its row shows 13900009141 masked
        // to the first three and last four digits, 139****9141.
        Hosts.signIn("13900009141");
        AccountActivity account = openAccount();
        View phoneRow = account.findViewById(R.id.item_phone);
        assertTrue(shows(phoneRow, "139****9141"));

        Hosts.tap(phoneRow);
        BindPhoneActivity bind = Hosts.started(account, BindPhoneActivity.class);
        bindPhone(bind, "13900009143");
        Hosts.await(bind::isFinishing);
        // Under Robolectric the bind screen's result does not reach the account screen by itself,
        // so the test delivers RESULT_OK by hand; the row is then expected to refresh to
        // 139****9143.
        shadowOf(account).receiveResult(new Intent(account, BindPhoneActivity.class), Activity.RESULT_OK, null);
        Hosts.await(() -> shows(phoneRow, "139****9143"));

        Hosts.tap(phoneRow);
        BindPhoneActivity again = Hosts.started(account, BindPhoneActivity.class);
        // 13900009142 belongs to the first signed-in account, so instead of binding, the bind
        // screen is expected to start the merge screen with the phone-specific hint.
        bindPhone(again, "13900009142");
        Hosts.await(() -> shadowOf(again).peekNextStartedActivity() != null);
        AccountMargeActivity merge = Hosts.started(again, AccountMargeActivity.class);
        assertEquals(merge.getString(R.string.merge_notice_hint_of_phone),
                ((android.widget.TextView) merge.findViewById(R.id.merge_hint)).getText().toString());
    }

    @Test
    public void aWeChatIsBoundThroughTheWeChatApp() throws Exception {
        Hosts.signIn("13900009144");
        WeChatApp.install();
        AccountActivity account = openAccount();
        View weChatRow = account.findViewById(R.id.item_wechat_toggle);
        Hosts.tap(weChatRow);
        // The WeChat callback screen is built from the intent the stub app returns, as if the user
        // approved in WeChat; the name 微信9144 must then reach both the row and the backend record
        // for this phone.
        Robolectric.buildActivity(WXEntryActivity.class, WeChatApp.authorize(backend, "微信9144")).setup();
        Hosts.await(() -> shows(weChatRow, "微信9144"));
        assertEquals("微信9144", backend.weiName("13900009144"));
    }

    @Test
    public void theAccountsDeletionIsRequestedAndRevoked() throws Exception {
        Hosts.signIn("13900009145");
        AccountActivity account = openAccount();
        Hosts.tap(account.findViewById(R.id.create_area));
        AccountDestroyActivity destroy = Hosts.started(account, AccountDestroyActivity.class);
        View button = destroy.findViewById(R.id.destroy_button);
        // Waits until the backend has had no request for over 300 ms, so the deletion screen's own
        // loading has settled before the button's state is read.
        Hosts.await(() -> backend.quietMillis() > 300);
        assertTrue(button.isEnabled());

        Hosts.tap(button);
        Hosts.tap(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm));
        // After confirming, the button turning disabled marks the deletion as requested; the
        // reopened screen then shows that pending state through its visible container.
        Hosts.await(() -> !button.isEnabled());
        Hosts.tap(account.findViewById(R.id.create_area));
        AccountDestroyActivity reopened = Hosts.started(account, AccountDestroyActivity.class);
        Hosts.await(() -> reopened.findViewById(R.id.container).getVisibility() == View.VISIBLE);
        assertFalse(reopened.findViewById(R.id.destroy_button).isEnabled());

        // Tapping the container revokes the request, and the button is expected to become usable
        // again.
        Hosts.tap(reopened.findViewById(R.id.container));
        Hosts.await(() -> reopened.findViewById(R.id.destroy_button).isEnabled());
    }
}
