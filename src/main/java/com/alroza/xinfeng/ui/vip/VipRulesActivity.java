/*
 * Shows the membership rules text. Type 1 gets the vip_rules string, and every other type, not
 * only 2, gets vip_a5_rules. The type arrives through the extra set in start() and defaults to 1
 * when it is missing.
 */
package com.alroza.xinfeng.ui.vip;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.alroza.xinfeng.R;
import com.briroza.core.base.ToolbarStatusBarActivity;

public class VipRulesActivity extends ToolbarStatusBarActivity {

    public static void start(Context context, int vipType) {
        Intent intent = new Intent(context, VipRulesActivity.class);
        intent.putExtra("BUNDLE_KEY_VIP_TYPE", vipType);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_vip_rules);

        TextView ruleText = findViewById(R.id.tv_vip_rules);
        int vipType = getIntent().getIntExtra("BUNDLE_KEY_VIP_TYPE", 1);
        if (vipType == 1) {
            ruleText.setText(R.string.vip_rules);
        } else {
            ruleText.setText(R.string.vip_a5_rules);
        }
    }
}
