/*
 * Exercises dashboard pages for a signed-in user against a stub backend. The AirWater report share
 * page is checked by saving it to the album and by sharing to Moments, which earns points,
 * including a share started from a Pro's bottom bar. The other tests move a Pro's location through
 * the region picker, open a message so it is marked read, and show a web page. Sharing always goes
 * through openShare, which waits until the page reports it can be shared and then opens the share
 * dialog. Later steps click buttons inside that dialog, found through ShadowDialog.
 */
package com.alroza.xinfeng.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alroza.airwater.report.AwReportShareActivity;
import com.alroza.xinfeng.MainActivityNew;
import com.alroza.xinfeng.R;
import com.alroza.xinfeng.UserManager;
import com.alroza.xinfeng.model.Device;
import com.alroza.xinfeng.ui.H5Activity;
import com.alroza.xinfeng.ui.device.DeviceLocationEdit;
import com.alroza.xinfeng.ui.msg.AppMsgActivity;
import com.alroza.xinfeng.ui.msg.MsgH5DetailActivity;
import com.alroza.xinfeng.util.FileHelper;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.BackendServer;
import stubs.Hosts;

@RunWith(RobolectricTestRunner.class)
public class DashboardPagesTest {
    private BackendServer backend;
    /**
     * The signed-in user's id, used to read that user's points and unread messages on the backend.
     */
    private long uid;

    @Before
    public void setUp() throws Exception {
        backend = Hosts.backend();
        uid = Hosts.signIn("13900008888");
    }

    private static Device device(long id, String name, int type) {
        Device device = new Device();
        device.setId(id);
        device.setName(name);
        // In this file type 2 is used for the AirWater device and type 1 for the Pro.
        device.setDeviceType(type);
        return device;
    }

    private AwReportShareActivity openShare() throws Exception {
        // The device is bound on the backend first so the share page's requests for 6001 succeed.
        Hosts.bindAirWater(6001, "卧室加湿器");
        return openShare(new Intent()
                .putExtra("bundle_key_aw_info", device(6001, "卧室加湿器", 2))
                .putExtra("bundle_key_share_temp_id", 10001));
    }

    /** The share page the intent opens, once it can be shared, with its share dialog open. */
    private static AwReportShareActivity openShare(Intent intent) throws Exception {
        AwReportShareActivity share = Robolectric.buildActivity(AwReportShareActivity.class, intent).setup().get();
        // Waits for the page's first tab, which appears only once its content has loaded.
        Hosts.await(() -> ((com.alroza.xinfeng.common.widgets.TabLayout) share.findViewById(R.id.tab_layout)).getTabAt(0) != null);
        // the share page tells the app that it can be shared, through the JS bridge
        share.new ShareJsBridge().canShare(1);
        Hosts.await(() -> true);
        // The share menu item opens the share dialog that the callers then click through.
        shadowOf(share).clickMenuItem(R.id.action_share);
        return share;
    }

    @Test
    public void anAirWaterReportIsSavedToTheAlbum() throws Exception {
        openShare();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Clicks R.id.ze in the share dialog, the action this test expects to save the image.
        dialog.findViewById(R.id.ze).performClick();
        Hosts.await(() -> "图片保存成功".equals(ShadowToast.getTextOfLatestToast()));
        File[] photos = new File(FileHelper.getPhotoDir()).listFiles();
        // Exactly one non-empty file must appear in the photo directory.
        assertTrue(photos != null && photos.length == 1 && photos[0].length() > 0);
    }

    /** Shares the open page to Moments: the SDK answers for the absent WeChat app, then WeChat's own answer comes back through the app. */
    private static void shareToMoments() {
        ShadowDialog.getLatestDialog().findViewById(R.id.zj).performClick();
        // No WeChat app is installed, so the SDK answers with this toast instead of opening the
        // app.
        assertEquals("微信未安装", ShadowToast.getTextOfLatestToast());
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        // Hands ShareManager a successful reply, as WeChat's own result would arrive after a real
        // share.
        ShareManager.getInstance().handleResponse(resp);
    }

    @Test
    public void aMomentsShareReachesTheWeChatSdkAndClaimsThePoints() throws Exception {
        openShare();
        shareToMoments();
        // Points are claimed in the background after the successful reply, so the score is polled.
        Hosts.await(() -> backend.score(uid) > 0);
    }

