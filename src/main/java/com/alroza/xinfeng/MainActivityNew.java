/*
 * The main screen is driven by MainViewModel. Its load state switches the loading, empty and error
 * views, and its selected device swaps the detail fragment. Its MQTT messages feed the bottom
 * notice, and its user messages feed the detail page. Picking a device in the list only stores its
 * id and sets the selected device; the observer then does the display work. The account page sits
 * in the side drawer and refreshes each time the drawer opens. Event-bus events for renamed
 * devices and for bind changes update the list and the title.
 */
package com.alroza.xinfeng;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;

import app.share.BaseFragment;

import com.alroza.airwater.detail.AwDetailFragment;
import com.alroza.fan.detail.FanDetailFragment;
import com.alroza.xinfeng.common.http.ApiCallback;
import com.alroza.xinfeng.common.http.ApiResponse;
import com.alroza.xinfeng.event.DeviceHolder;
import com.alroza.xinfeng.event.Session;
import com.alroza.xinfeng.model.BindDevice;
import com.alroza.xinfeng.model.Device;
import com.alroza.xinfeng.model.Message;
import com.alroza.xinfeng.model.UserMessage;
import com.alroza.xinfeng.model.UserInfo;
import com.alroza.xinfeng.mqtt.msg.MqttAppMsg;
import com.alroza.xinfeng.ui.MainBottomNoticeKtKt;
import com.alroza.xinfeng.ui.account.AccountFragment;
import com.alroza.xinfeng.ui.layout.MainBottomNotice;
import com.alroza.xinfeng.ui.detail.EagleDetailFragment;
import com.alroza.xinfeng.ui.layout.MainDeviceListLayout;
import com.alroza.xinfeng.ui.userhome.UserHomeActivity;
import com.alroza.xinfeng.util.PreferenceStore;
import com.briroza.core.base.StatusBarActivity;
import com.briroza.core.net.ApiRequester;

import kotlin.Unit;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Response;

/**
 * 首页：加载用户绑定的设备，显示选中的设备；没有登录时转到登录页
 */
public class MainActivityNew extends StatusBarActivity {

