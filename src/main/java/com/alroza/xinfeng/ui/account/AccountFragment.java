/*
 * Account screen fragment that shows the cached user and the selected device, and refreshes the
 * user record from the server. fetchUserInfo first redraws from the UserManager cache, then
 * requests fresh data at most once a minute unless forced. On success it stores the result, shows
 * level-up and upgrade dialogs, and redraws. Taps on the rows go through one throttled listener
 * that opens settings screens, logs out or shares the newest log file. The host activity pushes
 * device state in through setDeviceOnline, setDeviceName and setDeviceItemLoading, and it must be
 * a MainActivityNew because updateUserInfo casts to it.
 */
package com.alroza.xinfeng.ui.account;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.alroza.airwater.setting.AwSettingActivity;
import com.alroza.fan.setting.FanSettingActivity;
import com.alroza.xinfeng.AirMxApplication;
import com.alroza.xinfeng.MainActivityNew;
import com.alroza.xinfeng.R;
import com.alroza.xinfeng.UserManager;
import com.alroza.xinfeng.common.http.ApiCallback;
import com.alroza.xinfeng.common.http.ApiResponse;
import com.alroza.xinfeng.common.widgets.CommonDialog;
import com.alroza.xinfeng.common.widgets.MessageDialog;
import com.alroza.xinfeng.common.widgets.ToastUtils;
import com.alroza.xinfeng.event.LanguageChangeEvent;
import com.alroza.xinfeng.glide.GlideApp;
import com.alroza.xinfeng.model.Device;
import com.alroza.xinfeng.model.UserInfo;
import com.alroza.xinfeng.share.ShareChannel;
import com.alroza.xinfeng.share.ShareManager;
import com.alroza.xinfeng.DeviceState;
import com.alroza.xinfeng.util.AirLevelHelper;
import com.alroza.xinfeng.util.AppMarketUtil;
import com.alroza.xinfeng.util.ClickThrottle;
import com.alroza.xinfeng.util.DateUtils;
import com.alroza.xinfeng.util.FileHelper;
import com.alroza.xinfeng.util.NetworkUtil;
import com.alroza.xinfeng.util.PreferenceStore;
import com.alroza.xinfeng.util.VipDialogHelper;
import com.alroza.xinfeng.ui.AbortActivity;
import com.alroza.xinfeng.ui.device.DeviceManagerActivity;
import com.alroza.xinfeng.ui.layout.CustomItemLayout1;
import com.alroza.xinfeng.ui.msg.AppMsgActivity;
import com.alroza.xinfeng.ui.setting.EagleSettingActivity;
import com.alroza.xinfeng.ui.setting.PushSettingActivity;
import com.alroza.xinfeng.ui.setting.SettingAirNormActivity;
import com.alroza.xinfeng.ui.user.UserInfoEditActivity;
import com.briroza.core.base.BaseViewFragment;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Response;

public class AccountFragment extends BaseViewFragment {

    /**
     * Receives taps on the name row; when it is null those taps do nothing.
     */
    private OnActionListener listener;

    /**
     * Last user drawn by updateUserInfo. The device-manager and user-info rows stay inert while it
     * is null, that is until a logged-in user has been rendered.
     */
    private UserInfo userInfo;
    private TextView tvAlias;//用户的昵称

    /**
     * Online flag set by the host through setDeviceOnline. It only affects row colours and the
     * extra passed to the device settings screen the next time those run.
     */
    private boolean deviceOnline;
    private CustomItemLayout1 airNormItem;
    private CustomItemLayout1 userInfoItem;
    private CustomItemLayout1 deviceItem;
    private View msgItem;
    private View logItem;


    @Override
    public int getLayoutId() {
        return R.layout.aw_fragment_account;
    }

    @Override
    public void loadData() {
        // Passing true bypasses the 60-second throttle, so each data load makes a network request
        // when a user is logged in.
        fetchUserInfo(true);
    }

