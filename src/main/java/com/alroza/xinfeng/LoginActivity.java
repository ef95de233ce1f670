/*
 * Two login paths end in the same success callback: a phone number with a six-digit code, or
 * WeChat authorization exchanged for an openId and access token. On success the returned login
 * info is stored and the user's profile is fetched by uid. Only when that fetch also succeeds is
 * the profile saved, the user's MQTT connection started and the main screen opened, and this
 * screen finishes so that back does not return to it. Every failure only shows a toast and leaves
 * the screen as it is.
 */
package com.alroza.xinfeng;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.EditText;

import com.alroza.xinfeng.common.http.ApiCallback;
import com.alroza.xinfeng.common.http.ApiResponse;
import com.alroza.xinfeng.common.widgets.ToastUtils;
import com.alroza.xinfeng.model.ResponseVerifyCode;
import com.alroza.xinfeng.model.UserInfo;
import com.alroza.xinfeng.model.UserLoggedInfo;
import com.alroza.xinfeng.model.WeiXinAccess;
import com.alroza.xinfeng.mqtt.eagle.MqttEagleManager;
import com.alroza.xinfeng.ui.experience.ExperienceSelectActivity;
import com.alroza.xinfeng.wxapi.WeChatHelper;
import com.briroza.core.base.StatusBarActivity;
import com.briroza.core.net.ApiRequester;
import com.briroza.core.net.WeixinApi;

import retrofit2.Call;
import retrofit2.Response;

/**
 * 手机号验证码登录：发送验证码，输入6位验证码后登录；或微信授权登录。取得用户信息后进入首页
 */
public class LoginActivity extends StatusBarActivity {

    private final ApiRequester apiRequester = new ApiRequester();
    private EditText phoneEdit;
    private EditText codeEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        phoneEdit = findViewById(R.id.login_phone_num);
        codeEdit = findViewById(R.id.login_input_verify_code_edit);
        findViewById(R.id.login_send_verify_code).setOnClickListener(v -> sendVerifyCode());
        findViewById(R.id.login_weixin).setOnClickListener(v -> loginByWeChat());
        findViewById(R.id.experience_xinfeng).setOnClickListener(v -> startActivity(new Intent(this, ExperienceSelectActivity.class)));
        codeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Fires each time the text reaches exactly six characters, including after
                // deleting from seven back to six, so each such edit sends a login request; typing
                // a seventh character sends nothing.
                if (s.length() == 6) {
                    login(s.toString());
                }
            }
        });
    }

    /**
     * Read fresh at each use, so login sends whatever number the field holds when the sixth digit
     * is typed, not necessarily the number the code was sent to.
     */
    private String phone() {
        return phoneEdit.getText().toString().trim();
    }

    private void sendVerifyCode() {
        // A field that is empty or holds only whitespace stops here without a request, because
        // phone trims the text.
        if (TextUtils.isEmpty(phone())) {
            ToastUtils.show(R.string.msg_input_phone);
            return;
        }
        apiRequester.getVerifyCode(phone(), 1, new ApiCallback<ApiResponse<ResponseVerifyCode>>() {
            @Override
            public void onSuccess(Call<ApiResponse<ResponseVerifyCode>> call, Response<ApiResponse<ResponseVerifyCode>> response) {
                // The number shown is the field's value when the response arrives.
                ToastUtils.show(getString(R.string.msg_code_send_success, phone()));
                codeEdit.requestFocus();
            }

            @Override
            public void onError(String errMsg) {
                ToastUtils.show(R.string.msg_code_send_failed);
            }
        });
    }

    private void login(String code) {
        // A rejected code ends in the verify-code-error toast.
        apiRequester.loginByPhone(phone(), 1, code, loggedIn(R.string.msg_verify_code_error));
    }

    /**
     * 微信授权后用 openId 和 access_token 登录；授权回调可能不在主线程
     */
    private void loginByWeChat() {
        WeChatHelper helper = WeChatHelper.getInstance();
        if (!helper.isInstalled()) {
            ToastUtils.show("您还没有安装微信");
            return;
        }
        helper.requestAccessToken(new WeixinApi.ResultCallback<WeiXinAccess>() {
            @Override
            public void onError(Exception e) {
                runOnUiThread(() -> ToastUtils.show(R.string.auth_failed));
            }

            @Override
            public void onSuccess(WeiXinAccess data) {
                runOnUiThread(() -> apiRequester.loginByWeixin(data.getOpenid(), data.getAccessToken(),
                        loggedIn(R.string.auth_failed)));
            }
        });
    }

    /**
     * Shared by both login paths; only the failure message differs, for example auth_failed for
     * WeChat.
     */
    private ApiCallback<ApiResponse<UserLoggedInfo>> loggedIn(int failedMsg) {
        return new ApiCallback<ApiResponse<UserLoggedInfo>>() {
            @Override
            public void onSuccess(Call<ApiResponse<UserLoggedInfo>> call, Response<ApiResponse<UserLoggedInfo>> response) {
                // The uid from this login info selects which profile loadUserInfo fetches.
                UserLoggedInfo loggedInfo = response.body().data;
                UserManager.getInstance().updateLoggedInfo(loggedInfo);
                loadUserInfo(loggedInfo.getUid());
            }

            @Override
            public void onError(String errMsg) {
                ToastUtils.show(failedMsg);
            }
        };
    }

    private void loadUserInfo(long uid) {
        apiRequester.getUserInfo(uid, new ApiCallback<ApiResponse<UserInfo>>() {
            @Override
            public void onSuccess(Call<ApiResponse<UserInfo>> call, Response<ApiResponse<UserInfo>> response) {
                UserManager.getInstance().saveUserInfo(response.body().data);
                // 新登录的用户在用户主题上接收推送，与启动时已登录的用户一样
                MqttEagleManager.getInstance().startConnection();
                startActivity(new Intent(LoginActivity.this, MainActivityNew.class));
                finish();
            }

            @Override
            public void onError(String errMsg) {
                // The server's message is shown, and the login info stored earlier stays in
                // UserManager.
                ToastUtils.show(errMsg);
            }
        });
    }
}
