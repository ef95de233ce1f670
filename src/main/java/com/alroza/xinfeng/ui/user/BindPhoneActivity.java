/*
 * Binds a phone number to the logged-in account, or replaces the current one, through a
 * verification code. The user types a number, and validatePhoneInput checks it and stores it in
 * newPhone. requestVerifyCode sends the code and starts a 60 s countdown on countdownHandler, and
 * submit calls bindPhone with the entered code. Depending on the server's result code, the bind
 * ends in success, opens an account merge screen whose result comes back in onActivityResult, or
 * asks for confirmation and retries with overwrite 3. newPhone must be set by validatePhoneInput
 * before either request runs.
 */
package com.alroza.xinfeng.ui.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alroza.xinfeng.R;
import com.alroza.xinfeng.UserManager;
import com.alroza.xinfeng.common.http.ApiCallback;
import com.alroza.xinfeng.common.http.ApiException;
import com.alroza.xinfeng.common.http.ApiResponse;
import com.alroza.xinfeng.common.widgets.CommonDialog;
import com.alroza.xinfeng.common.widgets.GroupingTextWatcher;
import com.alroza.xinfeng.common.widgets.ToastUtils;
import com.alroza.xinfeng.model.ResponseVerifyCode;
import com.alroza.xinfeng.model.UserInfo;
import com.alroza.xinfeng.util.KeyboardUtils;
import com.alroza.xinfeng.util.LocationDateUtils;
import com.alroza.xinfeng.util.NetworkUtil;
import com.alroza.xinfeng.ui.account.AccountMargeActivity;
import com.briroza.core.base.ToolbarStatusBarActivity;

import retrofit2.Call;
import retrofit2.Response;

/**
 * 绑定手机号或者更换手机号页面
 */
public class BindPhoneActivity extends ToolbarStatusBarActivity implements View.OnClickListener {

