/*
 * Shows a device report as a web page, lets the user pick a share model from tabs and toggle that
 * model's templates, then captures the page as an image and shares it. Startup reads the device
 * and ids from the intent, loads a first page URL and fetches the models. When the models arrive,
 * setupTabs builds the tabs, and loadModel rebuilds the template list and reloads the page with
 * the selected template ids. The page reports through the script bridge whether sharing is ready,
 * which sets shareMenuState and refreshes the share menu item. A share on any channel other than
 * the album or WX_FRIENDS sets hasShared, which finish turns into the activity result, and for
 * model 10001 it also asks the server for a reward status that may update the stored user level.
 */
package com.alroza.airwater.report;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentTransaction;

import com.baidu.ylting.lib_permission.PermissionRequester;
import com.baidu.ylting.lib_permission.callback.PermissionCallback;
import com.alroza.xinfeng.R;
import com.alroza.xinfeng.UserManager;
import com.alroza.xinfeng.common.http.ApiException;
import com.alroza.xinfeng.common.widgets.RewardToast;
import com.alroza.xinfeng.common.widgets.TabLayout;
import com.alroza.xinfeng.common.widgets.ToastUtils;
import com.alroza.xinfeng.event.DeviceHolder;
import com.alroza.xinfeng.model.Device;
import com.alroza.xinfeng.model.ShareModel;
import com.alroza.xinfeng.model.UserInfo;
import com.alroza.xinfeng.model.VipStatus;
import com.alroza.xinfeng.share.BitmapShareUtils;
import com.alroza.xinfeng.share.ShareChannel;
import com.alroza.xinfeng.share.ShareContentType;
import com.alroza.xinfeng.share.ShareListener;
import com.alroza.xinfeng.share.ShareManager;
import com.alroza.xinfeng.ui.device.DeviceLocationEdit;
import com.alroza.xinfeng.ui.layout.ItemShareTempLayout;
import com.alroza.xinfeng.util.Md5Util;
import com.alroza.xinfeng.util.PreferenceStore;
import com.alroza.xinfeng.util.VipDialogHelper;
import com.alroza.xinfeng.util.WebViewCapture;
import com.briroza.core.base.ToolbarStatusBarActivity;
import com.briroza.core.base.WebViewFragment;
import com.briroza.core.net.ServerUrl;

import app.api2.DeviceApi;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.io.Serializable;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import wendu.dsbridge.DWebView;
import wendu.dsbridge.ScrollInterface;

/**
 * 选择模板并分享报告的页面
 */

public class AwReportShareActivity extends ToolbarStatusBarActivity {

    /**
     * Comes from the intent extra. onCreate may rewrite its device type to 20, and that type then
     * decides the model query, the reward task id and which user level fields are updated.
     */
    private Device device;

    /**
     * 分享菜单状态，由网页回调设置，为 1 时可分享
     */
    private int shareMenuState = 0;

    /**
     * Read from the intent, default 10001. It is sent with the model query, and loadModel falls
     * back to shareTempId when this model shows no templates.
     */
    private int shareModelId;
    private int shareTempId;

    /**
     * 是否已分享标记
     */
    private boolean hasShared = false;

    /**
     * Set to 1 only through startForResult, otherwise 0. It decides whether a failed reward
     * request shows a specific error (1) or still reports success.
     */
    private int form;

    /**
     * Stays null until setupTabs receives a non-empty list, so canDeselectTemp checks for null
     * before indexing.
     */
    private List<ShareModel> shareModels;

    // view
    private TabLayout tabLayout;
    private LinearLayout listContainer;
    private View bottomHint;
    private WebViewFragment webFragment;
    private View guideView;

    /**
     * At most one dialog is kept. showShareDialog dismisses the old one before opening a new one,
     * and the listener's onStart dismisses it once a channel starts.
     */
    private Dialog shareDialog;

