/*
 * Shows the signed-in user's phone and WeChat bindings and lets the user bind a phone, bind or
 * unbind WeChat, or open the account-removal screen. The cached UserInfo held by UserManager is
 * the shared state: onCreate, reloadUserInfo and refreshUserInfo copy it into the userInfo field,
 * and updateItemStates redraws the rows from that field. Binding WeChat runs the WeChat
 * authorization first and then AccountPresenter.bindWeChat. Some server error codes divert to the
 * merge screen or to a confirm dialog that retries the bind with another type. After a successful
 * bind, unbind or phone binding, the user record is re-fetched or patched and the rows are
 * redrawn.
 */
package com.alroza.xinfeng.ui.account;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.alroza.xinfeng.AirMxApplication;
import com.alroza.xinfeng.R;
import com.alroza.xinfeng.UserManager;
import com.alroza.xinfeng.common.http.ApiCallback;
import com.alroza.xinfeng.common.http.ApiException;
import com.alroza.xinfeng.common.http.ApiResponse;
import com.alroza.xinfeng.common.widgets.CommonDialog;
import com.alroza.xinfeng.common.widgets.ToastUtils;
import com.alroza.xinfeng.model.UserInfo;
import com.alroza.xinfeng.model.WeiXinAccess;
import com.alroza.xinfeng.ui.layout.CustomItemLayout1;
import com.alroza.xinfeng.ui.layout.CustomItemTogglebarLayout;
import com.alroza.xinfeng.ui.user.BindPhoneActivity;
import com.alroza.xinfeng.util.ClickThrottle;
import com.alroza.xinfeng.util.NetworkUtil;
import com.alroza.xinfeng.wxapi.WeChatHelper;
import com.briroza.core.base.ToolbarStatusBarActivity;
import com.briroza.core.net.WeixinApi;

import retrofit2.Call;
import retrofit2.Response;

public class AccountActivity extends ToolbarStatusBarActivity {

    /**
     * One presenter instance serves the bind, unbind and user-info requests of this screen.
     */
    private final AccountPresenter presenter = new AccountPresenter();

    private CustomItemLayout1 phoneItem;
    private CustomItemTogglebarLayout weChatToggle;
    private CustomItemLayout1 weChatItem;

    /**
     * Snapshot of UserManager's cached user. When it is null, every row shows the unbound text and
     * the click handler ignores phone and WeChat taps.
     */
    private UserInfo userInfo;

    /**
     * Shared listener for the three rows. The phone row is matched by reference, and the two
     * WeChat rows by view id.
     */
    class ClickHandler implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // The throttle check comes first so that rapid repeat taps start no second activity,
            // dialog or authorization.
            if (!ClickThrottle.allowClick()) {
                return;
            }