    @Override
    protected void initViews() {
        // One listener instance serves every row except the language row, and it dispatches on the
        // clicked view.
        ItemClickListener listener = new ItemClickListener();
        findView(R.id.tv_set_name).setOnClickListener(listener);
        msgItem = findView(R.id.tv_set_msg);
        msgItem.setOnClickListener(listener);
        deviceItem = findView(R.id.tv_set_device);
        deviceItem.setOnClickListener(listener);

        findView(R.id.tv_manual_ab).setOnClickListener(listener);
        findView(R.id.tv_set_username).setOnClickListener(listener);
        findView(R.id.tv_set_push).setOnClickListener(listener);

        airNormItem = findView(R.id.tv_set_norm);
        airNormItem.setOnClickListener(listener);

        userInfoItem = findView(R.id.tv_user_info);
        userInfoItem.setOnClickListener(listener);
        tvAlias = findView(R.id.tv_alias);

        findView(R.id.iv_logout).setOnClickListener(listener);

        findView(R.id.tv_clear).setOnClickListener(listener);
        findView(R.id.tv_complain).setOnClickListener(listener);
        logItem = findView(R.id.tv_send_log);
        logItem.setOnClickListener(listener);

        //语言选择：default -> en -> zh -> default
        final String language = PreferenceStore.getInstance().getString("app_language", "default");
        findView(R.id.tv_language).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String languageNew;
                if ("default".equals(language)) {
                    languageNew = "en";
                } else if ("en".equals(language)) {
                    languageNew = "zh";
                } else if ("zh".equals(language)) {
                    languageNew = "default";
                } else {
                    // A stored value outside the three known codes stores null.
                    languageNew = null;
                }
                PreferenceStore.getInstance().putString("app_language", languageNew);
                // Subscribers to this event are left to apply the newly stored language.
                EventBus.getDefault().post(new LanguageChangeEvent());
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * The badge doubles as a loading indicator, and the device-row click clears it again.
     */
    public void setDeviceItemLoading(boolean loading) {
        if (loading) {
            deviceItem.showBadge();
        } else {
            deviceItem.clearBadge();
        }
    }

    public void onNameChanged(String name) {
    }

    /**
     * 用户信息改变后，刷新
     */
    public void refreshUserInfo(boolean isOnline) {
        // Reads the cached user rather than calling the server. A null user renders the logged-out
        // state.
        UserInfo userInfo = UserManager.getInstance().getUserInfo();
        updateUserInfo(userInfo);
        updateDeviceItem(isOnline);
    }

    /**
     * 刷新空气质量标准
     */
    public void refreshAirNorm() {
        airNormItem.setItemState(AirLevelHelper.INSTANCE.getStandardName());
    }

    /**
     * Blocking dialog: it cannot be cancelled by back or outside taps. Confirming opens the app's
     * store detail page for the given package id.
     */
    private void showUpgradeDialog() {
        MessageDialog.Builder builder = new MessageDialog.Builder(getContext());
        builder.setCancelable(false);
        builder.setCanceledOnTouchOutside(false);
        //标题设置
        builder.setTitle("\u65b0\u7248\u672c\u4e0a\u7ebf");
        //内容设置
        builder.setMessage("\u4e3a\u4e86\u60a8\u7684\u4f7f\u7528\u4f53\u9a8c\uff0c\u5efa\u8bae\u60a8\u5c3d\u5feb\u5347\u7ea7");
        //取消按钮
        builder.setCancelText("\u6682\u4e0d\u5347\u7ea7");
        //确定按钮
        builder.setConfirmText("\u7acb\u5373\u5347\u7ea7");
        builder.setCallback(messageDialog -> {
            messageDialog.dismiss();
            //进入应用详情
            AppMarketUtil.openAppDetail(getActivity(), "com.alroza.xinfeng");
        });
        //显示对话框
        builder.build().show();
    }

    /**
     * 拉取用户信息
     */
    public void fetchUserInfo(boolean showLoading) {
        // Guards the view updates below, which need views that are still attached.
        if (isDetached()) {
            return;
        }
        UserInfo userInfo = UserManager.getInstance().getUserInfo();
        // Runs before the null-user check, so the air norm row is refreshed even when nobody is
        // logged in.
        refreshAirNorm();
        if (userInfo == null) {
            return;
        }
        refreshUserInfo(true);
        // Throttle: if lastUpdate was 30 s ago and showLoading is false, no request is sent. At 61
        // s, or with showLoading true, the request goes out.
        if (System.currentTimeMillis() - userInfo.getLastUpdate() < 60 * 1000 && !showLoading) {
            return;
        }
        // Stamped before the request is sent, so a failed request still suppresses non-forced
        // refreshes for the next minute.
        userInfo.setLastUpdate(System.currentTimeMillis());
        // Levels are captured before the request so the response can be compared against them to
        // detect level changes.
        final int level = userInfo.getLevel();
        final int awLevel = userInfo.getAwLevel();
        final int aw20Level = userInfo.getAw20Level();
        UserService.getUserInfo(UserManager.getInstance().getUid(), new ApiCallback<ApiResponse<UserInfo>>() {

            @Override
            public void handleFailure(Call<ApiResponse<UserInfo>> call, Throwable t) {
                super.handleFailure(call, t);
                ToastUtils.show("\u83b7\u53d6\u7528\u6237\u4fe1\u606f\u5931\u8d25");
            }

            @Override
            public void onSuccess(Call<ApiResponse<UserInfo>> call, Response<ApiResponse<UserInfo>> response) {
                super.onSuccess(call, response);
                // The callback can arrive after the fragment has left its activity. Everything
                // below needs an activity, so it stops here.
                if (getActivity() == null) {
                    return;
                }
                UserInfo userInfo = response.body().data;

                // Each of the three level kinds (codes 1, 2 and 20 passed to the dialog) shows a
                // welcome only when the level changed and the new level is above zero. For
                // example, going from 2 to 3 shows it, while going from 2 to 0 does not.
                if (level != userInfo.getLevel() && userInfo.getLevel() > 0) {
                    VipDialogHelper.showMemberWelcome(getActivity(), 1, userInfo.getLevel(), userInfo.getNextScore(), true);
                }
                if (awLevel != userInfo.getAwLevel() && userInfo.getAwLevel() > 0) {
                    VipDialogHelper.showMemberWelcome(getActivity(), 2, userInfo.getAwLevel(), userInfo.getAwNextScore(), true);
                }
                if (aw20Level != userInfo.getAw20Level() && userInfo.getAw20Level() > 0) {
                    VipDialogHelper.showMemberWelcome(getActivity(), 20, userInfo.getAw20Level(), userInfo.getAw20NextScore(), true);
                }
                // The cache is updated before refreshUserInfo, because that method reads the user
                // back from UserManager.
                UserManager.getInstance().updateUserInfo(userInfo);
                refreshUserInfo(true);

                checkUpgrade(userInfo);

                if (!TextUtils.isEmpty(userInfo.getScreenDisplayFile())) {
                    GlideApp.with(getActivity()).asBitmap().load(userInfo.getScreenDisplayFile()).into(new com.bumptech.glide.request.target.CustomTarget<Bitmap>() {

                        @Override
                        public void onLoadCleared(Drawable placeholder) {
                        }

                        @Override
                        public void onResourceReady(Bitmap resource, com.bumptech.glide.request.transition.Transition<? super Bitmap> transition) {
                        }
                    });
                }
            }
        });
    }

    /**
     * 检测版本升级
     */
    private void checkUpgrade(UserInfo userInfo) {
        // An empty upgrade version from the server means no prompt.
        String version = userInfo.getUpgradeVersion();
        if (TextUtils.isEmpty(version)) {
            return;
        }
        //比较是否跟上次提示的一样
        String lastUpgradeTipVersion = PreferenceStore.getInstance().getString("app_update_version", null);
        // Returns early when this version was already recorded, so each server version leads to at
        // most one prompt.
        if (!TextUtils.isEmpty(lastUpgradeTipVersion) && lastUpgradeTipVersion.equals(version)) {
            return;
        }
        // The version is recorded before the comparison with the running version, so a version
        // equal to the current one is also marked as seen.
        PreferenceStore.getInstance().putString("app_update_version", version);
        //与当前版本相同则不提示
        String version2 = version.replace(".", "");
        // Dots are stripped from both sides before comparing, so "3.1.3" becomes "313". A server
        // version of "3.1.4" becomes "314", which differs, so the dialog is shown.
        String currentVersion = "3.1.3".replace(".", "");
        if (currentVersion.equals(version2)) {
            return;
        }
        showUpgradeDialog();
    }

    class ItemClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Rapid repeated taps are dropped here before any branch runs.
            if (!ClickThrottle.allowClick()) {
                return;
            }
            if (v.getId() == R.id.tv_set_device) {
                Device device = DeviceState.getInstance().getSelectedDevice();
                if (device != null) {
                    // Type 1 opens EagleSettingActivity and type 3 opens FanSettingActivity; every
                    // other type falls through to AwSettingActivity. Each screen receives the
                    // device and the current deviceOnline flag.
                    if (device.getDeviceType() == 1) {
                        Intent intent = new Intent(getActivity(), EagleSettingActivity.class);
                        intent.putExtra("bundle_key_device_detail", device);
                        intent.putExtra("device_is_online_flag", deviceOnline);
                        startActivity(intent);
                    } else if (device.getDeviceType() == 3) {
                        Intent intent = new Intent(getActivity(), FanSettingActivity.class);
                        intent.putExtra("bundle_key_device_detail", device);
                        // The extra type value is only added for air-water type 20. The fan screen
                        // gets no type extra otherwise.
                        if (device.getAirWaterType() == 20) {
                            intent.putExtra("bundle_key_device_type", 20);
                        }
                        intent.putExtra("device_is_online_flag", deviceOnline);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(getActivity(), AwSettingActivity.class);
                        intent.putExtra("bundle_key_device_detail", device);
                        intent.putExtra("device_is_online_flag", deviceOnline);
                        startActivity(intent);
                    }
                }
                // Cleared even when no device is selected, which ends any loading badge set
                // through setDeviceItemLoading.
                deviceItem.clearBadge();
            }
            else if (v.getId() == R.id.tv_set_name) {
                if (listener != null) {
                    listener.onAction();
                }
            }
            // 消息中心
            else if (v.getId() == R.id.tv_set_msg) {
                Intent intent = new Intent(getActivity(), AppMsgActivity.class);
                startActivity(intent);
            }
            // 设备管理
            else if (v.getId() == R.id.tv_set_username) {
                // The network check comes first, so the toast appears even when no user has been
                // rendered.
                if (!NetworkUtil.isNetworkAvailable(getActivity())) {
                    ToastUtils.show("\u5f53\u524d\u65e0\u7f51\u7edc");
                    return;
                }
                if (userInfo != null) {
                    Intent intent = new Intent(getActivity(), DeviceManagerActivity.class);
                    startActivity(intent);
                }
            }
            // 用户信息
            else if (v == userInfoItem) {
                if (userInfo != null) {
                    Intent intent = new Intent(getActivity(), UserInfoEditActivity.class);
                    // Passes the UserManager copy of the user, not the userInfo field, although
                    // the field must be non-null to get here.
                    intent.putExtra("bundle_key_user_info", UserManager.getInstance().getUserInfo());
                    startActivity(intent);
                }
            }
            // 账号设置
            else if (v.getId() == R.id.tv_clear) {
                Intent intent = new Intent(getActivity(), AccountActivity.class);
                startActivity(intent);
            }
            else if (v.getId() == R.id.iv_logout) {
                // In test mode the logout row does nothing.
                if (!AirMxApplication.getInstance().isTestMode()) {
                    // 退出登录
                    showLogoutDialog();
                }
            }
            // 空气质量标准
            else if (v == airNormItem) {
                Intent intent = new Intent(getActivity(), SettingAirNormActivity.class);
                startActivity(intent);
            }
            else if (v.getId() == R.id.tv_manual_ab) {
                Intent intent = new Intent(getActivity(), AbortActivity.class);
                getActivity().startActivity(intent);
            }
            // 推送设置
            else if (v.getId() == R.id.tv_set_push) {
                Intent intent = new Intent(getActivity(), PushSettingActivity.class);
                getActivity().startActivity(intent);
            }
            // 日志上报
            else if (v.getId() == R.id.tv_send_log) {
                String logDir = FileHelper.getLogDir();
                File logDirFile = new File(logDir);
                if (logDirFile.exists() && logDirFile.isDirectory()) {
                    File[] fs = logDirFile.listFiles();
                    if (fs != null && fs.length > 0) {
                        // 最新修改的文件排在最前
                        Arrays.sort(fs, new Comparator<File>() {
                            @Override
                            public int compare(File o1, File o2) {
                                return Long.compare(o2.lastModified(), o1.lastModified());
                            }
                        });
                        File file = fs[0];
                        //复制&重命名文件，以使用当前时间戳
                        File newFile = new File(file.getParent(), DateUtils.formatDate(System.currentTimeMillis(), "yyyyMMdd_HHmmss") + "_log.txt");
                        // The log is copied to the new name and the original is then renamed onto
                        // that same path. The result of renameTo is ignored.
                        FileHelper.copyFile(file, newFile);
                        file.renameTo(newFile);
                        String path = newFile.getAbsolutePath();
                        // shareText sends the renamed file itself, found by its absolute path.
                        ShareManager.getInstance().shareText(ShareChannel.WX_FRIENDS, path, null);
                    }
                }
            }
        }
    }

    public void setDeviceName(String accessDeviceName) {
        // Only changes the label text; colours and badge are left as they are.
        deviceItem.setItemState(accessDeviceName);
    }

    public interface OnActionListener {
        void onAction();
    }

    public void setListener(OnActionListener listener) {
        this.listener = listener;
    }

    /**
     * 更新设备信息
     */
    private void updateDeviceItem(boolean isOnline) {
        // The device row shows the selected device's name only when a device exists and the caller
        // reports it online. Every other case resets the row.
        Device device = DeviceState.getInstance().getSelectedDevice();
        if (device != null) {
            if (isOnline) {
                // Colours use the deviceOnline field, not the isOnline argument, so the two flags
                // can differ.
                deviceItem.applyDefaultColors(true, deviceOnline);
                deviceItem.setItemState(device.getName());
            } else {
                resetDeviceItem();
            }
            device.getForbidden();
        } else {
            resetDeviceItem();
        }
    }

    /**
     * 更新用户信息
     */
    private void updateUserInfo(UserInfo userInfo) {
        // The field is replaced even with null, which disables the rows that need a user.
        this.userInfo = userInfo;
        if (userInfo != null) {
            if (!TextUtils.isEmpty(userInfo.getNickName())) {
                tvAlias.setText(userInfo.getNickName());
            } else {
                // Falls back to a fixed label when the nickname is empty. The user-info row then
                // mirrors whatever the alias shows.
                tvAlias.setText("AirMx");
            }
            userInfoItem.setItemState(tvAlias.getText().toString());
        } else {
            tvAlias.setText(R.string.not_login);
            userInfoItem.setItemState(null);
        }
        ((MainActivityNew) getActivity()).onUserInfoUpdated();
    }

    /**
     * 设置没有设备样式
     */
    public void resetDeviceItem() {
        // An empty label, no badge and the "no device" colour scheme.
        deviceItem.setItemState("");
        deviceItem.clearBadge();
        deviceItem.applyDefaultColors(false, deviceOnline);
    }

    public void setDeviceOnline(boolean online) {
        // Nothing is redrawn here; the new value shows on the next updateDeviceItem or
        // resetDeviceItem call.
        deviceOnline = online;
    }

    /**
     * 退出登录
     */
    private void showLogoutDialog() {
        CommonDialog.DialogBuilder builder = new CommonDialog.DialogBuilder(getActivity());
        builder.setTitle(R.string.confirmToExit);
        builder.setCancelText(R.string.text_dialog_cancel);
        builder.setConfirmText(R.string.text_dialog_btn_exit);
        // The user must choose a button. Logout runs only when the confirm flag is true, and both
        // buttons dismiss the dialog.
        builder.setCancelable(false);
        builder.setConfirmListener((dialog, confirm) -> {
            dialog.dismiss();
            if (confirm) {
                AirMxApplication.getInstance().logout();
            }
        });
        CommonDialog dialog = builder.build();
        dialog.show();
    }
}