    /**
     * Always asks for model 10001 and marks form 1, so a failed reward request goes through
     * handleShareError; the caller then gets RESULT_OK or RESULT_CANCELED from finish.
     */
    public static void startForResult(Activity activity, Device device, int shareTempId, int requestCode) {
        Intent intent = new Intent(activity, AwReportShareActivity.class);
        intent.putExtra("bundle_key_aw_info", device);
        intent.putExtra("bundle_key_share_model_id", 10001);
        intent.putExtra("bundle_key_share_temp_id", shareTempId);
        intent.putExtra("bundle_key_form", 1);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Same extras as startForResult except the form flag, so form is read as 0 and no result is
     * awaited.
     */
    public static void start(Context context, Device device, int shareTempId) {
        Intent intent = new Intent(context, AwReportShareActivity.class);
        intent.putExtra("bundle_key_aw_info", device);
        intent.putExtra("bundle_key_share_model_id", 10001);
        intent.putExtra("bundle_key_share_temp_id", shareTempId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing model or template id falls back to 10001, the same value the two start methods
        // pass for the model.
        shareModelId = getIntent().getIntExtra("bundle_key_share_model_id", 10001);
        shareTempId = getIntent().getIntExtra("bundle_key_share_temp_id", 10001);
        Serializable s = getIntent().getSerializableExtra("bundle_key_aw_info");
        if (s instanceof Device) {
            device = (Device) s;
        }
        // Without a device no URL or request can be built, since both read its id and type, so the
        // page closes at once.
        if (device == null) {
            ToastUtils.show("无效参数");
            finish();
            return;
        }
        // Air water types 20, 21 and 30 are all treated as device type 20. This must happen before
        // loadShareModels and any reward request read getDeviceType.
        if (device.getAirWaterType() == 20 ||
                device.getAirWaterType() == 21
                || device.getAirWaterType() == 30) {
            device.setDeviceType(20);
        }
        form = getIntent().getIntExtra("bundle_key_form", 0);
        setContentView(R.layout.activity_report_share);
        bottomHint = findViewById(R.id.layout_bottom_hint);
        guideView = findViewById(R.id.layout_guide);
        tabLayout = findViewById(R.id.tab_layout);
        tabLayout.setTabMode(0);
        listContainer = findViewById(R.id.list_container);
        // The first page uses the ids straight from the intent, as a single template id, so
        // something shows before the models load; loadModel later replaces this URL with one built
        // from the chosen tab.
        webFragment = WebViewFragment.newInstance(buildTempUrl(shareModelId, "" + shareTempId), false, true);
        // The bridge is added before the fragment is attached, so the page's calls to addCity and
        // canShare can reach the activity once it loads.
        webFragment.addJsObject(new ShareJsBridge(), null);
        webFragment.setScrollListener(new ScrollInterface() {
            @Override
            public void onSChanged(WebView webView, final int left, final int top, int old_left, int old_top) {
                // Re-checks on every scroll whether the user has reached the bottom of the page,
                // to show or hide the hint.
                updateBottomHint(webView);
            }
        });
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.frame_layout, webFragment);
        // Allows the commit even if state has already been saved, so a late onCreate does not
        // throw.
        transaction.commitAllowingStateLoss();
        loadShareModels();
        // The guide shows until the user first toggles a template; createTempLayout then stores
        // false in this preference.
        if (PreferenceStore.getInstance().getBoolean("show_report_share_add_temp_guide", true)) {
            guideView.setVisibility(View.VISIBLE);
        } else {
            guideView.setVisibility(View.GONE);
        }
        // Asks for storage write permission while the page opens. All callbacks are empty, so a
        // denial changes nothing here.
        PermissionRequester.getInstance().request(this,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new PermissionCallback() {
                    @Override
                    public void onDenied(String... permission) {
                    }

                    @Override
                    public void onGranted(String... permission) {
                    }

                    @Override
                    public void onDeniedForever(String... permission) {
                    }

                    @Override
                    public void onFinished() {
                    }
                });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_report_share, menu);
        return true;
    }

