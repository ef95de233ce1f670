/*
 * Shows the membership description for the type passed through start(). Types 1, 2 and 20 each set
 * their own title and description string; the type defaults to 1 when the extra is missing, and
 * any other value leaves both texts as the layout defines them.
 */
package com.alroza.xinfeng.ui.vip;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.alroza.xinfeng.R;
import com.briroza.core.base.ToolbarStatusBarActivity;

public class VipIntroduceActivity extends ToolbarStatusBarActivity {

    /**
     * onCreate reads the same extra key, so any launch that bypasses this method without setting
     * it falls back to type 1.
     */
    public static void start(Context context, int vipType) {
        Intent intent = new Intent(context, VipIntroduceActivity.class);
        intent.putExtra("BUNDLE_KEY_VIP_TYPE", vipType);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_vip_introduce);

        TextView introduceText = findViewById(R.id.tv_vip_introduce);
        TextView titleText = findViewById(R.id.tv_title);
        int vipType = getIntent().getIntExtra("BUNDLE_KEY_VIP_TYPE", 1);
        if (vipType == 1) {
            titleText.setText("AIRMX Pro 会员详情");
            introduceText.setText(R.string.vip_introduce);
        } else if (vipType == 2) {
            titleText.setText("AirWater A5 会员详情");
            introduceText.setText(R.string.vip_a5_introduce);
        } else if (vipType == 20) {
            titleText.setText("AirWater A3 会员详情");
            introduceText.setText(R.string.vip_a3_introduce);
        }
    }
}
