/*
 * Shows the offline hint for older firmware and sends the user to the bind hint when the hint text
 * is tapped. launchOffline fills in the device id, the bound flag and a from value of 0. onCreate
 * picks the description visibility and the hint string from these extras. The click handler opens
 * BindSnowHintActivity and then closes this screen.
 */
package com.alroza.xinfeng.ui.snow;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.alroza.xinfeng.R;
import com.briroza.core.base.ToolbarStatusBarActivity;

public class SnowOfflineActivity extends ToolbarStatusBarActivity {
    private TextView hintText;

    public static void launchOffline(Context context, boolean binded, long deviceId) {
        Intent intent = new Intent(context, SnowOfflineActivity.class);
        intent.putExtra("bundle_key_device_id", deviceId);
        intent.putExtra("bundle_key_is_binded", binded);
        // Always 0 here, so screens started through this method take the isBinded branch below.
        intent.putExtra("bundle_key_from", 0);
        context.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Missing extras default to device 0, not bound, and from 0.
        long deviceId = getIntent().getLongExtra("bundle_key_device_id", 0);
        boolean isBinded = getIntent().getBooleanExtra("bundle_key_is_binded", false);
        int from = getIntent().getIntExtra("bundle_key_from", 0);
        setContentView(R.layout.activity_snow_offline);

        View descText = findViewById(R.id.description_text);
        hintText = findViewById(R.id.hint_text);

        // A from value of 1 ignores the bound flag and hides the description.
        if (from == 1) {
            descText.setVisibility(View.GONE);
            hintText.setText(Html.fromHtml(getString(R.string.msg_bind_snow_hint2)));
        } else {
            if (isBinded) {
                descText.setVisibility(View.VISIBLE);
                hintText.setText(Html.fromHtml(getString(R.string.msg_bind_snow_hint3)));
            } else {
                descText.setVisibility(View.GONE);
                hintText.setText(Html.fromHtml(getString(R.string.msg_bind_snow_hint1)));
            }
        }
        hintText.setOnClickListener(v -> {
            if (isBinded) {
                // A bound detector opens the hint through launchForResult and an unbound one
                // through launch; either way this screen finishes right after.
                BindSnowHintActivity.launchForResult(this, deviceId);
            } else {
                BindSnowHintActivity.launch(this, deviceId);
            }
            finish();
        });
    }

    @Override
    public int getToolbarTitleResId() {
        return 0;
    }
}
