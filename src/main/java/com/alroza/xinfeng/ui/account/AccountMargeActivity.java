/*
 * Merges the signed-in account with the account tied to a WeChat openId or a phone number. Callers
 * start it through startMergeByOpenId or startMergeByPhone, which put the account type and
 * credentials into intent extras that onCreate reads into fields. Two tabs set mergeType, and the
 * confirm button opens a dialog. Confirming sends either a WeChat bind request or a phone merge
 * request carrying that mergeType. On success the app logs out and the screen finishes; on failure
 * a toast is shown and the screen stays open.
 */
package com.alroza.xinfeng.ui.account;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alroza.xinfeng.AirMxApplication;
import com.alroza.xinfeng.R;
import com.alroza.xinfeng.UserManager;
import com.alroza.xinfeng.common.http.ApiCallback;
import com.alroza.xinfeng.common.http.ApiResponse;
import com.alroza.xinfeng.common.widgets.CommonDialog;
import com.alroza.xinfeng.common.widgets.ToastUtils;
import com.flyco.roundview.RoundTextView;
import com.briroza.core.base.ToolbarStatusBarActivity;

import retrofit2.Call;
import retrofit2.Response;

/**
 * 合并账号
 */
public class AccountMargeActivity extends ToolbarStatusBarActivity {

    private final AccountPresenter presenter = new AccountPresenter();

    private int accountType;//账号类型 :1 微信 2 手机号
    private String openId;//微信号
    private String accessToken;//微信accessToken

    private String phoneNum;//手机号
    private String verifyCode;//验证码

    /**
     * Defaults to 1, matching the openId tab. The tab listeners set it to 1 or 2, and the value is
     * sent as the type argument of whichever request runs.
     */
    private int mergeType = 1;//合并账号类型

    private RoundTextView openIdTab;
    private RoundTextView phoneTab;


    private View confirmButton;

    /**
     * Account type 2 carries the phone and verifyCode as extras; the outcome returns to the
     * caller's onActivityResult under requestCode.
     */
    public static void startMergeByPhone(Activity activity, String phone, String verifyCode, int requestCode) {
        Intent intent = new Intent(activity, AccountMargeActivity.class);
        intent.putExtra("bundle_key_account_type", 2);
        intent.putExtra("bundle_key_phone_num", phone);
        intent.putExtra("bundle_key_verify_code", verifyCode);
        activity.startActivityForResult(intent, requestCode);
    }


    /**
     * Account type 1 carries openId and accessToken as extras, and the caller receives the outcome
     * under requestCode.
     */
    public static void startMergeByOpenId(Activity activity, String openId, String accessToken, int requestCode) {
        Intent intent = new Intent(activity, AccountMargeActivity.class);
        intent.putExtra("bundle_key_account_type", 1);
        intent.putExtra("bundle_key_open_id", openId);
        intent.putExtra("bundle_key_access_token", accessToken);
        activity.startActivityForResult(intent, requestCode);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_marge);

        Intent intent = getIntent();
        // A missing type extra falls back to 1, so the openId path is used. Extras not put by the
        // starting method read as null.
        this.accountType = intent.getIntExtra("bundle_key_account_type", 1);
        this.openId = intent.getStringExtra("bundle_key_open_id");
        this.accessToken = intent.getStringExtra("bundle_key_access_token");
        this.phoneNum = intent.getStringExtra("bundle_key_phone_num");
        this.verifyCode = intent.getStringExtra("bundle_key_verify_code");


        TextView mergeTips = findViewById(R.id.merge_hint);
        openIdTab = findViewById(R.id.open_id_tab);
        phoneTab = findViewById(R.id.phone_tab);
        confirmButton = findViewById(R.id.confirm_button);

