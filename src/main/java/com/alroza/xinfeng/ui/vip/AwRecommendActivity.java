/*
 * Shows the current user's invite code, the list of invited users and any earned reward for the
 * VIP type given in the intent. onCreate binds the views and calls loadInviteInfo, which requests
 * the data through VipApi. On either success or error it passes an InviteInfo to showInviteInfo,
 * which also keeps it in a field that the copy button reads. The validity and count texts come
 * from the end_time extra, not from the response.
 */
package com.alroza.xinfeng.ui.vip;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alroza.xinfeng.R;
import com.alroza.xinfeng.common.http.ApiCallback;
import com.alroza.xinfeng.common.http.ApiResponse;
import com.alroza.xinfeng.common.widgets.ToastUtils;
import com.alroza.xinfeng.model.InviteInfo;
import com.alroza.xinfeng.UserManager;
import com.briroza.core.base.ToolbarStatusBarActivity;
import com.briroza.core.util.DensityUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class AwRecommendActivity extends ToolbarStatusBarActivity {

    private int vipType;
    private String endTime;

    private TextView codeView;

    private View emptyView;
    private LinearLayout recordContainer;
    private LinearLayout rewardContainer;
    private TextView scoreView;
    private TextView noticeView;
    private TextView validUntilView;
    private TextView countView;

    private InviteInfo inviteInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Falls back to type 2 when the intent has no vip_type extra.
        vipType = getIntent().getIntExtra("vip_type", 2);
        endTime = getIntent().getStringExtra("end_time");
        setContentView(R.layout.activity_aw_recommend);
        codeView = findViewById(R.id.code);
        View copyButton = findViewById(R.id.button);
        emptyView = findViewById(R.id.ll_record_empty);
        recordContainer = findViewById(R.id.ll_records);
        rewardContainer = findViewById(R.id.ll_rewards);
        scoreView = findViewById(R.id.tv_reward_info);
        noticeView = findViewById(R.id.tv_notice);
        validUntilView = findViewById(R.id.tv_valid_vip_until);
        countView = findViewById(R.id.tv_recommend_count);
        copyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Until the first response arrives inviteInfo is null and the tap does nothing;
                // the placeholder code set on a request error is refused as invalid and not
                // copied.
                if (inviteInfo != null) {
                    String code = inviteInfo.getCode();
                    if (!TextUtils.isEmpty(code) && !code.equals("00000000")) {
                        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                        ClipData clip = ClipData.newPlainText("invite code", code);
                        clipboard.setPrimaryClip(clip);
                        ToastUtils.show("复制成功");
                    } else {
                        ToastUtils.show("邀请码无效");
                    }
                }
            }
        });
        loadInviteInfo();
    }

    private void loadInviteInfo() {
        // The loading indicator is dismissed in both the error callback and the success callback.
        showDefaultLoading();
        VipApi.getInviteInfo(UserManager.getInstance().getUid(), vipType, new ApiCallback<ApiResponse<InviteInfo>>() {
            @Override
            public void onError(String msg) {
                super.onError(msg);
                cancelLoadingMessage();
                ToastUtils.show("请求引荐信息失败");
                // A local InviteInfo that carries only the placeholder code, so the screen still
                // renders its empty-record state.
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
        // Both texts are set right after the request starts, without waiting for a callback; a
        // missing end_time uses a fixed fallback string instead of formatDate.
        validUntilView.setText(getString(R.string.valid_vip_until, TextUtils.isEmpty(endTime) ? "2022年06月30日" : formatDate(endTime)));
        countView.setText(getString(R.string.recommend_aw_vip_count, !TextUtils.isEmpty(endTime) ? formatDate(endTime) : "2022年06月30日"));
    }

    public static String formatDate(String originTime) {
        // Parses a full date-time value and rewrites only its year, month and day with Chinese
        // unit characters; input that fails to parse is returned unchanged.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat ssd = new SimpleDateFormat("yyyy年MM月dd日");
        try {
            return ssd.format(sdf.parse(originTime));
        } catch (ParseException e) {
            e.printStackTrace();
            return originTime;
        }
    }

    public void showInviteInfo(InviteInfo info) {
        recordContainer.removeAllViews();
        this.inviteInfo = info;
        String code = info.getCode();
        // Builds the shown code one character at a time, with a space between characters and a
        // second space after the fourth, e.g. "ABCDEFGH" becomes "A B C D  E F G H" with no
        // trailing space.
        codeView.setText(null);
        if (!TextUtils.isEmpty(code)) {
            char[] codeChars = code.toCharArray();
            for (int i = 0; i < codeChars.length; i++) {
                char thisChar = codeChars[i];
                codeView.append(thisChar + "");
                if (i != codeChars.length - 1) {
                    codeView.append(" ");
                    if (i == 3) {
                        codeView.append(" ");
                    }
                }
            }
        }

        // The reward block is hidden at the start of every call. It is shown again only when there
        // are records, a positive invite count and a positive total score.
        rewardContainer.setVisibility(View.GONE);

        List<InviteInfo.InviteUser> inviteList = info.getInviteList();
        // With no records the notice view keeps its current visibility; with records it is hidden
        // here and shown again only together with the reward block.
        if (inviteList == null || inviteList.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
            recordContainer.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            noticeView.setVisibility(View.GONE);
            recordContainer.setVisibility(View.VISIBLE);
        }

        if (inviteList != null && !inviteList.isEmpty()) {
            for (InviteInfo.InviteUser inviteUser : inviteList) {
                View recordView = createRecordView(inviteUser);
                recordContainer.addView(recordView);
            }

            if (info.getInviteNum() > 0 && info.getTotalScore() > 0) {
                rewardContainer.setVisibility(View.VISIBLE);
                noticeView.setVisibility(View.VISIBLE);
                int inviteNum = info.getInviteNum();
                // The COUNT token in the string resource is replaced with the invite number before
                // the result is parsed as HTML.
                String noticeText = getString(R.string.success_reward_notice).replace("COUNT", inviteNum + "");
                noticeView.setText(Html.fromHtml(noticeText));
                scoreView.setText(info.getTotalScore() + "");
            }
        }
    }

    private View createRecordView(InviteInfo.InviteUser inviteUser) {
        View recordView = View.inflate(this, R.layout.item_invite_record, null);
        // Adds 12 dp of top padding, converted to pixels, as spacing between stacked record rows.
        recordView.setPadding(0, DensityUtils.dp2px(this, 12.0F), 0, 0);
        TextView nameView = recordView.findViewById(R.id.tv_name);
        TextView statusView = recordView.findViewById(R.id.tv_status);
        nameView.setText(inviteUser.getUserName());
        // Status 0 shows as pending confirmation in orange; any other value shows as a successful
        // recommendation.
        if (inviteUser.getStatus() == 0) {
            statusView.setText("待确认");
            statusView.setTextColor(getResources().getColor(R.color.text_deep_orange));
        } else {
            statusView.setTextColor(getResources().getColor(R.color.text_c));
            statusView.setText("引荐成功");
        }
        return recordView;
    }

    @Override
    public int getToolbarTitleResId() {
        return 0;
    }
}
