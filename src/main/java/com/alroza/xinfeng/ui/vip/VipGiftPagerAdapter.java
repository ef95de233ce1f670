/*
 * Supplies one ViewPager page per membership gift, showing its name, value and description and
 * whether it is claimed, claimable or locked. The constructor copies the gift list, and the score
 * and membership type stay fixed for the life of the adapter. Claiming calls the server, then
 * markGiftReceived flips the gift's isUse flag and calls notifyDataSetChanged. Because
 * getItemPosition returns POSITION_NONE, the ViewPager destroys and re-instantiates every page, so
 * each page is redrawn from the updated list.
 */
package com.alroza.xinfeng.ui.vip;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.alroza.xinfeng.R;
import com.alroza.xinfeng.UserManager;
import app.api2.DeviceApi;
import com.alroza.xinfeng.common.http.ApiException;
import com.alroza.xinfeng.common.widgets.MessageDialog;
import com.alroza.xinfeng.common.widgets.ToastUtils;
import com.alroza.xinfeng.model.VipDetailPageInfo;

import java.util.ArrayList;
import java.util.List;

public class VipGiftPagerAdapter extends PagerAdapter {

    private Context context;
    private List<VipDetailPageInfo.VipGift> gifts;
    /**
     * Fixed at construction; instantiateItem compares each unclaimed gift's type value against it
     * to choose between the claim button and the locked image.
     */
    private int score;
    private final int vipType;

    public VipGiftPagerAdapter(List<VipDetailPageInfo.VipGift> gifts, int score, int vipType, Context context) {
        this.vipType = vipType;
        this.context = context;
        this.score = score;
        this.gifts = new ArrayList<>();
        if (gifts != null)
            this.gifts.addAll(gifts);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // instantiateItem adds each page to the container itself and returns that view as the key
        // object, so the same view is removed here.
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return gifts.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View giftView = View.inflate(container.getContext(), R.layout.item_vip_recommend, null);
        container.addView(giftView);

        VipDetailPageInfo.VipGift vipGift = gifts.get(position);

        ImageView giftImage = giftView.findViewById(R.id.iv_gift);
        TextView giftNameText = giftView.findViewById(R.id.tv_gift_name);
        TextView giftStatusText = giftView.findViewById(R.id.tv_gift_status);
        TextView giftPriceText = giftView.findViewById(R.id.tv_gift_price);
        TextView giftDescText = giftView.findViewById(R.id.tv_gift_desc);
        View giftReceiveButton = giftView.findViewById(R.id.btn_gift_receive);

        giftNameText.setText(vipGift.getName());
        // The stored money value is divided by 100 before it is shown.
        giftPriceText.setText("价值  ￥" + (vipGift.getMoney() / 100));
        giftDescText.setText(vipGift.getRemark());
        if (vipGift.getIsUse() == 1) {
            // 已领取
            giftStatusText.setText("礼品卡已充值到您的账户余额\n使用方法 >");
            giftStatusText.setVisibility(View.VISIBLE);
            giftReceiveButton.setVisibility(View.GONE);
            giftImage.setImageResource(R.mipmap.vip_bg_recommendation);
        } else {
            // 未领取
            giftStatusText.setVisibility(View.GONE);
            // An unclaimed gift is claimable when its type value is no greater than score;
            // otherwise the button is hidden and the lock image is shown.
            if (vipGift.getType() <= score) {
                // 积分可领取
                giftReceiveButton.setVisibility(View.VISIBLE);
                giftImage.setImageResource(R.mipmap.vip_bg_recommend);
            } else {
                // 积分不足领取
                giftReceiveButton.setVisibility(View.GONE);
                giftImage.setImageResource(R.mipmap.vip_bg_recommengd_lock);
            }
        }

        // Listeners are attached on every page whatever its state; a hidden button or status text
        // simply cannot be tapped.
        giftReceiveButton.setOnClickListener((View v) -> {
            receiveGiftCard(vipGift.getId());
        });

        giftStatusText.setOnClickListener(v -> {
            showUsageDialog();
        });

        return giftView;
    }

    /**
     * Claims the gift using the adapter's vipType. Result code 12001 only shows its own toast.
     * Code 12002 shows a toast and also marks the gift as claimed locally, the same local result
     * as a success. Any other failure, including errors that are not a ResultException, falls
     * through to the generic failure toast.
     */
    private void receiveGiftCard(int giftId) {
        new DeviceApi()
                .sendGift(UserManager.getInstance().getUid(), giftId, vipType)
                .subscribe(o -> {
                    markGiftReceived(giftId);
                    ToastUtils.show("领取礼品卡成功");
                }, (Throwable throwable) -> {
                    boolean error = true;
                    if (throwable instanceof ApiException.ResultException) {
                        ApiException.ResultException exception = (ApiException.ResultException) throwable;
                        switch (exception.getErrCode()) {
                            case 12001:
                                error = false;
                                ToastUtils.show("无效的礼品卡");
                                break;

                            case 12002:
                                error = false;
                                ToastUtils.show("礼品卡已经被领取");
                                markGiftReceived(giftId);
                                break;
                        }
                    }
                    if (error)
                        ToastUtils.show("领取礼品卡失败");
                });
    }

    private void showUsageDialog() {
        // vipType 1 gets one set of usage steps, and every other type shares the second text; the
        // dialogs differ only in their message.
        if (vipType == 1) {
            MessageDialog.Builder builder = new MessageDialog.Builder(context);
            builder.setTitle("礼品卡使用方法");
            builder.setMessage("1.使用同一账号登录 AIRMX 官网，进入我的账户可以查看余额（滤芯专用）。\n2.购买滤芯时可以使用账户余额付款。\n3.账户余额不足，剩余部分可以使用其他付款方式。");
            builder.setConfirmText("我知道了");
            builder.setCanceledOnTouchOutside(false);
            builder.setCancelable(true);
            builder.setCallback(dialog -> dialog.dismiss());
            MessageDialog dialog = builder.build();
            dialog.show();
        } else {
            MessageDialog.Builder builder = new MessageDialog.Builder(context);
            builder.setTitle("礼品卡使用方法");
            builder.setMessage("1.使用同一账号登录 AIRMX 官网，进入我的账户可以查看余额（加湿网专用）。\n2.购买加湿网时可以使用账户余额付款。\n3.账户余额不足，剩余部分可以使用其他付款方式。");
            builder.setConfirmText("我知道了");
            builder.setCanceledOnTouchOutside(false);
            builder.setCancelable(true);
            builder.setCallback(dialog -> dialog.dismiss());
            MessageDialog dialog = builder.build();
            dialog.show();
        }
    }

    /**
     * Only the first gift with the given id is changed. notifyDataSetChanged runs even when no
     * gift matches, which still rebuilds all pages.
     */
    private void markGiftReceived(int giftId) {
        for (VipDetailPageInfo.VipGift gift : gifts) {
            if (gift.getId() == giftId) {
                gift.setIsUse(1);
                break;
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the ViewPager treat every page as removed after
        // notifyDataSetChanged, so instantiateItem runs again and state changes appear.
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // This identity check works because instantiateItem returns the same view it added to the
        // container.
        return view == object;
    }
}
