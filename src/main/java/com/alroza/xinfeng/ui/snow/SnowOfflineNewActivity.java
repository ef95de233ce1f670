/*
 * Shows the offline hint for newer firmware, choosing the image and text by detector type, and
 * opens the matching rebind flow when the hint is tapped. Unlike SnowOfflineActivity, it stays
 * open after the tap. It closes only when a TimedCommand event whose isStop is true arrives.
 */
package com.alroza.xinfeng.ui.snow;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alroza.xinfeng.R;
import com.alroza.xinfeng.event.TimedCommand;
import com.briroza.core.base.ToolbarStatusBarActivity;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SnowOfflineNewActivity extends ToolbarStatusBarActivity {
    private TextView hintText;

    public static void launchOfflineNew(Context context, long deviceId, String deviceKey, int type) {
        Intent intent = new Intent(context, SnowOfflineNewActivity.class);
        intent.putExtra("bundle_key_device_id", deviceId);
        intent.putExtra("bundle_key_device_key", deviceKey);
        intent.putExtra("bundle_key_snow_type", type);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        long deviceId = getIntent().getLongExtra("bundle_key_device_id", 0);
        // A missing type defaults to 2, which takes the non-1 branch below.
        int type = getIntent().getIntExtra("bundle_key_snow_type", 2);
        String deviceKey = getIntent().getStringExtra("bundle_key_device_key");
        setContentView(R.layout.activity_snow_offline_new);

        View descText = findViewById(R.id.description_text);
        hintText = findViewById(R.id.hint_text);
        ImageView imageView = findViewById(R.id.pic_iv);

        // Type 1 keeps the layout's default image and shows the description; any other type swaps
        // in the other image and hides the description.
        if (type == 1) {
            descText.setVisibility(View.VISIBLE);
            hintText.setText(Html.fromHtml(getString(R.string.msg_bind_snow_hint3)));
        } else {
            imageView.setImageResource(R.mipmap.bg_dany_rest);
            descText.setVisibility(View.GONE);
            hintText.setText(Html.fromHtml(getString(R.string.msg_bind_snow_hint4)));
        }
        hintText.setOnClickListener(v -> {
            if (type == 1) {
                BindSnowHintActivity.launch(this, deviceId);
            } else {
                // Non-1 types restart binding through the BindDanyRestHintActivity launcher, which
                // needs the device key read from the intent.
                BindDanyRestHintActivity.LAUNCHER.launchRebind(this, deviceId, deviceKey);
            }
        });
    }

    /**
     * Runs on the main thread; only commands whose isStop is true close the screen, and others are
     * ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSnowBindSuccess(TimedCommand timedCommand) {
        if (timedCommand.isStop()) {
            finish();
        }
    }

    @Override
    public int getToolbarTitleResId() {
        return 0;
    }
}