    @Test
    public void aProOwnersMomentsShareFromTheProsBottomBarClaimsTheProsSharePoints() throws Exception {
        // Signs in as another user, who becomes the Pro's owner; the points are checked against
        // this uid, not the one from setUp.
        long owner = Hosts.signIn("13900009183");
        Hosts.bindPro(9183, "客厅新风");
        MainActivityNew main = Robolectric.buildActivity(MainActivityNew.class).setup().get();
        // Waits until the bottom share button exists and has a click listener, which it gets only
        // after the Pro's dashboard loads.
        Hosts.await(() -> main.findViewById(R.id.bottomShare) != null && main.findViewById(R.id.bottomShare).hasOnClickListeners());
        main.findViewById(R.id.bottomShare).performClick();
        // Opens the share page from the intent the bottom bar started, so it carries the Pro's
        // extras.
        openShare(shadowOf(main).getNextStartedActivity());
        shareToMoments();
        // the Pro's share task (type 1) of the Pro's membership; the user's AirWater level stays
        Hosts.await(() -> ShadowToast.getLatestToast().getView() != null);
        assertEquals("奖励10颗", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_reward)).getText().toString());
        // Exactly 10 points go to the owner, matching the "10" in the reward text.
        assertEquals(10, backend.score(owner));
        assertEquals(0, UserManager.getInstance().getUserInfo().getAwLevel());
    }

    @Test
    public void aProsPlaceMovesToAnotherCityAndAnEmptyPlaceIsRefused() throws Exception {
        Hosts.bindPro(6002, "客厅新风");
        DeviceLocationEdit edit = Robolectric.buildActivity(DeviceLocationEdit.class, new Intent()
                .putExtra("bundle_key_device_info", device(6002, "客厅新风", 1))).setup().get();
        edit.findViewById(R.id.save_button).performClick();
        // Saving before a city is chosen is refused with a prompt to pick one.
        assertEquals("请选择城市", ShadowToast.getTextOfLatestToast());

        LocationManager location = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(23.13);
        fix.setLongitude(113.26);
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // A GPS fix must be delivered before the place list can finish loading.
        shadowOf(location).simulateLocation(fix);
        // the places are loaded in the background behind the loading dialog
        Hosts.await(() -> !ShadowDialog.getLatestDialog().isShowing());
        edit.findViewById(R.id.select_addr_text).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        assertNotNull(picker);
        // the user turns the wheels to a province, city and district of the whole list and confirms
        NumberPicker provinces = Hosts.firstWheel(picker.getWindow().getDecorView());
        turn(provinces, "四川省");
        // The city and district wheels are the province wheel's second and third siblings.
        turn((NumberPicker) ((ViewGroup) provinces.getParent()).getChildAt(1), "成都市");
        turn((NumberPicker) ((ViewGroup) provinces.getParent()).getChildAt(2), "武侯区");
        Hosts.clickText(picker.getWindow().getDecorView(), "确定");
        // The chosen province, city and district are joined with single spaces in the address
        // field.
        assertEquals("四川省 成都市 武侯区", ((TextView) edit.findViewById(R.id.select_addr_text)).getText().toString());
        ((EditText) edit.findViewById(R.id.et_detail_address)).setText("天府大道1号");
        edit.findViewById(R.id.save_button).performClick();
        Hosts.await(() -> ShadowToast.showedToast("提交成功"));
        assertTrue(edit.isFinishing());
        assertEquals("成都市", backend.device(6002).get("city"));
        // The backend must hold the chosen city and the typed street for device 6002.
        assertEquals("天府大道1号", backend.device(6002).get("street"));
    }

    @Test
    public void aMessageIsListedOpenedAndMarkedRead() throws Exception {
        // Adds one unread message of type 3 for this user before the list screen opens.
        backend.addMessage(uid, 3, "滤网提醒", "滤网需要更换了");
        AppMsgActivity messages = Robolectric.buildActivity(AppMsgActivity.class).setup().get();
        Hosts.await(() -> {
            RecyclerView list = messages.findViewById(R.id.msg_home_recycler_view);
            return list != null && list.getAdapter() != null && list.getAdapter().getItemCount() == 1;
        });
        RecyclerView list = messages.findViewById(R.id.msg_home_recycler_view);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        // The RecyclerView creates its rows only once it has been measured and laid out, so a
        // 480×800 pass is forced here.
        list.layout(0, 0, 480, 800);
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("滤网需要更换了", ((TextView) row.findViewById(R.id.item_msg_content)).getText().toString());
        row.performClick();
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MsgH5DetailActivity.class.getName(), open.getComponent().getClassName());
        Robolectric.buildActivity(MsgH5DetailActivity.class, open).setup();
        // Opening the detail page marks the message read on the backend, which is polled until the
        // unread count is zero.
        Hosts.await(() -> backend.unreadCount(uid, 3) == 0);
    }

    @Test
    public void aWebPageShowsTheUrlItIsGiven() {
        String url = backend.baseUrl() + "msg/1";
        H5Activity page = Robolectric.buildActivity(H5Activity.class, new Intent().putExtra("bundle_key_url", url)).setup().get();
        // The WebView must load exactly the URL passed in the intent extra.
        assertEquals(url, shadowOf((android.webkit.WebView) page.findViewById(R.id.h5WebView)).getLastLoadedUrl());
    }

    /** Turns the wheel to the row that shows value, as a user's swipe does. */
    private static void turn(NumberPicker wheel, String value) {
        // The wheel's value is set to the row index, which matches the value only while the
        // wheel's minimum is 0.
        int row = java.util.Arrays.asList(wheel.getDisplayedValues()).indexOf(value);
        wheel.setValue(row);
        // setValue alone does not notify the listener, so the change a swipe would report is
        // passed on by hand.
        shadowOf(wheel).getOnValueChangeListener().onValueChange(wheel, 0, row);
    }
}
