/*
 * Shows the current user's invite code, the people they invited with each one's status, and the
 * gifts earned from inviting, and lets the user copy the code and claim gifts. onCreate wires the
 * views and the copy button, then loadInviteInfo requests the data. Both its success and error
 * paths hand an InviteInfo to showInviteInfo, which rebuilds every row from scratch. The
 * inviteInfo field holds whatever was last shown, and both the copy handler and markGiftReceived
 * read it. Claiming a gift flips its isUse flag inside that object and calls showInviteInfo again,
 * so the list redraws from the changed data.
 */
package com.alroza.xinfeng.ui.vip;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alroza.xinfeng.R;
import com.alroza.xinfeng.common.http.ApiCallback;
import com.alroza.xinfeng.common.http.ApiResponse;
import com.alroza.xinfeng.common.widgets.MessageDialog;
import com.alroza.xinfeng.common.widgets.ToastUtils;
import com.alroza.xinfeng.model.InviteInfo;
import com.alroza.xinfeng.model.VipDetailPageInfo;
import com.briroza.core.base.ToolbarStatusBarActivity;
import com.briroza.core.util.DensityUtils;
import com.alroza.xinfeng.UserManager;
import app.api2.DeviceApi;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import io.reactivex.disposables.Disposable;
import retrofit2.Call;
import retrofit2.Response;

public class RecommendActivity extends ToolbarStatusBarActivity {