        // 1、显示当前账号合并的账号类型
        int grayColor = getResources().getColor(R.color.Gray);
        // Any accountType other than 1 or 2 leaves the hint text set by the layout.
        switch (accountType) {
            case 1:
                mergeTips.setText(R.string.merge_notice_hint_of_open_id);
                break;
            case 2:
                mergeTips.setText(R.string.merge_notice_hint_of_phone);
                break;
        }

        // 2、设置选项
        openIdTab.setOnClickListener((v) -> {
            // The selected tab gets white text and stroke and the other tab gets gray. Only
            // mergeType affects the request.
            mergeType = 1;
            openIdTab.setTextColor(Color.WHITE);
            openIdTab.getDelegate().setStrokeColor(Color.WHITE);
            phoneTab.setTextColor(grayColor);
            phoneTab.getDelegate().setStrokeColor(grayColor);

        });
        // 3、设置选项
        phoneTab.setOnClickListener((v) -> {
            mergeType = 2;
            openIdTab.setTextColor(grayColor);
            openIdTab.getDelegate().setStrokeColor(grayColor);
            phoneTab.setTextColor(Color.WHITE);
            phoneTab.getDelegate().setStrokeColor(Color.WHITE);
        });

        // 4、合并账号
        confirmButton.setOnClickListener((v) -> {
            showMergeConfirmDialog();
        });

    }

    private void showMergeConfirmDialog() {
        CommonDialog.DialogBuilder builder = new CommonDialog.DialogBuilder(this);
        builder.setTitle(R.string.merge_confirm_dialog_title);
        builder.setMessage(R.string.merge_confirm_dialog_content);
        builder.setCancelText(R.string.modify_contact_way_cancel);
        builder.setConfirmText(R.string.merge_confirm_dialog_confirm);
        builder.setConfirmListener((dialog, positive) -> {
            dialog.dismiss();
            // If accountType is neither 1 nor 2, confirming only closes the dialog and sends
            // nothing.
            if (positive) {
                //开始合并
                if (accountType == 1) {
                    //根据openId合并账号
                    mergeByOpenId();
                } else if (accountType == 2) {
                    //根据手机号合并账号
                    mergeByPhone();
                }
            }
        });
        CommonDialog dialog = builder.build();
        dialog.show();
    }

    private void mergeByPhone() {
        showDefaultLoading();
        // Sends the phone number, the verification code and the chosen mergeType for the current
        // uid.
        presenter.mergeByPhone(UserManager.getInstance().getUid(), phoneNum, verifyCode, mergeType, new ApiCallback<ApiResponse>() {
            @Override
            public void handleFailure(Call<ApiResponse> call, Throwable t) {
                super.handleFailure(call, t);
                cancelLoadingMessage();
                ToastUtils.show(R.string.merge_failed);
            }

            @Override
            public void onSuccess(Call<ApiResponse> call, Response<ApiResponse> response) {
                super.onSuccess(call, response);
                cancelLoadingMessage();
                ToastUtils.show(R.string.merge_success);

                // Logs out through the application object, then finishes this screen.
                AirMxApplication.getInstance().logout();
                AccountMargeActivity.this.finish();
            }
        });
    }

    private void mergeByOpenId() {
        showDefaultLoading();
        // Reuses the WeChat bind request with mergeType as its type. This is the same call
        // AccountActivity makes with type 0 or 3.
        presenter.bindWeChat(UserManager.getInstance().getUid(), openId, accessToken, mergeType, new ApiCallback<ApiResponse>() {
            @Override
            public void handleFailure(Call<ApiResponse> call, Throwable t) {
                super.handleFailure(call, t);
                cancelLoadingMessage();
                ToastUtils.show(R.string.merge_failed);
            }

            @Override
            public void onSuccess(Call<ApiResponse> call, Response<ApiResponse> response) {
                super.onSuccess(call, response);
                cancelLoadingMessage();
                ToastUtils.show(R.string.merge_success);
                // As in the phone path, a successful merge logs out before this screen finishes.
                AirMxApplication.getInstance().logout();
                AccountMargeActivity.this.finish();
            }
        });
    }
}
