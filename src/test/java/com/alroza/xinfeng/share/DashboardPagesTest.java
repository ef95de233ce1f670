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
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alroza.airwater.report.AwReportShareActivity;
import com.alroza.xinfeng.R;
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
        device.setDeviceType(type);
        return device;
    }

    private AwReportShareActivity openShare() throws Exception {
        Hosts.bindAirWater(6001, "卧室加湿器");
        AwReportShareActivity share = Robolectric.buildActivity(AwReportShareActivity.class, new Intent()
                .putExtra("bundle_key_aw_info", device(6001, "卧室加湿器", 2))
                .putExtra("bundle_key_share_temp_id", 10001)).setup().get();
        Hosts.await(() -> ((com.alroza.xinfeng.common.widgets.TabLayout) share.findViewById(R.id.tab_layout)).getTabAt(0) != null);
        // the share page tells the app that it can be shared, through the JS bridge
        share.new ShareJsBridge().canShare(1);
        Hosts.await(() -> true);
        shadowOf(share).clickMenuItem(R.id.action_share);
        return share;
    }

    @Test
    public void anAirWaterReportIsSavedToTheAlbum() throws Exception {
        openShare();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.ze).performClick();
        Hosts.await(() -> "图片保存成功".equals(ShadowToast.getTextOfLatestToast()));
        File[] photos = new File(FileHelper.getPhotoDir()).listFiles();
        assertTrue(photos != null && photos.length == 1 && photos[0].length() > 0);
    }

    @Test
    public void aMomentsShareReachesTheWeChatSdkAndClaimsThePoints() throws Exception {
        openShare();
        ShadowDialog.getLatestDialog().findViewById(R.id.zj).performClick();
        // the SDK answers for the absent WeChat app; WeChat's own answer then comes back through the app
        assertEquals("微信未安装", ShadowToast.getTextOfLatestToast());
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        ShareManager.getInstance().handleResponse(resp);
        Hosts.await(() -> backend.score(uid) > 0);
    }

    @Test
    public void aProsPlaceMovesToAnotherCityAndAnEmptyPlaceIsRefused() throws Exception {
        Hosts.bindPro(6002, "客厅新风");
        DeviceLocationEdit edit = Robolectric.buildActivity(DeviceLocationEdit.class, new Intent()
                .putExtra("bundle_key_device_info", device(6002, "客厅新风", 1))).setup().get();
        edit.findViewById(R.id.save_button).performClick();
        assertEquals("请选择城市", ShadowToast.getTextOfLatestToast());

        LocationManager location = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(23.13);
        fix.setLongitude(113.26);
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(location).simulateLocation(fix);
        // the places are loaded in the background behind the loading dialog
        Hosts.await(() -> !ShadowDialog.getLatestDialog().isShowing());
        edit.findViewById(R.id.select_addr_text).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        assertNotNull(picker);
        // the user confirms the first place on the wheels, 北京 / 东城区
        clickText(picker.getWindow().getDecorView(), "确定");
        ((EditText) edit.findViewById(R.id.et_detail_address)).setText("天河路1号");
        edit.findViewById(R.id.save_button).performClick();
        Hosts.await(() -> ShadowToast.showedToast("提交成功"));
        assertTrue(edit.isFinishing());
        assertEquals("北京", backend.device(6002).get("city"));
        assertEquals("天河路1号", backend.device(6002).get("street"));
    }

    @Test
    public void aMessageIsListedOpenedAndMarkedRead() throws Exception {
        backend.addMessage(uid, 3, "滤网提醒", "滤网需要更换了");
        AppMsgActivity messages = Robolectric.buildActivity(AppMsgActivity.class).setup().get();
        Hosts.await(() -> {
            RecyclerView list = messages.findViewById(R.id.msg_home_recycler_view);
            return list != null && list.getAdapter() != null && list.getAdapter().getItemCount() == 1;
        });
        RecyclerView list = messages.findViewById(R.id.msg_home_recycler_view);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("滤网需要更换了", ((TextView) row.findViewById(R.id.item_msg_content)).getText().toString());
        row.performClick();
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MsgH5DetailActivity.class.getName(), open.getComponent().getClassName());
        Robolectric.buildActivity(MsgH5DetailActivity.class, open).setup();
        Hosts.await(() -> backend.unreadCount(uid, 3) == 0);
    }

    @Test
    public void aWebPageShowsTheUrlItIsGiven() {
        String url = backend.baseUrl() + "msg/1";
        H5Activity page = Robolectric.buildActivity(H5Activity.class, new Intent().putExtra("bundle_key_url", url)).setup().get();
        assertEquals(url, shadowOf((android.webkit.WebView) page.findViewById(R.id.h5WebView)).getLastLoadedUrl());
    }

    private static void clickText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            view.performClick();
        } else if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                clickText(((android.view.ViewGroup) view).getChildAt(i), text);
            }
        }
    }
}
