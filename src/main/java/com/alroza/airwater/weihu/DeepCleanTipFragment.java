/*
 * Shows the last deep-clean time and two links: one opens a fixed page in H5Activity, and the
 * other starts AwDeepCleanGuideActivity2 for the device passed in the arguments. loadData reads
 * the device, the time string and the due flag, renders the time through showLastCleanTime, and
 * gives the guide activity the device id, the key and that time string. The fragment is registered
 * on the default EventBus from onCreate until onDestroy. A Message2 event renders its text as the
 * new time in the normal, not-due style.
 */
package com.alroza.airwater.weihu;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.alroza.xinfeng.R;
import com.alroza.xinfeng.model.Device;
import com.alroza.xinfeng.util.DateUtils;
import com.alroza.xinfeng.ui.H5Activity;
import com.alroza.xinfeng.event.Message2;
import com.briroza.core.base.BaseViewFragment;

import java.text.ParseException;
import java.util.Date;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DeepCleanTipFragment extends BaseViewFragment {
    private View deepCleanGuideLink;
    private View deepCleanLink;
    private TextView lastCleanTimeText;
    /**
     * Set in loadData from the arguments. The guide click handler reads it, so a tap needs a
     * device to have been passed in.
     */
    private Device device = null;

    /**
     * An empty string hides the text. When cleanDue is true, the text is highlighted as a
     * recommendation to clean. A parse failure leaves the text unchanged.
     */
    private void showLastCleanTime(String lastCleanTime, boolean cleanDue) {
        if (!TextUtils.isEmpty(lastCleanTime)) {
            try {
                Date cleanDate = DateUtils.parseDate(lastCleanTime, DateUtils.DATE_PATTERN);
                // For example, the seventh of March is shown as "03-07", followed by its weekday
                // name.
                String dateText = DateUtils.formatDate(cleanDate.getTime(), "MM-dd");
                String weekdayName = DateUtils.getWeekdayName(cleanDate.getTime());
                this.lastCleanTimeText.setVisibility(View.VISIBLE);
                // Highlight the hint when a deep clean is due
                if (cleanDue) {
                    this.lastCleanTimeText.setTextColor(getResources().getColor(R.color.aw_tip_time_due));
                    this.lastCleanTimeText.setText("建议您进行深度清洁，上次深度清洁时间 " + dateText + "（" + weekdayName + "）");
                    return;
                }
                this.lastCleanTimeText.setTextColor(getResources().getColor(R.color.aw_tip_time_normal));
                this.lastCleanTimeText.setText("上次深度清洁时间：" + dateText + " " + weekdayName);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            this.lastCleanTimeText.setVisibility(View.GONE);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_aw_deep_clean_tip;
    }

    @Override
    protected void initViews() {
    }

    @Override
    public void loadData() {
        this.lastCleanTimeText = findView(R.id.last_clean_time);
        this.deepCleanLink = findView(R.id.play_guide_video);
        this.deepCleanGuideLink = findView(R.id.start_deep_clean);
        this.deepCleanLink.setOnClickListener(view -> {
            Intent intent = new Intent(getContext(), H5Activity.class);
            intent.putExtra("bundle_key_url", "https://www.vendor.example/airwater/deepcleaning.html");
            startActivity(intent);
        });
        this.device = (Device) getArguments().getSerializable("bundle_key_device_info");
        String lastCleanTime = getArguments().getString("bundle_key_last_clean_time");
        // A missing due flag defaults to false, which gives the normal color.
        showLastCleanTime(lastCleanTime, getArguments().getBoolean("bundle_key_need_deep_clean", false));
        this.deepCleanGuideLink.setOnClickListener(view -> {
            Intent intent = new Intent(getContext(), AwDeepCleanGuideActivity2.class);
            intent.putExtra("bundle_key_device_id", device.getId());
            intent.putExtra("bundle_key_device_key", device.getKey());
            // The lambda captures the time string read from the arguments, so the guide receives
            // that value even after a Message2 event has changed the displayed time.
            intent.putExtra("bundle_key_last_clean_time", lastCleanTime);
            startActivity(intent);
        });
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Registering in onCreate pairs with unregistering in onDestroy. EventBus rejects
        // registration of a class without a @Subscribe method, and onEventCleanDone provides one.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * The event is delivered on the main thread because the handler updates a view. It relies on
     * loadData having already set lastCleanTimeText.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventCleanDone(Message2 message2) {
        showLastCleanTime(message2.text, false);
    }
}
