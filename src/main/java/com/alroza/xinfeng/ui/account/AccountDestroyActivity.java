/*
 * Lets the user request removal of their account and withdraw that request. On start the button is
 * drawn in its default state and the current request status is loaded. That status value drives
 * updateDestroyButton, where 1 means a pending request. The request, withdraw and status calls go
 * through DeviceApi as Rx subscriptions, each added to the inherited disposables, and each redraws
 * the button when it succeeds.
 */
package com.alroza.xinfeng.ui.account;

import android.os.Bundle;
import android.view.View;

import com.alroza.xinfeng.R;
import com.alroza.xinfeng.common.widgets.CommonDialog;
import com.alroza.xinfeng.common.widgets.TipUtils;
import com.alroza.xinfeng.common.widgets.ToastUtils;
import com.flyco.roundview.RoundTextView;
import com.briroza.core.base.ToolbarStatusBarActivity;

import app.api2.DeviceApi;
import io.reactivex.disposables.Disposable;

import java.util.Map;

public class AccountDestroyActivity extends ToolbarStatusBarActivity {

    /**
     * Disabled while a request is pending; its click opens a confirmation dialog.
     */
    private RoundTextView destroyButton;
    /**
     * Visible only while a request is pending; tapping it withdraws the request.
     */
    private View destroyContainer;

    private void cancelAccount() {
        showDefaultLoading();
        Disposable subscribe = new DeviceApi().accountDestroyCancel().subscribe(s -> {
            cancelLoadingMessage();
            TipUtils.showTip(this, "已撤销「注销账号」操作", R.mipmap.ic_tip_success);
            // Any status other than 1 restores the default button, so 200 here returns the screen
            // to the not-requested state.
            updateDestroyButton(200);
        }, throwable -> {
            cancelLoadingMessage();
            ToastUtils.show("撤销注销 AIRMX 账号失败");
        });
        disposables.add(subscribe);
    }

    private void deleteAccount() {
        showDefaultLoading();
        Disposable subscribe = new DeviceApi().accountDestroy().subscribe(s -> {
            cancelLoadingMessage();
            // Success marks the request as pending, which disables the button and shows the
            // withdraw area.
            updateDestroyButton(1);
        }, throwable -> {
            cancelLoadingMessage();
            ToastUtils.show(R.string.request_failed);
        });
        disposables.add(subscribe);
    }

    private void loadDestroyStatus() {
        showDefaultLoading();
        Disposable subscribe = new DeviceApi().accountDestroyRecode().subscribe(o -> {
            cancelLoadingMessage();
            // A non-Map result or a missing status leaves the button unchanged, and a failure only
            // hides the loading indicator. The status is cast to Double, so 1.0 becomes 1 through
            // intValue and shows the pending state.
            if (o instanceof Map) {
                Map<Object, Object> objectObjectMap = (Map) o;
                Double state = (Double) objectObjectMap.get("status");
                String applyTime = (String) objectObjectMap.get("applyTime");
                if (state != null) {
                    updateDestroyButton(state.intValue());
                }
            }
        }, throwable -> {
            cancelLoadingMessage();
        });
        disposables.add(subscribe);

    }

    /**
     * Example: 1 disables the button with the requested text and shows the container. 0, 200 or
     * any other value enables the button with the default text and hides the container.
     */
    private void updateDestroyButton(int status) {
        if (status == 1) {
            destroyButton.setEnabled(false);
            destroyButton.setText(R.string.request_destroy_account_text);
            destroyContainer.setVisibility(View.VISIBLE);
        } else {
            destroyButton.setEnabled(true);
            destroyButton.setText(R.string.destroy_account_text);
            destroyContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public int getToolbarTitleResId() {
        return R.string.account_destroy_account_title;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_destroy);


        destroyButton = findViewById(R.id.destroy_button);
        destroyButton.setOnClickListener(view -> {
            CommonDialog.DialogBuilder builder = new CommonDialog.DialogBuilder(this);
            builder.setTitle(R.string.account_destroy_dialog_title);
            builder.setCancelText(R.string.modify_contact_way_cancel);
            builder.setConfirmTextColor(R.color.dialog_positive);
            builder.setConfirmText(R.string.destroy_title_confirm);
            // Both buttons close the dialog; only the confirm button sends the removal request.
            builder.setConfirmListener((dialog, positive) -> {
                dialog.dismiss();
                if (positive) {
                    deleteAccount();
                }
            });
            CommonDialog dialog = builder.build();
            dialog.show();
        });
        destroyContainer = findViewById(R.id.container);
        destroyContainer.setOnClickListener(v -> cancelAccount());
        // The default state is drawn first so the screen is usable before loadDestroyStatus
        // answers.
        updateDestroyButton(0);
        loadDestroyStatus();
    }
}
