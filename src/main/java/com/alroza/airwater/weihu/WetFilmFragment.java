/*
 * Sets up two links on the wet-film screen. One opens a fixed page in H5Activity. The other sends
 * the user's wet-film purchase URL to whichever app handles ACTION_VIEW. The purchase label is
 * built from an HTML string resource. A purchase tap does nothing when UserManager has no user
 * info, and it uses a default shop page when the user's URL is empty.
 */
package com.alroza.airwater.weihu;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.alroza.xinfeng.R;
import com.alroza.xinfeng.UserManager;
import com.alroza.xinfeng.model.UserInfo;
import com.alroza.xinfeng.ui.H5Activity;
import com.briroza.core.base.BaseViewFragment;

public class WetFilmFragment extends BaseViewFragment {
    private View wetFilmLink;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_aw_wet_film;
    }

    @Override
    protected void initViews() {
    }

    @Override
    public void loadData() {
        this.wetFilmLink = findView(R.id.play_guide_video);
        this.wetFilmLink.setOnClickListener(view -> {
            Intent intent = new Intent(getContext(), H5Activity.class);
            intent.putExtra("bundle_key_url", "https://www.vendor.example/airwater/wetfilm/clean.html");
            startActivity(intent);
        });
        TextView textView = findView(R.id.buy_online);
        // Html.fromHtml turns the markup in the string resource into styled text, so the tags are
        // not shown literally.
        textView.setText(Html.fromHtml(getString(R.string.aw_wet_film_buy_online)));
        textView.setOnClickListener(view -> {
            UserInfo userInfo = UserManager.getInstance().getUserInfo();
            // Without user info the tap is ignored and no message is shown.
            if (userInfo != null) {
                // Fall back to the default shop page when no purchase link is configured
                String buyWetFilmUrl = userInfo.getBuyWetFilmUrl();
                // ACTION_VIEW leaves the choice of app to the system.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(TextUtils.isEmpty(buyWetFilmUrl) ? "https://www.vendor.example/airwater.html" : buyWetFilmUrl)));
            }
        });
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