    private EditText phoneInput;
    private EditText codeInput;
    private TextView sendCodeButton;
    /**
     * Digits only, with spaces removed; written by validatePhoneInput and read by both requests
     * and by the bind result handlers.
     */
    private String newPhone;
    /**
     * Seconds left before the send button is enabled again; the handler counts it down once per
     * second.
     */
    private int countdownSeconds = 60;
    private Handler countdownHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Each 0x101 message decrements the counter and, while it stays positive, posts the
            // next tick 1 s later. Example: after a send the counter is 60, the first tick shows
            // "59s", and the sixtieth tick reaches 0 and re-enables the phone field and send
            // button.
            if (msg.what == 0x101) {
                countdownSeconds--;
                if (countdownSeconds <= 0) {
                    phoneInput.setEnabled(true);
                    sendCodeButton.setEnabled(true);
                    sendCodeButton.setText("发送验证码");
                } else {
                    sendCodeButton.setText(countdownSeconds + "s后重发");
                    countdownHandler.sendEmptyMessageDelayed(0x101, 1000);
                }
            }
        }
    };

    @Override
    public int getToolbarTitleResId() {
        return 0;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 4105 is the request code that bindPhone passes to AccountMargeActivity.
        if (requestCode == 4105) {
            if (resultCode == Activity.RESULT_OK) {
                // 合并账号成功
                setResult(Activity.RESULT_OK);
                finish();
            } else {
                // 未合并则结束倒计时，可重新发送验证码
                countdownSeconds = -1;
                codeInput.getText().clear();
                countdownHandler.sendEmptyMessage(0x101);
            }
        }
    }

    /**
     * 更换绑定手机号
     */
    private void bindPhone(int overwrite) {
        UserInfo userInfo = UserManager.getInstance().getUserInfo();
        if (userInfo == null) {
            ToastUtils.show("用户没有登录");
            return;
        }
        String code = codeInput.getText().toString();
        // The code must be 4 to 8 characters long; only its length is checked here.
        if (TextUtils.isEmpty(code) || code.length() < 4 || code.length() > 8) {
            ToastUtils.show(R.string.msg_code_number_error);
            return;
        }
        showDefaultLoading();
        UserApi.bindPhone(userInfo.getUid(), newPhone, code, overwrite, new ApiCallback<ApiResponse>() {

            @Override
            public void handleFailure(Call<ApiResponse> call, Throwable error) {
                super.handleFailure(call, error);
                cancelLoadingMessage();
                boolean handled = false;
                // Only a ResultException carries a server error code; any other failure, or an
                // unmatched code, falls through to the generic failure toast.
                if (error instanceof ApiException.ResultException) {
                    int errorCode = ((ApiException.ResultException) error).getErrCode();
                    // This code is handled like success: the local user info gets newPhone and the
                    // screen returns RESULT_OK.
                    if (errorCode == 10116) {
                        handled = true;
                        ToastUtils.show("已经绑定了此手机");
                        userInfo.setPhone(newPhone);
                        setResult(Activity.RESULT_OK);
                        finish();
                    } else if (errorCode == 10119) {
                        handled = true;
                        AccountMargeActivity.startMergeByPhone(BindPhoneActivity.this, newPhone, code, 4105);
                    } else if (errorCode == 10120) {
                        handled = true;
                        confirmRebind(code);
                    }
                }
                if (!handled) {
                    ToastUtils.show("绑定失败");
                }
            }

            @Override
            public void onSuccess(Call<ApiResponse> call, Response<ApiResponse> response) {
                super.onSuccess(call, response);
                ToastUtils.show("绑定成功");
                cancelLoadingMessage();
                // Updates the UserInfo object held by UserManager before finishing with RESULT_OK.
                userInfo.setPhone(newPhone);
                setResult(Activity.RESULT_OK);
                finish();
            }
        });
    }

    private boolean validatePhoneInput() {
        String phone = phoneInput.getText().toString().replaceAll(" ", "");
        // After spaces are stripped, the input must be exactly 11 characters and start with 1; for
        // example "138 1234 5678" becomes "13812345678" and passes.
        if (!phone.startsWith("1") || phone.length() < 11 || phone.length() > 11) {
            ToastUtils.show(R.string.msg_phone_number_error);
            return false;
        }

        if (!LocationDateUtils.isNumeric(phone)) {
            ToastUtils.show(R.string.msg_phone_numberic_error);
            return false;
        }
        UserInfo userInfo = UserManager.getInstance().getUserInfo();
        if (userInfo != null) {
            // Entering the current number again is rejected before any request is sent.
            if (phone.equals(userInfo.getPhone())) {
                ToastUtils.show("和当前手机号一致，无需重复绑定");
                return false;
            }
        }
        // Stored only after every check passes, so a rejected input leaves the previous value in
        // place.
        newPhone = phone;
        return true;
    }

    private void initViews() {
        findViewById(R.id.back_iv).setOnClickListener(this);
        phoneInput = findViewById(R.id.phone_input);
        codeInput = findViewById(R.id.code_input);
        // Stays disabled until a code has been sent successfully.
        codeInput.setEnabled(false);
        sendCodeButton = findViewById(R.id.send_code);
        sendCodeButton.setOnClickListener(this);
        findViewById(R.id.submit_btn).setOnClickListener(this);
        showCurrentPhone();
        phoneInput.addTextChangedListener(new GroupingTextWatcher(phoneInput) {
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                // The length counts the formatted text, including any separators the watcher
                // inserts, while validatePhoneInput strips spaces before its 11-digit check.
                if (s.toString().length() >= 13) {
                    sendCodeButton.setEnabled(true);
                } else {
                    sendCodeButton.setEnabled(false);
                }
            }
        });

        phoneInput.postDelayed(new Runnable() {
            @Override
            public void run() {
                KeyboardUtils.showKeyboard(phoneInput);
            }
        }, 100);
    }

    /**
     * 请求验证码
     */
    private void requestVerifyCode() {
        showDefaultLoading();
        UserApi.sendVerifyCode(newPhone, 2, new ApiCallback<ApiResponse<ResponseVerifyCode>>() {
            @Override
            public void onError(String errorMsg) {
                super.onError(errorMsg);
                cancelLoadingMessage();
                ToastUtils.show(R.string.msg_code_send_failed);
                // Stops any running countdown chain; the send button and phone field are left as
                // they were.
                countdownHandler.removeMessages(0x101);
            }

            @Override
            public void onSuccess(Call<ApiResponse<ResponseVerifyCode>> call, Response<ApiResponse<ResponseVerifyCode>> response) {
                super.onSuccess(call, response);
                cancelLoadingMessage();
                ToastUtils.show(getString(R.string.msg_code_send_success, newPhone));
                codeInput.setEnabled(true);
                codeInput.requestFocus();
                // The phone field is locked during the countdown, so the number that received the
                // code is the one submitted.
                phoneInput.setEnabled(false);
                sendCodeButton.setEnabled(false);
                // Clearing pending ticks before restarting keeps a single chain running; two
                // chains would decrement twice per second.
                countdownHandler.removeMessages(0x101);
                countdownSeconds = 60;
                countdownHandler.sendEmptyMessage(0x101);

                codeInput.postDelayed(() -> KeyboardUtils.showKeyboard(codeInput), 500);
            }
        });
    }

    /**
     * 显示当前手机号
     */
    private void showCurrentPhone() {
        TextView currentPhoneText = findViewById(R.id.current_phone);
        UserInfo user = UserManager.getInstance().getUserInfo();
        if (user != null && !TextUtils.isEmpty(user.getPhone())) {
            String str = user.getPhone();
            StringBuilder sb = new StringBuilder();
            // Replaces indices 3 to 6 with asterisks, so "13812345678" shows as "138****5678".
            for (int i = 0; i < str.length(); i++) {
                if (i > 2 && i < 7) {
                    sb.append("*");
                } else {
                    sb.append(str.charAt(i));
                }
            }
            currentPhoneText.setVisibility(View.VISIBLE);
            currentPhoneText.setText("当前手机号：" + sb.toString());
        }
    }

    /**
     * 提示是否覆盖绑定
     */
    private void confirmRebind(String code) {
        CommonDialog.DialogBuilder builder = new CommonDialog.DialogBuilder(BindPhoneActivity.this);
        builder.setMessage("该手机号已被其它账号绑定，是否绑定至本账号？");
        builder.setCancelText("取消");
        builder.setConfirmText("绑定");
        builder.setConfirmListener((dialog, positive) -> {
            dialog.dismiss();
            if (positive) {
                bindPhone(3);
            }
        });
        builder.build().show();
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.send_code) {
            if (NetworkUtil.isNetworkAvailable(this)) {
                // Validation must run before the code request because it sets newPhone, which
                // requestVerifyCode sends.
                if (validatePhoneInput()) {
                    requestVerifyCode();
                }
            } else {
                ToastUtils.show("当前无网络");
            }
        } else if (v.getId() == R.id.submit_btn) {
            if (NetworkUtil.isNetworkAvailable(this)) {
                // Submit validates again and sends overwrite 0; with the field locked during the
                // countdown, this re-reads the same number.
                if (validatePhoneInput()) {
                    bindPhone(0);
                }
            } else {
                ToastUtils.show("当前无网络");
            }
        } else if (v.getId() == R.id.back_iv) {
            KeyboardUtils.hideKeyboard(v);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_phone);
        // initViews must run first because the hint below uses phoneInput, which initViews
        // assigns.
        initViews();
        UserInfo user = UserManager.getInstance().getUserInfo();
        // With no logged-in user, the title and hint keep their layout defaults.
        if (user != null) {
            if (TextUtils.isEmpty(user.getPhone())) {
                setToolbarTitle("绑定手机号");
                phoneInput.setHint("请输入手机号 (+86)");
            } else {
                // An existing phone number switches the wording to changing the number.
                setToolbarTitle("更换手机号");
                phoneInput.setHint("请输入新手机号 (+86)");
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
