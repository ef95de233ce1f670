/*
 * Covers user messages and pushed notices. The stub backend stores messages per user and type and
 * counts the unread ones. The tests open the main screen or the message home and check both what
 * is shown and the unread counts. The last test logs one user out and signs a second in through
 * the real sign-in screen. It then watches the main screen's MQTT message LiveData to show that
 * only the second user's notices come through.
 */
package com.alroza.xinfeng.ui.userhome;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.alroza.xinfeng.LoginActivity;
import com.alroza.xinfeng.MainActivityNew;
import com.alroza.xinfeng.MainViewModel;
import com.alroza.xinfeng.R;
import com.alroza.xinfeng.UserManager;
import com.alroza.xinfeng.mqtt.eagle.MqttEagleManager;
import com.alroza.xinfeng.ui.layout.MainBottomNotice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.BackendServer;
import stubs.Hosts;

@RunWith(RobolectricTestRunner.class)
public class UserHomeTest {

    @Test
    public void theMainScreensMessageIconListsTheUsersMessagesAndReadsThem() throws Exception {
        BackendServer backend = Hosts.backend();
        long uid = Hosts.signIn("13900009201");
        // Two type 3 messages added in order; the list shows the later one first.
        backend.addMessage(uid, 3, "滤网提醒", "滤网需要更换了");
        backend.addMessage(uid, 3, "会员", "本周会员任务已开启");
        MainActivityNew main = Robolectric.buildActivity(MainActivityNew.class).setup().get();
        // Tapping the message icon records an intent for the message home.
        main.findViewById(R.id.main_toolbar_msg).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        UserHomeActivity home = Robolectric.buildActivity(UserHomeActivity.class, open).setup().get();
        // The recycler view and its adapter appear only once the messages load, so both are
        // null-checked inside the wait.
        Hosts.await(() -> {
            RecyclerView list = home.findViewById(R.id.msg_home_recycler_view);
            return list != null && list.getAdapter() != null && list.getAdapter().getItemCount() == 2;
        });
        RecyclerView list = home.findViewById(R.id.msg_home_recycler_view);
        // RecyclerView creates view holders only during layout, so it is measured and laid out at
        // 480 by 1600 before row 0 is read.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("本周会员任务已开启", ((TextView) row.findViewById(R.id.item_msg_content)).getText().toString());
        // Opening the list marks all type 3 messages read.
        Hosts.await(() -> backend.unreadCount(uid, 3) == 0);
    }

    @Test
    public void theNewestUnreadMessageShowsOnTheProsDashboardAndClosingItReadsIt() throws Exception {
        BackendServer backend = Hosts.backend();
        long uid = Hosts.signIn("13900009181");
        Hosts.bindPro(9181, "客厅新风");
        // Two unread type 1 messages; the top notice shows the newer one.
        backend.addMessage(uid, 1, "活动", "会员周开始了");
        backend.addMessage(uid, 1, "活动", "新品预告");
        MainActivityNew main = Robolectric.buildActivity(MainActivityNew.class).setup().get();
        Hosts.await(() -> main.findViewById(R.id.main_top_notice_container) != null
                && main.findViewById(R.id.main_top_notice_container).getVisibility() == View.VISIBLE);
        assertEquals("新品预告", ((TextView) main.findViewById(R.id.main_top_notice_title)).getText().toString());
        Hosts.tap(main.findViewById(R.id.main_top_notice_close));
        // Closing hides the notice at once and marks only the shown message read, leaving one
        // unread.
        assertEquals(View.GONE, main.findViewById(R.id.main_top_notice_container).getVisibility());
        Hosts.await(() -> backend.unreadCount(uid, 1) == 1);
    }

    @Test
    public void afterALogoutTheNextUserSignedInOnTheSignInScreenGetsOnlyTheirOwnPushedNotices() throws Exception {
        BackendServer backend = Hosts.backend();
        long first = Hosts.signIn("13900009202");
        // The first session connects to MQTT before logging out.
        Hosts.connectMqtt();
        Hosts.await(() -> MqttEagleManager.getInstance().isConnected());
        MainActivityNew firstMain = Robolectric.buildActivity(MainActivityNew.class).setup().get();
        // Logout is reached from the account drawer and confirmed in a dialog.
        Hosts.tap(firstMain.findViewById(R.id.mainToolbarAccount));
        Hosts.tap(firstMain.findViewById(R.id.iv_logout));
        Hosts.tap(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm));

        // a user with no device signs in on the sign-in screen the logout opened
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        ((EditText) login.findViewById(R.id.login_phone_num)).setText("13900009203");
        // The backend issues the code, which the test reads and types in; the sign-in screen then
        // finishes without a further tap.
        login.findViewById(R.id.login_send_verify_code).performClick();
        Hosts.await(() -> backend.issuedCode("13900009203") != null);
        ((EditText) login.findViewById(R.id.login_input_verify_code_edit)).setText(backend.issuedCode("13900009203"));
        Hosts.await(login::isFinishing);
        // The uid of the user who just signed in.
        long second = UserManager.getInstance().getUid();
        MainActivityNew main = Robolectric.buildActivity(MainActivityNew.class, shadowOf(login).getNextStartedActivity()).setup().get();
        // Observing the view model's MQTT LiveData forever, before any notice is sent, collects
        // every title the main screen receives.
        MainViewModel model = new ViewModelProvider(main).get(MainViewModel.class);
        List<String> shown = new ArrayList<>();
        model.getMqttMessage().observeForever(message -> shown.add(message.getTitle()));
        Hosts.await(() -> MqttEagleManager.getInstance().isConnected());

        // A notice for the old user comes first, then a device is bound and a notice goes to the
        // new user; only the second may be shown.
        backend.notifyUser(first, "旧用户的通知", "不该显示", false);
        Hosts.bindFan(9203, "卧室暖风");
        backend.notifyUser(second, "新设备", "卧室暖风已绑定", true);
        MainBottomNotice notice = main.findViewById(R.id.main_bottom_notice_container);
        // Both the notice title and the one-device list must be in place, and the recorded titles
        // then hold only the new user's notice.
        Hosts.await(() -> "新设备".contentEquals(notice.getTitle()) && model.getDevices().size() == 1);
        assertEquals(View.VISIBLE, notice.getVisibility());
        assertEquals(Arrays.asList("新设备"), shown);
    }
}
