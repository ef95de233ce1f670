/*
 * Hosts the maintenance screen as three tabs over a ViewPager, backed by the blow-off, wet-film
 * and deep-clean tip fragments. Every tab's fragment receives this activity's intent extras as its
 * arguments. Two intent flags decide whether tabs 0 and 2 show a dot.
 */
package com.alroza.airwater.weihu;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.alroza.xinfeng.R;
import com.alroza.xinfeng.common.widgets.TabLayout;
import com.briroza.core.base.ToolbarStatusBarActivity;

/**
 * 维护Activity
 */
public class AwWeiHuActivity extends ToolbarStatusBarActivity {

    private TabLayout tabLayout;
    private ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aw_weihu);
        tabLayout = findViewById(R.id.tab_layout);
        viewPager = findViewById(R.id.view_pager);
        // ViewPager raises any limit below 1 to 1, so the adjacent pages are still built.
        viewPager.setOffscreenPageLimit(0);
        // The array's length sets the tab count, and its order matches the positions handled in
        // getItem.
        final String[] titles = new String[]{"排废水", "清洁加湿滤网", "深度清洁"};
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public int getCount() {
                return titles.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles[position];
            }

            // FragmentPagerAdapter calls this only when it has no fragment for the position yet.
            // Position 0 gets BlowOffTipFragment, position 1 gets WetFilmFragment, and every other
            // position gets DeepCleanTipFragment.
            @Override
            public Fragment getItem(int position) {
                if (position == 0) {
                    Fragment blowOffTipFragment = new BlowOffTipFragment();
                    blowOffTipFragment.setArguments(getIntent().getExtras());
                    return blowOffTipFragment;
                } else if (position == 1) {
                    Fragment wetFilmTipFragment = new WetFilmFragment();
                    wetFilmTipFragment.setArguments(getIntent().getExtras());
                    return wetFilmTipFragment;
                } else {
                    Fragment deepCleanTipFragment = new DeepCleanTipFragment();
                    deepCleanTipFragment.setArguments(getIntent().getExtras());
                    return deepCleanTipFragment;
                }
            }
        });
        tabLayout.setupWithViewPager(viewPager);
        // Indexes 0 to 2 rely on there being exactly three titles above.
        tabLayout.getTabAt(0).setHighlighted(false);
        tabLayout.getTabAt(1).setHighlighted(false);
        tabLayout.getTabAt(2).setHighlighted(false);
        // Both flags default to false, so without these extras no dot is shown.
        boolean neddBlowOffWater = getIntent().getBooleanExtra("bundle_key_last_need_blow_off_water", false);
        tabLayout.getTabAt(0).setDotVisible(neddBlowOffWater);
        boolean needDeepClean = getIntent().getBooleanExtra("bundle_key_need_deep_clean", false);
        tabLayout.getTabAt(2).setDotVisible(needDeepClean);
    }
}
