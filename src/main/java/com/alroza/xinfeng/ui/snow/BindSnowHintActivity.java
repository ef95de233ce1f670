/*
 * Sends the typed code together with the unit's device id to addSnowBind. On success it shows a
 * toast, posts TimedCommand.ofStop for that same id, answers RESULT_OK and closes. An error that
 * reaches onError only hides the loading and shows a toast, leaving the screen open for another
 * try.
 */
package com.alroza.xinfeng.ui.snow;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import com.alroza.xinfeng.R;
import com.alroza.xinfeng.common.http.ApiCallback;
import com.alroza.xinfeng.common.http.ApiResponse;
import com.alroza.xinfeng.common.widgets.ToastUtils;
import com.alroza.xinfeng.event.TimedCommand;
import com.briroza.core.base.ToolbarStatusBarActivity;
import com.briroza.core.net.ApiRequester;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Pairs the detector with the fresh-air unit by the bind code the detector shows
 * (app/ADD/snowBind); on success it posts a stopped TimedCommand and answers RESULT_OK.
 */
public class BindSnowHintActivity extends ToolbarStatusBarActivity {

    /**
     * A plain start, so no result reaches the caller.
     */
    public static void launch(Context context, long deviceId) {
        Intent intent = new Intent(context, BindSnowHintActivity.class);
        intent.putExtra("bundle_key_device_id", deviceId);
        context.startActivity(intent);
    }

    /**
     * The cast needs an Activity context. The request code is reused from SelectBindSnowActivity,
     * so results from either screen arrive under the same code.
     */
    public static void launchForResult(Context context, long deviceId) {
        Intent intent = new Intent(context, BindSnowHintActivity.class);
        intent.putExtra("bundle_key_device_id", deviceId);
        ((Activity) context).startActivityForResult(intent, SelectBindSnowActivity.requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Falls back to 0 when the extra is missing; the value goes to the request as is.
        long deviceId = getIntent().getLongExtra("bundle_key_device_id", 0);
        setContentView(R.layout.activity_bind_snow_hint);

        EditText codeEdit = findViewById(R.id.input_snow_bind_code_edit);
        findViewById(R.id.bind_snow_action).setOnClickListener(v -> {
            showDefaultLoading();
            // Trimming drops spaces around the code before it is sent; an empty field is still
            // sent.
            new ApiRequester().addSnowBind(deviceId, codeEdit.getText().toString().trim(), new ApiCallback<ApiResponse>() {
                @Override
                public void onSuccess(Call<ApiResponse> call, Response<ApiResponse> response) {
                    cancelLoadingMessage();
                    ToastUtils.show("空气检测仪已连接");
                    EventBus.getDefault().post(TimedCommand.ofStop(deviceId));
                    setResult(RESULT_OK);
                    finish();
                }

                @Override
                public void onError(String errMsg) {
                    cancelLoadingMessage();
                    ToastUtils.show(R.string.msg_bind_failed);
                }
            });
        });
    }
}
