/*
 * A scrolling row of text tabs. Each Tab owns a TextView held in a LinearLayout strip, and the
 * tabs list keeps the same order as the strip. Every selection, whether by tap, by select or by a
 * linked ViewPager, goes through selectTab. selectTab repaints the old and the new tab, moves the
 * pager if it is on another page, then notifies the listener. The selected tab is the only one
 * painted in the primary colour, and only while its highlighted flag is set.
 */
package com.alroza.xinfeng.common.widgets;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.alroza.xinfeng.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 横向标签栏：每个标签是一段文字，选中的标签高亮，切换时回调 {@link OnTabSelectedListener}
 */
public class TabLayout extends HorizontalScrollView {

    public interface OnTabSelectedListener {
        void onTabSelected(Tab tab);

        void onTabUnselected(Tab tab);

        void onTabReselected(Tab tab);
    }

    public class Tab {
        private final TextView view;
        private Object tag;
        private boolean badgeEnabled;
        private boolean highlighted = true;

        Tab() {
            view = new TextView(getContext());
            view.setGravity(Gravity.CENTER);
            // 12dp sideways and 6dp vertically; for example, at density 2.0 that is 24px and 12px.
            int padding = (int) (12 * getResources().getDisplayMetrics().density);
            view.setPadding(padding, padding / 2, padding, padding / 2);
            view.setOnClickListener(v -> select());
        }

        public Tab setText(CharSequence text) {
            view.setText(text);
            return this;
        }

        public CharSequence getText() {
            return view.getText();
        }

        public Tab setTag(Object tag) {
            this.tag = tag;
            return this;
        }

        public Object getTag() {
            return tag;
        }

        public int getPosition() {
            // Worked out from the list on each call, so a tab's position shifts when another tab
            // is inserted before it.
            return tabs.indexOf(this);
        }

        public void select() {
            selectTab(this);
        }

        public void setBadgeEnabled(boolean enabled) {
            badgeEnabled = enabled;
        }

        /**
         * 标签文字右上角的小红点，只在 setBadgeEnabled(true) 之后显示
         */
        public void setBadgeVisible(boolean visible) {
            view.setCompoundDrawablesWithIntrinsicBounds(0, 0, badgeEnabled && visible ? R.drawable.badge_dot : 0, 0);
        }

        /** Whether the tab takes the highlight colour while selected. */
        public void setHighlighted(boolean highlighted) {
            this.highlighted = highlighted;
            paint(this);
        }

        /** Shows or hides a dot after the tab's text, for a tab that needs attention. */
        public void setDotVisible(boolean visible) {
            // Unlike setBadgeVisible, this ignores badgeEnabled. Both set the same end drawable,
            // so whichever is called later wins.
            view.setCompoundDrawablesWithIntrinsicBounds(0, 0, visible ? R.drawable.badge_dot : 0, 0);
        }
    }

    private final LinearLayout strip;
    private final List<Tab> tabs = new ArrayList<>();
    private Tab selected;
    private OnTabSelectedListener listener;
    private ViewPager pager;

    public TabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        strip = new LinearLayout(context);
        addView(strip);
    }

    public Tab newTab() {
        return new Tab();
    }

    public void addTab(Tab tab) {
        addTab(tab, tabs.size());
    }

    public void addTab(Tab tab, int position) {
        tabs.add(position, tab);
        strip.addView(tab.view, position);
        // The first tab added becomes selected, which fires onTabSelected if a listener is already
        // set; later tabs are only painted as unselected.
        if (selected == null) {
            selectTab(tab);
        } else {
            paint(tab);
        }
    }

    /**
     * 0 可滚动，1 固定
     */
    public void setTabMode(int mode) {
        // Any value other than 1 leaves the strip at its natural width and scrollable; 1 stretches
        // it to fill the view.
        setFillViewport(mode == 1);
    }

    public Tab getTabAt(int position) {
        // A position out of range, including a negative one, gives null instead of throwing.
        return position >= 0 && position < tabs.size() ? tabs.get(position) : null;
    }

    public int getSelectedTabPosition() {
        return selected == null ? -1 : selected.getPosition();
    }

    /** One tab for each of the pager's pages, titled by its adapter; a tab and its page are selected together. */
    public void setupWithViewPager(ViewPager viewPager) {
        // pager is assigned before the tabs are added, so the first tab's selection already syncs
        // with the pager.
        pager = viewPager;
        PagerAdapter adapter = viewPager.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            // Inserted at index i, so any tabs added earlier end up after the pager's tabs.
            addTab(newTab().setText(adapter.getPageTitle(i)), i);
        }
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // selectTab sets selected before it moves the pager, so the page change it causes
                // finds the tab already selected and does not select it again.
                if (tabs.get(position) != selected) {
                    selectTab(tabs.get(position));
                }
            }
        });
    }

    public void setOnTabSelectedListener(OnTabSelectedListener listener) {
        this.listener = listener;
    }

    private void selectTab(Tab tab) {
        Tab old = selected;
        selected = tab;
        if (old != null) {
            paint(old);
        }
        paint(tab);
        if (pager != null && pager.getCurrentItem() != tab.getPosition()) {
            pager.setCurrentItem(tab.getPosition());
        }
        if (listener == null) {
            return;
        }
        // Tapping the selected tab again reports onTabReselected; otherwise the old tab is
        // reported unselected before the new one is reported selected.
        if (old == tab) {
            listener.onTabReselected(tab);
        } else {
            if (old != null) {
                listener.onTabUnselected(old);
            }
            listener.onTabSelected(tab);
        }
    }

    private void paint(Tab tab) {
        // A selected tab whose highlighted flag is false is painted grey like the others.
        boolean isSelected = tab == selected && tab.highlighted;
        tab.view.setTextColor(isSelected ? getResources().getColor(R.color.colorPrimary) : Color.DKGRAY);
    }
}
