package com.alroza.xinfeng.ui.userhome;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.alroza.xinfeng.MainActivityNew;
import com.alroza.xinfeng.MainViewModel;
import com.alroza.xinfeng.R;
import com.alroza.xinfeng.mqtt.eagle.MqttEagleManager;
import com.alroza.xinfeng.ui.layout.MainBottomNotice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.BackendServer;
import stubs.Hosts;

@RunWith(RobolectricTestRunner.class)
public class UserHomeTest {

    @Test
    public void theMainScreensMessageIconListsTheUsersMessagesAndReadsThem() throws Exception {
        BackendServer backend = Hosts.backend();
        long uid = Hosts.signIn("13900009201");
        backend.addMessage(uid, 3, "滤网提醒", "滤网需要更换了");
        backend.addMessage(uid, 3, "会员", "本周会员任务已开启");
        MainActivityNew main = Robolectric.buildActivity(MainActivityNew.class).setup().get();
        main.findViewById(R.id.main_toolbar_msg).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        UserHomeActivity home = Robolectric.buildActivity(UserHomeActivity.class, open).setup().get();
        Hosts.await(() -> {
            RecyclerView list = home.findViewById(R.id.msg_home_recycler_view);
            return list != null && list.getAdapter() != null && list.getAdapter().getItemCount() == 2;
        });
        RecyclerView list = home.findViewById(R.id.msg_home_recycler_view);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("本周会员任务已开启", ((TextView) row.findViewById(R.id.item_msg_content)).getText().toString());
        Hosts.await(() -> backend.unreadCount(uid, 3) == 0);
    }

    @Test
    public void theNewestUnreadMessageShowsOnTheProsDashboardAndClosingItReadsIt() throws Exception {
        BackendServer backend = Hosts.backend();
        long uid = Hosts.signIn("13900009181");
        Hosts.bindPro(9181, "客厅新风");
        backend.addMessage(uid, 1, "活动", "会员周开始了");
        backend.addMessage(uid, 1, "活动", "新品预告");
        MainActivityNew main = Robolectric.buildActivity(MainActivityNew.class).setup().get();
        Hosts.await(() -> main.findViewById(R.id.main_top_notice_container) != null
                && main.findViewById(R.id.main_top_notice_container).getVisibility() == View.VISIBLE);
        assertEquals("新品预告", ((TextView) main.findViewById(R.id.main_top_notice_title)).getText().toString());
        Hosts.tap(main.findViewById(R.id.main_top_notice_close));
        assertEquals(View.GONE, main.findViewById(R.id.main_top_notice_container).getVisibility());
        Hosts.await(() -> backend.unreadCount(uid, 1) == 1);
    }

    @Test
    public void aNoticeTheServerPushesShowsOnTheMainScreenAndItsRefreshListsTheNewDevice() throws Exception {
        BackendServer backend = Hosts.backend();
        long uid = Hosts.signIn("13900009202");
        Hosts.bindPro(9202, "客厅新风");
        Hosts.connectMqtt();
        // the connection comes up again as the user's, as in a process started signed in
        MqttEagleManager.getInstance().stopConnection();
        MqttEagleManager.getInstance().startConnection();
        MainActivityNew main = Robolectric.buildActivity(MainActivityNew.class).setup().get();
        MainViewModel model = new ViewModelProvider(main).get(MainViewModel.class);
        Hosts.await(() -> model.getDevices().size() == 1 && MqttEagleManager.getInstance().isConnected());

        Hosts.bindFan(9203, "卧室暖风");
        backend.notifyUser(uid, "新设备", "卧室暖风已绑定", true);
        MainBottomNotice notice = main.findViewById(R.id.main_bottom_notice_container);
        Hosts.await(() -> "新设备".contentEquals(notice.getTitle()) && model.getDevices().size() == 2);
        assertEquals(View.VISIBLE, notice.getVisibility());
    }
}