    /**
     * Runs on the main thread for each DeviceHolder event. Only an event for the device with the
     * same id reloads the report page, so changes to other devices are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventEagleInfoChanged(DeviceHolder eagleInfoHolder) {
        Device d = eagleInfoHolder.getDevice();
        if (d != null && d.getId() == device.getId()) {
            if (webFragment != null) {
                webFragment.reload();
            }
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_share) {
            showShareDialog();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * invalidateOptionsMenu makes this run again. Sharing is enabled only while the page has
     * reported state 1 through canShare, and a tab change resets the state to 0 until the new page
     * reports again.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem menuShare = menu.findItem(R.id.action_share);
        if (shareMenuState == 1) {
            menuShare.setEnabled(true);
        } else {
            menuShare.setEnabled(false);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Every exit, including back and the failure paths that call finish, sets the result here. It
     * is RESULT_OK only after a share that set hasShared.
     */
    @Override
    public void finish() {
        if (!this.hasShared) {
            setResult(RESULT_CANCELED);
        } else {
            setResult(RESULT_OK);
        }
        super.finish();
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public int getToolbarTitleResId() {
        return 0;
    }

    /**
     * A null or empty list closes the page with a failure toast. Each tab's tag holds its model
     * id, which showShareDialog reads back. If several models are marked selected, the last one
     * wins.
     */
    private void setupTabs(List<ShareModel> shareModels) {
        if (shareModels == null || shareModels.isEmpty()) {
            ToastUtils.show("加载数据失败");
            finish();
            return;
        }
        this.shareModels = shareModels;
        int selectIndex = 0;
        for (int i = 0; i < this.shareModels.size(); i++) {
            ShareModel shareModel = this.shareModels.get(i);
            TabLayout.Tab customTab = tabLayout.newTab();
            customTab.setText(shareModel.getName());
            customTab.setTag(shareModel.getModelId());
            if (shareModel.getSelect() == 1) {
                selectIndex = i;
            }
            tabLayout.addTab(customTab, i);
        }
        // The listener is attached only after all tabs are added, so adding tabs loads nothing.
        // Each later selection disables sharing until the new page reports it can share, then
        // reloads the templates and page.
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                shareMenuState = 0;
                invalidateOptionsMenu();
                loadModel(tab.getPosition());
            }
        });
        // Index 0 is loaded directly. Any other index is selected after 200 ms so that the
        // listener above does the loading.
        if (selectIndex == 0) {
            loadModel(selectIndex);
        } else {
            final int position = selectIndex;
            tabLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    tabLayout.getTabAt(position).select();
                }
            }, 200);
        }
    }

    /**
     * Returns true when the index is out of range or models are not loaded. Otherwise it counts
     * selected templates, stopping at two, and allows a deselect only when at least two are
     * selected. For example, flags 1,0,1 give count 2, so deselecting is allowed; flags 1,0,0 give
     * count 1, so it is refused.
     */
    private boolean canDeselectTemp(int modelIndex) {
        if (shareModels == null || shareModels.size() <= modelIndex) {
            return true;
        }
        int count = 0;
        List<ShareModel.Temp> temps = shareModels.get(modelIndex).getTemps();
        for (ShareModel.Temp temp : temps) {
            if (temp.getSelect() == 1) {
                count++;
            }
            if (count >= 2) {
                break;
            }
        }
        return count > 1;
    }

    /**
     * The temp object is the same instance held in shareModels, so setSelect here changes the
     * state that canDeselectTemp and later loadModel calls read.
     */
    private ItemShareTempLayout createTempLayout(final int modelIndex, final ShareModel.Temp temp) {
        final ItemShareTempLayout itemModelLayout = new ItemShareTempLayout(this);
        itemModelLayout.setTempName(temp.getName());
        itemModelLayout.setSelected(temp.getSelect() == 1);
        itemModelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean selected = v.isSelected();
                // Stops the user from clearing the last selected template, so the page always has
                // at least one to show.
                if (selected && !canDeselectTemp(modelIndex)) {
                    ToastUtils.show("至少要选中一个");
                    return;
                }
                v.setSelected(!selected);
                temp.setSelect(selected ? 0 : 1);
                // Tells the page which template was toggled and its new flag (1 selected, 0 not)
                // instead of reloading the URL.
                webFragment.callJsHandler("selectTemp", new Object[]{temp.getId(), temp.getSelect()});
                // Waits 300 ms before re-checking the bottom hint, as the page height may change
                // after the page applies the toggle.
                v.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        updateBottomHint(webFragment.getWebView());
                    }
                }, 300);
                // Any toggle, even a refused one, never reaches this line, but each accepted one
                // hides the guide for good.
                PreferenceStore.getInstance().putBoolean("show_report_share_add_temp_guide", false);
                guideView.setVisibility(View.GONE);
            }
        });
        return itemModelLayout;
    }

    /**
     * For example, with device id 5, uid 9, model 10001 and ids "3_7", the result is the base URL
     * followed by awShare/temp?awId=5&uid=9&sig=...&modelId=10001&id=3_7. The signature is rebuilt
     * on every call.
     */
    public String buildTempUrl(int modelId, String tempIds) {
        StringBuilder sb = new StringBuilder();
        sb.append(ServerUrl.getBaseUrl());
        sb.append("awShare/temp");
        sb.append("?awId=").append(device.getId());
        sb.append("&uid=").append(UserManager.getInstance().getUid());
        sb.append("&sig=").append(buildSignature());
        sb.append("&modelId=").append(modelId);
        sb.append("&id=").append(tempIds);
        return sb.toString();
    }

    private String buildSignature() {
        // MD5((awId + uid) + token)
        StringBuilder sb = new StringBuilder();
        if (UserManager.getInstance().isLoggedIn()) {
            String token = UserManager.getInstance().getToken();
            long uid = UserManager.getInstance().getUid();
            // The device id and uid are added as numbers before the token is appended. For
            // example, awId 5 and uid 9 give "14" followed by the token, and that string is
            // hashed.
            sb.append(device.getId() + uid).append(token);
            return Md5Util.md5(sb.toString());
        } else {
            // When no user is logged in, the hash of a fixed string is sent instead.
            return Md5Util.md5("00");
        }
    }

    /**
     * Compares the scaled content height with the bottom edge of the visible area, using scrollY
     * plus view height. For example, content 1000 at scale 2 gives 2000 px; a height of 800 with
     * scrollY 1196 leaves 4 px, which is 5 or less, so the hint hides.
     */
    private void updateBottomHint(WebView webView) {
        if (webView.getContentHeight() * webView.getScale() - (webView.getHeight() +
                webView.getScrollY()) <= 5) {
            bottomHint.setVisibility(View.GONE);
        } else {
            bottomHint.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Rebuilds the template rows for the model at index and loads the page. Selected template ids
     * are joined with "_": ids 3 and 7 give "3_7_", then the last underscore is dropped, giving
     * "3_7".
     */
    private void loadModel(int index) {
        listContainer.removeAllViews();
        ShareModel shareModel = shareModels.get(index);
        List<ShareModel.Temp> temps = shareModel.getTemps();
        StringBuilder idBuilder = new StringBuilder();
        for (int i = 0; i < temps.size(); i++) {
            ShareModel.Temp temp = temps.get(i);
            if (temp.getSelect() == 1) {
                idBuilder.append(temp.getId());
                idBuilder.append("_");
            }
            ItemShareTempLayout itemModelLayout = createTempLayout(index, temp);
            listContainer.addView(itemModelLayout);

        }
        // 如果没有选择
        if (idBuilder.length() <= 0 && temps != null && temps.size() > 0) {
            idBuilder.append(temps.get(0).getId());
            View view = listContainer.getChildAt(0);
            if (view instanceof ItemShareTempLayout) {
                ((ItemShareTempLayout) view).setSelected(true);
            }
        }
        bottomHint.setVisibility(View.GONE);
        if (idBuilder.length() > 0) {
            idBuilder.deleteCharAt(idBuilder.length() - 1);
        } else {
            if (shareModel.getModelId() == shareModelId) {
                idBuilder.append(shareTempId);
            }
        }
        webFragment.setUrlAndLoad(buildTempUrl(shareModel.getModelId(), idBuilder.toString()));
    }


    /**
     * Sends the device type, which may be rewritten in onCreate, together with the ids from the
     * intent. Any failure closes the page, since no tabs can be built.
     */
    private void loadShareModels() {
        Disposable disposable = new DeviceApi().getShareModels(device.getDeviceType(), device.getId(),
                shareModelId, shareTempId)
                .subscribe(new Consumer<List<ShareModel>>() {
                    @Override
                    public void accept(List<ShareModel> shareModels) {
                        cancelLoadingMessage();
                        setupTabs(shareModels);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        cancelLoadingMessage();
                        ToastUtils.show("获取分享模板失败");
                        finish();
                    }
                });
        // Added to the base class's disposables so the subscription is tracked with the page.
        disposables.add(disposable);
    }


    /**
     * showPlatform is the share task id chosen in showShareDialog. toastMessage is shown with the
     * reward unless the server returns its own message.
     */
    private void requestShareReport(int showPlatform, final String toastMessage, long awId) {
        showDefaultLoading();
        Disposable disposable = new DeviceApi().getVipStatus(UserManager.getInstance().getUid(), awId,
                showPlatform, device.getDeviceType())
                .subscribe(new Consumer<VipStatus>() {
                    @Override
                    public void accept(VipStatus vipStatus) {
                        String msg = toastMessage;
                        cancelLoadingMessage();
                        String message = vipStatus.getMessage();
                        if (!TextUtils.isEmpty(message)) {
                            msg = message;
                        }
                        // The reward shown is the score times the multiple when the multiple is
                        // above 1. For example, score 5 with multiple 3 shows 15; with multiple 1
                        // or 0 it shows 5.
                        if (vipStatus.getScore() > 0) { // 积分
                            int score = vipStatus.getScore();
                            RewardToast.makeRewardToast(AwReportShareActivity.this,
                                    vipStatus.getMultiple() > 1 ? score * vipStatus.getMultiple() : score, msg).show();
                        } else {
                            ToastUtils.show("分享成功");
                        }
                        UserInfo userInfo = UserManager.getInstance().getUserInfo();
                        if (userInfo != null) {
                            if (device.getDeviceType() == 20) {
                                // The level, score and next score are stored, and the welcome
                                // dialog is shown 1.5 s later, only when the level has changed.
                                // Device type 20 uses the aw20 fields, a Pro (1) its own; all
                                // others use the aw fields.
                                if (userInfo.getAw20Level() != vipStatus.getLevel()) {
                                    userInfo.setAw20Level(vipStatus.getLevel());
                                    userInfo.setAw20Score(vipStatus.getScore());
                                    userInfo.setAw20NextScore(vipStatus.getNextScore());
                                    UserManager.getInstance().saveUserInfo(userInfo);
                                    // The dialog is posted on the bottom hint view, so it runs on
                                    // the main thread after the reward toast has appeared.
                                    bottomHint.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            VipDialogHelper.showMemberWelcome(AwReportShareActivity.this,
                                                    20, vipStatus.getLevel(), vipStatus.getNextScore(), true);
                                        }
                                    }, 1500);
                                }
                            } else if (device.getDeviceType() == 1) {
                                // A Pro's share keeps the Pro's level and next score.
                                if (userInfo.getLevel() != vipStatus.getLevel()) {
                                    userInfo.setLevel(vipStatus.getLevel());
                                    userInfo.setNextScore(vipStatus.getNextScore());
                                    UserManager.getInstance().saveUserInfo(userInfo);
                                    bottomHint.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            VipDialogHelper.showMemberWelcome(AwReportShareActivity.this,
                                                    1, vipStatus.getLevel(), vipStatus.getNextScore(), true);
                                        }
                                    }, 1500);
                                }
                            } else {
                                // Device types other than 20 and 1 store all three aw values, and
                                // the welcome dialog uses kind 2.
                                if (userInfo.getAwLevel() != vipStatus.getLevel()) {
                                    userInfo.setAwLevel(vipStatus.getLevel());
                                    userInfo.setAwScore(vipStatus.getScore());
                                    userInfo.setAwNextScore(vipStatus.getNextScore());
                                    UserManager.getInstance().saveUserInfo(userInfo);
                                    bottomHint.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            VipDialogHelper.showMemberWelcome(AwReportShareActivity.this,
                                                    2, vipStatus.getLevel(), vipStatus.getNextScore(), true);
                                        }
                                    }, 1500);
                                }
                            }

                        }

                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        cancelLoadingMessage();
                        // Only a page opened with startForResult explains the failure. From start,
                        // a failed reward request still shows the success text, because the share
                        // itself has already finished.
                        if (form == 1) {
                            handleShareError(throwable);
                        } else {
                            ToastUtils.show("分享成功");
                        }
                    }
                });
        disposables.add(disposable);
    }

    /**
     * Only a ResultException with one of the six listed codes gets its own toast, and codes 12003
     * and 12008 still report success. Any other code, or any other throwable, shows the generic
     * failure toast.
     */
    private void handleShareError(Throwable throwable) {
        boolean toastError = true;
        if (throwable instanceof ApiException.ResultException) {
            ApiException.ResultException resultException = (ApiException.ResultException) throwable;
            final int errCode = resultException.getErrCode();
            toastError = false;
            switch (errCode) {
                case 12006:
                    ToastUtils.show("没有该任务");
                    break;
                case 12003:
                    ToastUtils.show("分享成功");
                    break;
                case 12004:
                    ToastUtils.show("新风积分已被他人领取");
                    break;
                case 12005:
                    ToastUtils.show("周一才开启");
                    break;
                case 12007:
                    ToastUtils.show("未绑定设备");
                    break;
                case 12008:
                    ToastUtils.show("分享成功，湿度 40% 以上奖励星星哦");
                    break;
                default:
                    toastError = true;
                    break;
            }
        }
        if (toastError) {
            ToastUtils.show("领取积分失败");
        }
    }

    private void showShareDialog() {
        if (shareDialog != null && shareDialog.isShowing()) {
            shareDialog.dismiss();
            shareDialog = null;
        }
        // Without a web view there is nothing to capture, so the button does nothing.
        DWebView webView = webFragment.getWebView();
        if (webView == null) {
            return;
        }
        final int position = tabLayout.getSelectedTabPosition();
        final TabLayout.Tab customTab = tabLayout.getTabAt(position);
        // The tag was set to the model id in setupTabs. It decides below whether a share earns a
        // reward request.
        final int modelId = (int) customTab.getTag();

        // The shared image is a capture of the page as it is shown now, saved to a temporary file
        // whose path goes to the dialog with the bitmap.
        Bitmap bitmap = WebViewCapture.capture(webView);
        String filepath = BitmapShareUtils.saveTempImage(bitmap);
        shareDialog = ShareManager.getInstance().showShareDialogWithPath(this, bitmap, filepath, new ShareListener() {
            @Override
            public void onError(ShareChannel shareChannel, ShareContentType shareContentType, int code, String msg) {
                if (shareChannel == ShareChannel.PHOTO_ALBUM) {
                    ToastUtils.show("保存图片失败");
                } else {
                    ToastUtils.show("分享失败");
                }
            }

            @Override
            public void onSuccess(ShareChannel shareChannel, ShareContentType shareContentType) {
                // The album channel and WX_FRIENDS only show a toast and leave hasShared
                // unchanged, so they do not turn the result into RESULT_OK.
                if (shareChannel == ShareChannel.PHOTO_ALBUM) {
                    ToastUtils.show("图片保存成功");
                } else if (shareChannel == ShareChannel.WX_FRIENDS) {
                    ToastUtils.show("分享成功");
                } else {
                    // Only this branch marks the page as shared. A reward is requested only for
                    // model 10001, as the share task of the device's kind: 1 for a Pro, else 201.
                    hasShared = true;
                    if (modelId == 10001) {
                        requestShareReport(device.getDeviceType() == 1 ? 1 : 201, "分享温湿度实况到朋友圈", device.getId());
                    } else {
                        ToastUtils.show("分享成功");
                    }
                }
            }

            @Override
            public void onCancel(ShareChannel shareChannel, ShareContentType shareContentType) {
                ToastUtils.show("分享取消");
            }

            @Override
            public void onStart(ShareChannel shareChannel, ShareContentType shareContentType) {
                // Starting any channel closes the dialog and clears the field, so the next
                // showShareDialog builds a fresh one.
                if (shareDialog != null && shareDialog.isShowing()) {
                    shareDialog.dismiss();
                    shareDialog = null;
                }
            }
        });
    }

    /**
     * Its methods are called from the page's script, which runs off the main thread, so each
     * method that touches views or activity state moves that work to the UI thread.
     */
    public class ShareJsBridge {

        @JavascriptInterface
        public void bindSnow(Object object){

        }

        @JavascriptInterface
        public void addCity(Object object) {
            // The location editor opens only for a device with a positive id.
            if (device.getId() <= 0) {
                return;
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    DeviceLocationEdit.start(AwReportShareActivity.this, device);
                }
            });

        }

        @JavascriptInterface
        public void canShare(final Object state) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Only an Integer state is taken; any other value leaves the menu as it was. A
                    // value of 1 enables the share item, and any other integer disables it.
                    if (state instanceof Integer) {
                        shareMenuState = (int) state;
                        invalidateOptionsMenu();
                    }
                }
            });

        }

    }

}
