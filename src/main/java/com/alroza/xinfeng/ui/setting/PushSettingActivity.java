/*
 * Loads the push settings once on create, then binds each SwitchView to one key of the loaded
 * JpushSetting. A toggle sends that key with "1" or "0" straight away through the same requester,
 * with no batching and no save button. The progress bar covers only the first load; toggles show
 * no loading state, and a failed save flips the switch back.
 */
package com.alroza.xinfeng.ui.setting;

import android.os.Bundle;
import android.view.View;

import com.alroza.xinfeng.R;
import com.alroza.xinfeng.common.http.ApiCallback;
import com.alroza.xinfeng.common.http.ApiResponse;
import com.alroza.xinfeng.common.widgets.SwitchView;
import com.alroza.xinfeng.common.widgets.ToastUtils;
import com.alroza.xinfeng.model.JpushSetting;
import com.briroza.core.base.ToolbarStatusBarActivity;
import com.briroza.core.net.ApiRequester;

import retrofit2.Call;
import retrofit2.Response;

/**
 * 推送设置：每个开关对应 JpushSetting 的一项（1 开，0 关），改动即保存
 */
public class PushSettingActivity extends ToolbarStatusBarActivity {

    /**
     * One requester serves both the load in onCreate and every later save.
     */
    private final ApiRequester requester = new ApiRequester();
    private View progressBar;

    @Override
    public int getToolbarTitleResId() {
        return R.string.push_setting_title;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_push_setting);
        progressBar = findViewById(R.id.pushPrograssBar);
        // Shown before the request starts; the success and the failure paths both hide it again.
        progressBar.setVisibility(View.VISIBLE);
        requester.getPushSettings(new ApiCallback<ApiResponse<JpushSetting>>() {
            @Override
            public void onSuccess(Call<ApiResponse<JpushSetting>> call, Response<ApiResponse<JpushSetting>> response) {
                super.onSuccess(call, response);
                progressBar.setVisibility(View.GONE);
                JpushSetting setting = response.body().data;
                // Each call pairs a view id with a key string, and that exact string is what save
                // later sends for the switch.
                bindSwitch(R.id.push_setting_lx, "lx", setting.getLx());
                bindSwitch(R.id.push_setting_ota, "ota", setting.getOta());
                bindSwitch(R.id.push_setting_share, "share", setting.getShare());
                bindSwitch(R.id.push_setting_water, "water", setting.getWater());
                bindSwitch(R.id.push_setting_wetFilm, "wetFilm", setting.getWetFilm());
            }

            @Override
            public void handleFailure(Call<ApiResponse<JpushSetting>> call, Throwable t) {
                super.handleFailure(call, t);
                progressBar.setVisibility(View.GONE);
                ToastUtils.show(R.string.request_failed);
            }
        });
    }

    private void bindSwitch(int id, final String key, int value) {
        final SwitchView switchView = findViewById(id);
        // Only 1 counts as on; 0 or any other value shows the switch off.
        switchView.setState(value == 1);
        // The listener is added after setState, so showing the loaded value cannot reach save;
        // only later changes do.
        switchView.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
            @Override
            public void onSwitchedOn() {
                save(switchView, key, true);
            }

            @Override
            public void onSwitchedOff() {
                save(switchView, key, false);
            }
        });
    }

    /**
     * 保存失败时开关回到原来的状态
     */
    private void save(final SwitchView switchView, String key, final boolean on) {
        // Success needs no handling because the switch already shows the new state; only failure
        // acts.
        requester.modifyPushSettings(key, on ? "1" : "0", new ApiCallback<ApiResponse>() {
            @Override
            public void handleFailure(Call<ApiResponse> call, Throwable t) {
                super.handleFailure(call, t);
                // For example, turning a switch on whose save fails sets it back to off.
                switchView.setState(!on);
                ToastUtils.show(R.string.request_failed);
            }
        });
    }
}