    private TextView inviteCodeText;
    private LinearLayout inviteListLayout;
    private LinearLayout giftListLayout;
    private TextView giftTipText;
    private TextView endTimeText;
    private TextView endTimeHintText;
    /**
     * Raw end_time extra from the launching Intent; when it is null or empty, loadInviteInfo shows
     * fixed fallback text instead of formatting it.
     */
    private String endTime;
    private View emptyView;
    /**
     * Invite data last passed to showInviteInfo; it stays null until the first response or error
     * arrives.
     */
    private InviteInfo inviteInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_recommend);

        endTime = getIntent().getStringExtra("end_time");
        inviteCodeText = findViewById(R.id.tv_invite_code);
        View copyCodeButton = findViewById(R.id.btn_copy_code);
        emptyView = findViewById(R.id.layout_recommend_empty);
        inviteListLayout = findViewById(R.id.layout_invite_list);
        giftListLayout = findViewById(R.id.layout_gift_list);
        giftTipText = findViewById(R.id.tv_gift_tips);
        endTimeText = findViewById(R.id.tv_end_time);
        endTimeHintText = findViewById(R.id.tv_end_time_hint);
        copyCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button can be tapped before loadInviteInfo finishes, so a null inviteInfo is
                // ignored rather than dereferenced.
                if (inviteInfo == null) {
                    return;
                }
                String code = inviteInfo.getCode();
                // Empty codes and the placeholder code that onError fills in are both rejected, so
                // after a failed load a code is visible on screen but cannot be copied.
                if (TextUtils.isEmpty(code) || code.equals("00000000")) {
                    ToastUtils.show("邀请码无效");
                    return;
                }
                // 复制邀请码
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clipData = ClipData.newPlainText("invite code", code);
                clipboard.setPrimaryClip(clipData);
                ToastUtils.show("复制成功");
            }
        });

        loadInviteInfo();
    }

    private void loadInviteInfo() {
        // Both callbacks cancel the loading indicator before doing anything else, so it is
        // dismissed however the request ends.
        showDefaultLoading();
        UserApi.getInviteInfo(UserManager.getInstance().getUid(), 1, new ApiCallback<ApiResponse<InviteInfo>>() {
            @Override
            public void onError(String msg) {
                super.onError(msg);
                cancelLoadingMessage();
                ToastUtils.show("请求引荐信息失败");
                // On failure the screen is still drawn: a fresh InviteInfo holding only the
                // placeholder code goes through the same showInviteInfo path as a real response.
                InviteInfo inviteInfo = new InviteInfo();
                inviteInfo.setCode("00000000");
                showInviteInfo(inviteInfo);
            }

            @Override
            public void onSuccess(Call<ApiResponse<InviteInfo>> call, Response<ApiResponse<InviteInfo>> response) {
                super.onSuccess(call, response);
                cancelLoadingMessage();
                // Passes the data field to showInviteInfo, or an empty InviteInfo when the field is
                // missing.
                InviteInfo inviteInfo = response.body().data;
                if (inviteInfo == null) {
                    inviteInfo = new InviteInfo();
                }
                showInviteInfo(inviteInfo);
            }
        });

        // These two texts are set right after the request is queued, not in its callbacks, so they
        // appear while loading and do not depend on the result; a missing end_time gives both the
        // same fixed fallback text.
        endTimeText.setText(getString(R.string.soothe_note_valid_time,
                !TextUtils.isEmpty(endTime) ? formatDate(endTime) : "2022年06月30日"));
        endTimeHintText.setText(getString(R.string.invite_valid_hint,
                !TextUtils.isEmpty(endTime) ? formatDate(endTime) : "2022年06月30日"));
    }

    /**
     * Reformats a yyyy-MM-dd HH:mm:ss timestamp into the yyyy年MM月dd日 form shown on screen. If
     * parsing fails, the stack trace is printed and the input string comes back unchanged, so a
     * malformed value is displayed as it is rather than crashing. SimpleDateFormat.parse reads
     * from the start of the string and may leave trailing text unused, so only the leading part
     * has to match the pattern.
     */
    public static String formatDate(String dateString) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat outFormat = new SimpleDateFormat("yyyy年MM月dd日");
        try {
            Date parse = simpleDateFormat.parse(dateString);
            dateString = outFormat.format(parse);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return dateString;
    }

    /**
     * Rebuilds the whole screen from the given InviteInfo and can be called repeatedly. Both row
     * containers are emptied first so that a redraw does not duplicate rows. Gifts are only drawn
     * when at least one invite exists, because the empty-invite branch returns before the gift
     * section.
     */
    public void showInviteInfo(InviteInfo inviteInfo) {
        inviteListLayout.removeAllViews();
        giftListLayout.removeAllViews();

        this.inviteInfo = inviteInfo;
        String code = inviteInfo.getCode();
        // Clearing and then appending spaces the code out: one space between characters and a
        // second one after the fourth, so 12345678 displays as 1 2 3 4  5 6 7 8.
        inviteCodeText.setText(null);
        if (!TextUtils.isEmpty(code)) {
            char[] charArray = code.toCharArray();
            for (int i = 0; i < charArray.length; i++) {
                inviteCodeText.append(charArray[i] + "");
                if (i != charArray.length - 1) {
                    inviteCodeText.append(" ");
                    if (i == 3) {
                        inviteCodeText.append(" ");
                    }
                }
            }
        }

        // Hidden up front so every early return below leaves it hidden; it is shown only once a
        // non-empty gift list is found.
        giftListLayout.setVisibility(View.GONE);
        List<InviteInfo.InviteUser> inviteList = inviteInfo.getInviteList();
        if (inviteList == null || inviteList.isEmpty()) {
            // 无记录
            emptyView.setVisibility(View.VISIBLE);
            inviteListLayout.setVisibility(View.GONE);
            return;
        }

        emptyView.setVisibility(View.GONE);
        giftTipText.setVisibility(View.GONE);
        inviteListLayout.setVisibility(View.VISIBLE);

        if (inviteList != null && !inviteList.isEmpty()) {
            for (InviteInfo.InviteUser inviteUser : inviteList) {
                View inviteUserView = createInviteView(inviteUser);
                inviteListLayout.addView(inviteUserView);
            }
        }

        List<VipDetailPageInfo.VipGift> gifts = inviteInfo.getGifts();
        if (gifts == null || gifts.isEmpty()) {
            return;
        }
        giftListLayout.setVisibility(View.VISIBLE);
        giftTipText.setVisibility(View.VISIBLE);
        int inviteNum = inviteInfo.getInviteNum();
        // The COUNT token in the string resource is replaced with the invite count before HTML
        // parsing; for example, an inviteNum of 3 puts 3 where COUNT was.
        String gift_tips = getString(R.string.invite_gift_tips).replace("COUNT", inviteNum + "");
        giftTipText.setText(Html.fromHtml(gift_tips));
        for (VipDetailPageInfo.VipGift gift : gifts) {
            View giftView = createGiftView(gift);
            giftListLayout.addView(giftView);
        }
    }

    /**
     * Inflates one name/status row. Status 0 is shown as pending, and every other value, not only
     * 1, is shown as a successful referral.
     */
    private View createInviteView(InviteInfo.InviteUser inviteUser) {
        View inviteUserView = View.inflate(this, R.layout.item_recommend_status, null);
        inviteUserView.setPadding(0, DensityUtils.dp2px(this, 12.0F), 0, 0);
        TextView nameText = inviteUserView.findViewById(R.id.tv_item_name);
        TextView statusText = inviteUserView.findViewById(R.id.tv_item_status);
        nameText.setText(inviteUser.getUserName());
        if (inviteUser.getStatus() == 0) {
            // 待确认
            statusText.setText("待确认");
            statusText.setTextColor(getResources().getColor(R.color.color_ffec3f80));
        } else {
            // 已确认
            statusText.setTextColor(getResources().getColor(R.color.security_color));
            statusText.setText("引荐成功");
        }
        return inviteUserView;
    }

    /**
     * Reuses the invite row layout with a larger top padding. The status text acts as the button:
     * it reads isUse at click time, claiming the gift when the value is 0 and opening the rules
     * dialog otherwise.
     */
    private View createGiftView(VipDetailPageInfo.VipGift gift) {
        View giftView = View.inflate(this, R.layout.item_recommend_status, null);
        giftView.setPadding(0, DensityUtils.dp2px(this, 20.0F), 0, 0);
        TextView giftName = giftView.findViewById(R.id.tv_item_name);
        TextView giftStatus = giftView.findViewById(R.id.tv_item_status);
        giftName.setText(gift.getName());
        if (gift.getIsUse() == 0) {
            // 可领取
            giftStatus.setText("领取");
            giftStatus.setTextColor(Color.parseColor("#12c487"));
        } else {
            // 已领取
            giftStatus.setTextColor(getResources().getColor(R.color.color_ffec3f80));
            giftStatus.setText("已领取，奖励说明 >");
        }

        giftStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (gift.getIsUse() == 0) {
                    receiveGift(gift.getId());
                } else {
                    showGiftRules(gift);
                }
            }
        });
        return giftView;
    }

    /**
     * Claims the gift for the current user, always passing 1 as the third argument. The
     * subscription is added to the inherited disposables collection. On success the local copy is
     * updated rather than reloaded from the server.
     */
    private void receiveGift(int giftId) {
        Disposable disposable = new DeviceApi()
                .sendGift(UserManager.getInstance().getUid(), giftId, 1)
                .subscribe(o -> {
                    markGiftReceived(giftId);
                    ToastUtils.show("领取成功");
                }, (Throwable throwable) -> {
                    ToastUtils.show("领取失败");
                });
        disposables.add(disposable);
    }

    /**
     * Marks the first gift with a matching id as used and redraws through showInviteInfo, which
     * re-inflates every row. An unknown id, a null inviteInfo or a null gift list changes nothing.
     */
    private void markGiftReceived(int giftId) {
        if (inviteInfo != null) {
            List<VipDetailPageInfo.VipGift> gifts = inviteInfo.getGifts();
            if (gifts != null) {
                for (VipDetailPageInfo.VipGift gift : gifts) {
                    if (gift.getId() == giftId) {
                        gift.setIsUse(1);
                        showInviteInfo(inviteInfo);
                        return;
                    }
                }
            }
        }
    }

    /**
     * Picks the dialog title and text by gift type: 101 to 103 share one text, and 104 and 105
     * each have their own. For any other type both strings stay empty and the dialog is still
     * shown.
     */
    private void showGiftRules(VipDetailPageInfo.VipGift gift) {
        String title = "";
        String content = "";
        if (gift.getType() == 101 || gift.getType() == 102 || gift.getType() == 103) {
            title = "滤芯礼品卡奖励说明";
            content = "1.礼品卡已充值到您的账户余额。\n2.使用同一账号登录 AIRMX 官网，进入我的账户可以查看余额（滤芯专用）。\n3.购买滤芯时可以使用账户余额付款。\n4.账户余额不足，剩余部分可以使用其他付款方式。";
        } else if (gift.getType() == 104) {
            title = "无污染加湿器奖励说明";
            content = "1.AIRMX 无污染加湿器发布后，我们会在第一时间为您发出加湿器奖励。\n2.加湿器不能退换，不能折现。";
        } else if (gift.getType() == 105) {
            title = "AIRMX 美国发布会\n邀请奖励说明";
            content = "1.AIRMX 加湿器美国发布会邀请名额已被抢完。\n2.您已完成20个成功引荐的任务，可以获得2万元现金奖励，税费自理。";
        }
        
        MessageDialog.Builder builder = new MessageDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(content);
        builder.setConfirmText("我知道了");
        // Touching outside does not close the dialog, but back still can because it stays
        // cancelable; the confirm button closes it through the callback.
        builder.setCanceledOnTouchOutside(false);
        builder.setCancelable(true);
        builder.setCallback(dialog -> dialog.dismiss());
        MessageDialog dialog = builder.build();
        dialog.show();
    }

    @Override
    public int getToolbarTitleResId() {
        return 0;
    }
}