    private MainViewModel viewModel;
    private TextView deviceNameView;
    private TextView deviceTypeView;
    private View loadingView;
    private View emptyView;
    private View networkErrorView;
    private MainBottomNotice bottomNotice;
    private MainDeviceListLayout deviceList;
    private BindDevice selectedDevice;
    private DrawerLayout drawerLayout;
    private AccountFragment accountFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Returns before setContentView, so none of the views and not the view model are set up
        // when no user is logged in.
        if (!UserManager.getInstance().isLoggedIn()) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
            return;
        }
        setContentView(R.layout.activity_main_new);
        deviceNameView = findViewById(R.id.mainToolbarDeviceName);
        deviceTypeView = findViewById(R.id.mainDeviceType);
        loadingView = findViewById(R.id.mainLoading);
        emptyView = findViewById(R.id.mainEmptyLayout);
        networkErrorView = findViewById(R.id.mainNetworkError);
        bottomNotice = findViewById(R.id.main_bottom_notice_container);
        // Retries with the same arguments as the first load in onCreate.
        networkErrorView.setOnClickListener(v -> viewModel.loadDevices(true, true));
        deviceList = new MainDeviceListLayout(this);
        deviceList.setOnItemSelectedListener((device, tag) -> {
            // Only stores the id; setting the selected device then reaches showDevice through its
            // observer.
            PreferenceStore.getInstance().putLong("last_selected_device_id", device.getId());
            viewModel.getSelectedDevice().setValue(device);
        });
        findViewById(R.id.main_toolbar_msg).setOnClickListener(v -> startActivity(new Intent(this, UserHomeActivity.class)));
        // Id 0 is passed while no device has been shown yet.
        deviceNameView.setOnClickListener(v -> deviceList.show((ViewGroup) findViewById(R.id.mainContainer),
                viewModel.getDevices(), selectedDevice == null ? 0 : selectedDevice.getId()));

        // 抽屉里是账号页，打开时刷新
        drawerLayout = findViewById(R.id.mainDrawerLayout);
        // On recreation the fragment manager restores the account page by itself, so adding a new
        // one here would put two pages in the container.
        if (savedInstanceState == null) {
            accountFragment = new AccountFragment();
            getSupportFragmentManager().beginTransaction().replace(R.id.mainAccountContainer, accountFragment).commit();
        } else {
            // 重建（如切换语言）时用恢复的账号页
            accountFragment = (AccountFragment) getSupportFragmentManager().findFragmentById(R.id.mainAccountContainer);
        }
        findViewById(R.id.mainToolbarAccount).setOnClickListener(v -> drawerLayout.openDrawer(GravityCompat.START));
        drawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerOpened(View drawerView) {
                // accountFragment is assigned in either branch above before the drawer can be
                // opened.
                accountFragment.fetchUserInfo(false);
            }
        });

        viewModel = new ViewModelProvider(this).get(MainViewModel.class);
        viewModel.getLoadState().observe(this, this::showLoadState);
        viewModel.getSelectedDevice().observe(this, this::showDevice);
        viewModel.getMqttMessage().observe(this, this::showAppMessage);
        viewModel.getUserMessage().observe(this, this::showUserMessage);
        // The first load and the retry pass both flags true; the reload after a bind or unbind in
        // onDeviceSessionChanged passes both false.
        viewModel.loadDevices(true, true);
        refreshUserInfo();
    }

    /**
     * 刷新用户信息；登录已过期时（错误码10000）应用回到登录页
     */
    private void refreshUserInfo() {
        new ApiRequester().getUserInfo(UserManager.getInstance().getUid(), new ApiCallback<ApiResponse<UserInfo>>() {
            @Override
            public void onSuccess(Call<ApiResponse<UserInfo>> call, Response<ApiResponse<UserInfo>> response) {
                UserManager.getInstance().updateUserInfo(response.body().data);
            }
        });
    }

    /**
     * 账号页显示了新的用户信息：工具栏的账号按钮以昵称为说明
     */
    public void onUserInfoUpdated() {
        UserInfo userInfo = UserManager.getInstance().getUserInfo();
        findViewById(R.id.mainToolbarAccount).setContentDescription(userInfo == null ? null : userInfo.getNickName());
    }

    private void showLoadState(LoadStates.LoadState state) {
        // Loading, empty and error each show their own view, and success shows none of them but
        // shows the device type label instead.
        loadingView.setVisibility(state == LoadStates.INSTANCE.getLoadingState() ? View.VISIBLE : View.GONE);
        emptyView.setVisibility(state == LoadStates.INSTANCE.getEmptyState() ? View.VISIBLE : View.GONE);
        networkErrorView.setVisibility(state == LoadStates.INSTANCE.getErrorState() ? View.VISIBLE : View.GONE);
        deviceTypeView.setVisibility(state == LoadStates.INSTANCE.getSuccessState() ? View.VISIBLE : View.GONE);
        // Only the empty state rewrites the title; loading and error keep the last device name.
        if (state == LoadStates.INSTANCE.getEmptyState()) {
            deviceNameView.setText(R.string.main_no_device);
        }
    }

    private void showDevice(BindDevice device) {
        selectedDevice = device;
        deviceNameView.setText(device.getName());
        // The old detail page is removed and the new one added in a single transaction.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        Fragment shown = getSupportFragmentManager().findFragmentById(R.id.mainDeviceDetail);
        if (shown != null) {
            transaction.remove(shown);
        }
        // Types 1 and 3 have their own pages; every other value, for example 2 or 7, falls through
        // to the air-water page.
        if (device.getType() == 1) {
            deviceTypeView.setText(R.string.device_type_pro);
            transaction.add(R.id.mainDeviceDetail, EagleDetailFragment.Companion.newInstance(device));
        } else if (device.getType() == 3) {
            deviceTypeView.setText(R.string.device_type_fan);
            transaction.add(R.id.mainDeviceDetail, FanDetailFragment.Companion.newInstance(device));
        } else {
            deviceTypeView.setText(R.string.device_type_air_water);
            transaction.add(R.id.mainDeviceDetail, AwDetailFragment.Companion.newInstance(device));
        }
        transaction.commit();
        // 管理员取消共享或设备被重置：提示并可删除设备
        if (device.getForbidden() == 1) {
            // The callback receives the device to remove. It calls showTimed(0) on the notice,
            // then asks the view model to unbind the device. It returns Unit because it is a
            // Kotlin function type called from Java.
            MainBottomNoticeKtKt.showForbidden(bottomNotice, device, forbidden -> {
                bottomNotice.showTimed(0);
                viewModel.unbindDevice(forbidden);
                return Unit.INSTANCE;
            });
        } else if (bottomNotice.getCurrentType() == 6) {
            bottomNotice.showTimed(0);
        }
    }

    private void showAppMessage(MqttAppMsg msg) {
        bottomNotice.setTitle(msg.getTitle());
        bottomNotice.setSubTitle(msg.getMessage());
        // Clears any click handler left by an earlier notice, so tapping an app message does
        // nothing.
        bottomNotice.setMsgOnClickListener(null);
        bottomNotice.show();
        bottomNotice.showTimed(5000);
    }

    /**
     * 当前设备的详情页顶部显示最新的一条未读消息和未读数
     */
    private void showUserMessage(UserMessage message) {
        Fragment shown = getSupportFragmentManager().findFragmentById(R.id.mainDeviceDetail);
        // Scans in list order and stops at the first message with status 0. Nothing is shown when
        // the detail container holds no BaseFragment.
        for (Message msg : message.getMsgList()) {
            if (msg.getStatus() == 0 && shown instanceof BaseFragment) {
                ((BaseFragment) shown).showTopNotice(msg, message.getUnReadCount());
                return;
            }
        }
    }

    /**
     * 设备改名（或改位置）后：设备列表和工具栏显示新名称
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeviceChanged(DeviceHolder holder) {
        Device device = holder.getDevice();
        // A null or empty name leaves both the list and the title unchanged.
        if (TextUtils.isEmpty(device.getName())) {
            return;
        }
        viewModel.renameDevice(device.getId(), device.getName());
        // The list is renamed for any id, but the toolbar changes only when the renamed device is
        // the one shown.
        if (selectedDevice != null && selectedDevice.getId() == device.getId()) {
            deviceNameView.setText(device.getName());
        }
    }

    /**
     * 绑定（1）或解绑（2）设备后重新加载设备列表
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeviceSessionChanged(Session session) {
        // The Session's content is not read; any such event reloads the whole list.
        viewModel.loadDevices(false, false);
    }
}