            if (v == phoneItem) {
                if (userInfo != null) {
                    Intent intent = new Intent(AccountActivity.this, BindPhoneActivity.class);
                    // Request code 0x1001 is matched in onActivityResult, which refreshes the user
                    // only on RESULT_OK.
                    startActivityForResult(intent, 0x1001);
                }
            } else if (v.getId() == R.id.item_wechat_toggle) {
                if (!NetworkUtil.isNetworkAvailable(AccountActivity.this)) {
                    ToastUtils.show("当前无网络");
                    return;
                }
                if (userInfo != null) {
                    // The toggle row has three outcomes. WeChat bound and phone present opens the
                    // unbind dialog. WeChat bound without a phone shows a toast refusing the
                    // unbind. No WeChat id starts authorization.
                    if (!TextUtils.isEmpty(userInfo.getWexinId())) {
                        if (TextUtils.isEmpty(userInfo.getPhone())) {
                            ToastUtils.show("请先绑定手机号再解绑");
                        } else {
                            // In test mode the unbind dialog is not shown, and the tap does
                            // nothing further.
                            if (!AirMxApplication.getInstance().isTestMode()) {
                                showUnbindDialog();
                            }
                        }
                    } else {
                        startWeChatAuth();
                    }
                }
            } else if (v.getId() == R.id.item_wechat) {
                if (!NetworkUtil.isNetworkAvailable(AccountActivity.this)) {
                    ToastUtils.show("当前无网络");
                    return;
                }
                // Unlike the toggle row, this row only handles an already bound WeChat; with no
                // WeChat id the tap does nothing.
                if (userInfo != null && !TextUtils.isEmpty(userInfo.getWexinId())) {
                    if (TextUtils.isEmpty(userInfo.getPhone())) {
                        ToastUtils.show("请先绑定手机号再解绑");
                    } else {
                        if (!AirMxApplication.getInstance().isTestMode()) {
                            showUnbindDialog();
                        }
                    }
                }
            }
        }
    }

    /**
     * Redraws all three rows from userInfo. It must run after initViews because it dereferences
     * the row fields.
     */
    private void updateItemStates() {
        String defaultState = getString(R.string.unbound);
        if (userInfo != null) {
            // An empty phone shows the unbound text; otherwise the row shows the value of
            // getGonePhnoe.
            phoneItem.setItemState(TextUtils.isEmpty(userInfo.getPhone()) ? defaultState : userInfo.getGonePhnoe());
            if (!TextUtils.isEmpty(userInfo.getWexinId())) {
                // The switch is turned on only when its state is not already 4, and turned off
                // below only when it is not already 1, so those states are left as they are.
                if (weChatToggle.getSwitchState() != 4) {
                    weChatToggle.setSwitchState(true);
                }
                // The WeChat name falls back to the nickname. Example: an empty weiName and a
                // nickName of "nick" shows "nick" on both WeChat rows.
                String weiName = TextUtils.isEmpty(userInfo.getWeiName()) ? userInfo.getNickName() : userInfo.getWeiName();
                weChatToggle.setItemState(weiName);
                weChatItem.setItemState(weiName);
            } else {
                if (weChatToggle.getSwitchState() != 1) {
                    weChatToggle.setSwitchState(false);
                }
                weChatToggle.setItemState(defaultState);
                weChatItem.setItemState(defaultState);
            }
        } else {
            phoneItem.setItemState(defaultState);
            weChatToggle.setItemState(defaultState);
            weChatItem.setItemState(defaultState);
        }

        // Exactly one WeChat row is visible. The plain row shows when a user exists without a
        // phone; the toggle row shows otherwise, including when userInfo is null.
        if (userInfo != null && TextUtils.isEmpty(userInfo.getPhone())) {
            weChatToggle.setVisibility(View.GONE);
            weChatItem.setVisibility(View.VISIBLE);
        } else {
            weChatToggle.setVisibility(View.VISIBLE);
            weChatItem.setVisibility(View.GONE);
        }
    }

    private void initViews() {
        findViewById(R.id.create_area).setOnClickListener((v) -> {
            Intent intent = new Intent(AccountActivity.this, AccountDestroyActivity.class);
            startActivity(intent);
        });

        ClickHandler handler = new ClickHandler();
        phoneItem = findViewById(R.id.item_phone);
        phoneItem.setOnClickListener(handler);
        weChatToggle = findViewById(R.id.item_wechat_toggle);
        // The switch starts disabled and off; updateItemStates later sets its on/off state from
        // the WeChat id.
        weChatToggle.setSwitchEnabled(false);
        weChatToggle.setSwitchState(false);
        weChatToggle.setOnClickListener(handler);
        weChatItem = findViewById(R.id.item_wechat);
        weChatItem.setOnClickListener(handler);
    }

    /**
     * Proceeds only when WeChat is installed. Both callbacks are posted with runOnUiThread, so the
     * toast and the bind request start on the main thread whichever thread the helper reports on.
     */
    private void startWeChatAuth() {
        final WeChatHelper helper = WeChatHelper.getInstance();
        if (!helper.isInstalled()) {
            ToastUtils.show("您还没有安装微信");
            return;
        }
        helper.requestAccessToken(new WeixinApi.ResultCallback<WeiXinAccess>() {

            @Override
            public void onError(Exception e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.show(R.string.auth_failed);
                    }
                });
            }

            @Override
            public void onSuccess(final WeiXinAccess data) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The first bind attempt after authorization uses type 0.
                        bindWeChat(data.getOpenid(), data.getAccessToken(), 0);
                    }
                });
            }
        });
    }

    /**
     * Sends openId and accessToken for the current uid. Type is 0 on the first attempt and 3 after
     * the user confirms in confirmMergeAccount.
     */
    private void bindWeChat(final String openId, final String accessToken, int type) {
        showDefaultLoading();
        presenter.bindWeChat(UserManager.getInstance().getUid(), openId, accessToken, type, new ApiCallback<ApiResponse>() {
            @Override
            public void handleFailure(Call<ApiResponse> call, Throwable t) {
                super.handleFailure(call, t);
                // handled stays false for non-ResultException failures and for unrecognized codes,
                // which then fall through to the generic failure toast.
                boolean handled = false;
                cancelLoadingMessage();
                if (t instanceof ApiException.ResultException) {
                    int errCode = ((ApiException.ResultException) t).getErrCode();
                    if (errCode == 10117) {
                        ToastUtils.show("已经绑定了此微信");
                        // Code 10117 redraws the rows from the existing userInfo without a network
                        // fetch.
                        updateItemStates();
                        handled = true;
                    } else if (errCode == 10119) {
                        //跳转合并账号页面,且账号类型为openId类型
                        AccountMargeActivity.startMergeByOpenId(AccountActivity.this, openId, accessToken, 0X1109);
                        handled = true;
                    } else if (errCode == 10120) {
                        // Code 10120 asks the user before retrying; the loading indicator was
                        // already cancelled above.
                        confirmMergeAccount(openId, accessToken);
                        handled = true;
                    }
                }
                if (!handled) {
                    ToastUtils.show("绑定失败");
                }
            }

            @Override
            public void onSuccess(Call<ApiResponse> call, Response<ApiResponse> response) {
                super.onSuccess(call, response);
                cancelLoadingMessage();
                // Success re-fetches the user, so the new WeChat id and name appear once that
                // response arrives.
                refreshUserInfo();
                ToastUtils.show("绑定成功");
            }
        });
    }

    private void confirmMergeAccount(final String openId, final String accessToken) {
        CommonDialog.DialogBuilder builder = new CommonDialog.DialogBuilder(this);
        builder.setMessage("该微信号已被其它账号绑定，是否绑定至本账号？");
        builder.setCancelText("取消");
        builder.setConfirmText("绑定");
        // Both buttons dismiss the dialog. Only the confirm button retries, passing type 3 with
        // the same openId and token.
        builder.setConfirmListener((dialog, positive) -> {
            dialog.dismiss();
            if (positive) {
                bindWeChat(openId, accessToken, 3);
            }
        });
        CommonDialog dialog = builder.build();
        dialog.show();
    }

    private void showUnbindDialog() {
        CommonDialog.DialogBuilder dialogBuilder = new CommonDialog.DialogBuilder(this);
        dialogBuilder.setTitle(R.string.destroy_account_title);
        dialogBuilder.setMessage(R.string.destroy_account_message);
        dialogBuilder.setCancelText(R.string.destroy_account_not);
        dialogBuilder.setConfirmText(R.string.destroy_account_confirm);
        dialogBuilder.setConfirmTextColor(R.color.dialog_positive);
        // The dialog is not cancelable, so the user must pick one of its two buttons.
        dialogBuilder.setCancelable(false);
        dialogBuilder.setConfirmListener((dialog, positive) -> {
            dialog.dismiss();
            if (positive) {
                unbindWeChat(UserManager.getInstance().getUid());
            }
        });
        CommonDialog logoutDialog = dialogBuilder.build();
        logoutDialog.show();
    }

    private void unbindWeChat(long userId) {
        showDefaultLoading();
        presenter.unbindWeChat(userId, new ApiCallback<ApiResponse>() {

            @Override
            public void onError(String msg) {
                super.onError(msg);
                cancelLoadingMessage();
                ToastUtils.show("解绑失败");
            }

            @Override
            public void onSuccess(Call<ApiResponse> call, Response<ApiResponse> response) {
                super.onSuccess(call, response);
                cancelLoadingMessage();
                ToastUtils.show("解绑成功");
                // Clears the WeChat fields on UserManager's cached object instead of fetching the
                // user again. reloadUserInfo then re-reads that object, so the rows switch to the
                // unbound state.
                UserInfo info = UserManager.getInstance().getUserInfo();
                if (info != null) {
                    info.setWeiName(null);
                    info.setWexinId(null);
                }
                reloadUserInfo();
            }
        });
    }

    @Override
    public int getToolbarTitleResId() {
        return R.string.title_account;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the phone-binding request code is handled here.
        if (requestCode == 0x1001) {
            if (resultCode == RESULT_OK) {
                refreshUserInfo();
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account);
        // Order matters: read the cached user, bind the views, then draw. updateItemStates needs
        // both the field and the views.
        userInfo = UserManager.getInstance().getUserInfo();
        initViews();
        updateItemStates();
    }

    /**
     * Re-reads the cached user and returns without any request when none is cached. Otherwise it
     * stamps lastUpdate with the current time and fetches the user by uid. On success it stores
     * the result in UserManager and redraws through reloadUserInfo; failure only shows a toast and
     * leaves the rows as they were.
     */
    public void refreshUserInfo() {
        userInfo = UserManager.getInstance().getUserInfo();
        if (userInfo == null) {
            return;
        }
        userInfo.setLastUpdate(System.currentTimeMillis());
        presenter.getUserInfo(
                UserManager.getInstance().getUid(),
                new ApiCallback<ApiResponse<UserInfo>>() {
                    @Override
                    public void handleFailure(Call<ApiResponse<UserInfo>> call, Throwable t) {
                        super.handleFailure(call, t);
                        ToastUtils.show("获取用户信息失败");
                    }

                    @Override
                    public void onSuccess(Call<ApiResponse<UserInfo>> call, Response<ApiResponse<UserInfo>> response) {
                        super.onSuccess(call, response);
                        // This local variable shadows the field. The field is set afterwards by
                        // reloadUserInfo, from UserManager, once the update is stored.
                        UserInfo userInfo = response.body().data;
                        UserManager.getInstance().updateUserInfo(userInfo);
                        reloadUserInfo();
                    }
                }
        );
    }

    /**
     * Redraws from UserManager's cache without any network call.
     */
    public void reloadUserInfo() {
        userInfo = UserManager.getInstance().getUserInfo();
        updateItemStates();
    }
}
