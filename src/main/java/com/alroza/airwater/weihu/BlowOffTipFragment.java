/*
 * Shows when waste water was last drained, using a time string and a due flag from the fragment
 * arguments, and opens a fixed page in H5Activity when the guide view is tapped. loadData finds
 * the views, sets the click handler, and then renders the time. The time is parsed with
 * DateUtils.DATE_PATTERN and shown as month-day plus the weekday name. A set flag gives the due
 * color and a prompt to drain first; otherwise the text uses the normal color and a plain label.
 */
package com.alroza.airwater.weihu;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.alroza.xinfeng.R;
import com.alroza.xinfeng.util.DateUtils;
import com.alroza.xinfeng.ui.H5Activity;
import com.briroza.core.base.BaseViewFragment;

import java.text.ParseException;
import java.util.Date;

public class BlowOffTipFragment extends BaseViewFragment {
    private TextView lastBlowTimeText;
    private View outletLink;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_aw_blow_off_tip;
    }

    @Override
    protected void initViews() {
    }

    @Override
    public void loadData() {
        // The views are looked up in loadData, not in initViews, so lastBlowTimeText can be used
        // only after loadData has run.
        this.lastBlowTimeText = findView(R.id.last_blow_time);
        this.outletLink = findView(R.id.play_guide_video);
        this.outletLink.setOnClickListener(view -> {
            Intent intent = new Intent(getContext(), H5Activity.class);
            intent.putExtra("bundle_key_url", "https://www.vendor.example/airwater/wateroutlet.html");
            startActivity(intent);
        });
        // Both keys come from the caller's arguments. A missing boolean reads as false, which
        // selects the normal style.
        String lastBlowTime = getArguments().getString("bundle_key_last_blow_time");
        boolean needBlowOffWater = getArguments().getBoolean("bundle_key_last_need_blow_off_water");
        if (!TextUtils.isEmpty(lastBlowTime)) {
            try {
                Date blowDate = DateUtils.parseDate(lastBlowTime, DateUtils.DATE_PATTERN);
                // For example, a parsed date on the seventh of March is shown as "03-07", followed
                // by its weekday name.
                String dateText = DateUtils.formatDate(blowDate.getTime(), "MM-dd");
                String weekdayName = DateUtils.getWeekdayName(blowDate.getTime());
                this.lastBlowTimeText.setVisibility(View.VISIBLE);
                // Highlight the hint when the waste water still has to be drained
                if (needBlowOffWater) {
                    this.lastBlowTimeText.setTextColor(getResources().getColor(R.color.aw_tip_time_due));
                    this.lastBlowTimeText.setText("请排废水后再使用 AirWater，上次排废水时间 " + dateText + "（" + weekdayName + "）");
                    // Returning here skips the normal-style text set below.
                    return;
                }
                this.lastBlowTimeText.setTextColor(getResources().getColor(R.color.aw_tip_time_normal));
                this.lastBlowTimeText.setText("上次排废水时间：" + dateText + " " + weekdayName);
            } catch (Exception e) {
                // A time that fails to parse is only logged, so the text view keeps the visibility
                // and text it already had.
                e.printStackTrace();
            }
        } else {
            this.lastBlowTimeText.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
