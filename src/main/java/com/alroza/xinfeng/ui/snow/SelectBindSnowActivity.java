/*
 * Each choice starts the matching pairing screen, then sets RESULT_OK and finishes at once. The
 * opener therefore learns that a choice was made, not whether pairing later succeeds. The device
 * id goes to both choices; the device key goes only to the BindDanyRestHintActivity path.
 */
package com.alroza.xinfeng.ui.snow;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.alroza.xinfeng.R;
import com.briroza.core.base.ToolbarStatusBarActivity;

/**
 * Picks which air monitor to pair with the fresh-air unit: the detector or its Lite version.
 * Picking one opens its pairing hint and answers RESULT_OK to the screen that opened this one.
 */
public class SelectBindSnowActivity extends ToolbarStatusBarActivity {
    /**
     * Shared with BindSnowHintActivity.launchForResult so both screens report under one code.
     */
    public static int requestCode = 4099;

    public static void launch(Context context, long deviceId, String deviceKey) {
        Intent intent = new Intent(context, SelectBindSnowActivity.class);
        intent.putExtra("bundle_key_device_id", deviceId);
        intent.putExtra("bundle_key_device_key", deviceKey);
        // Only an Activity can receive a result; any other context starts the screen plainly and
        // gets none.
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, requestCode);
        } else {
            context.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        long deviceId = getIntent().getLongExtra("bundle_key_device_id", 0);
        String deviceKey = getIntent().getStringExtra("bundle_key_device_key");
        setContentView(R.layout.activity_select_bind_snow);

        findViewById(R.id.select_bind_snow).setOnClickListener(v -> {
            BindSnowHintActivity.launch(this, deviceId);
            setResult(RESULT_OK);
            finish();
        });
        findViewById(R.id.select_bind_dany).setOnClickListener(v -> {
            BindDanyRestHintActivity.LAUNCHER.launchBind(this, deviceId, deviceKey);
            setResult(RESULT_OK);
            finish();
        });
    }
}
