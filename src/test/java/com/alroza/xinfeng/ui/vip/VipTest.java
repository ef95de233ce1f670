/*
 * Runs the membership screens end to end under Robolectric against the in-memory BackendServer.
 * Each test signs a user in, binds one device, builds the main screen and walks from it to the
 * 会员中心 tab, then into the membership page of the device's kind. Each activity is built from the
 * intent the one before it started. Every check waits on text or widget state that the backend's
 * answers lead to, and the expected strings and numbers follow from BackendServer's task and gift
 * catalogue and its level rule. The helpers at the bottom find the first card, a task row by its
 * name, and a view's text.
 */
package com.alroza.xinfeng.ui.vip;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.alroza.xinfeng.MainActivityNew;
import com.alroza.xinfeng.R;
import com.alroza.xinfeng.UserManager;
import com.alroza.xinfeng.common.widgets.TabLayout;
import com.alroza.xinfeng.ui.userhome.UserHomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.Hosts;

@RunWith(RobolectricTestRunner.class)
public class VipTest {

    @Test
    public void theMembershipPageShowsTheLevelClaimsATasksPointsAndTakesAGiftOnce() throws Exception {
        Hosts.backend();
        // A phone number that no other test here uses keeps this account's claims, gifts and level
        // apart from theirs.
        Hosts.signIn("13900009202");
        Hosts.bindPro(9202, "书房新风");
        MainActivityNew main = Robolectric.buildActivity(MainActivityNew.class).setup().get();
        // A bound Pro alone gives level 1: with no points yet the backend answers min(0 / 100 + 1,
        // 3) = 1. The toolbar's device name shows that the device list has loaded as well.
        Hosts.await(() -> UserManager.getInstance().getUserInfo().getLevel() == 1
                && "书房新风".equals(text(main.findViewById(R.id.mainToolbarDeviceName))));
        UserHomeActivity home = membershipTab(main);
        // the Pro's card comes first: its level, then its open tasks and gifts
        Hosts.await(() -> home.findViewById(R.id.vip_container) != null
                && "6 个会员任务可以完成，1 份奖励待领取".equals(text(proCard(home).getChildAt(2))));
        // Checks the level badge by the resource its end drawable (index 2) was created from.
        assertEquals(R.mipmap.ic_detail_vip1, shadowOf(((TextView) proCard(home).getChildAt(0)).getCompoundDrawables()[2]).getCreatedFromResId());

        proCard(home).performClick();
        // Robolectric only records the intent the click started; the activity is built from that
        // intent here, so it gets whatever extras the card put in.
        VipActivity vip = Robolectric.buildActivity(VipActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        // At level 1 nextScore is 1 * 100 = 100, and the balance is still 0, hence 100 stars to
        // V2.
        Hosts.await(() -> "集齐 100 颗星星升为 V2".equals(text(vip.findViewById(R.id.vipNextLevelState))));
        assertEquals(R.mipmap.ic_detail_vip1, shadowOf(((TextView) vip.findViewById(R.id.vipTypeAndLevel)).getCompoundDrawables()[2]).getCreatedFromResId());

        // a second tap on the gift before the first is answered: the backend gives it once
        ViewPager gifts = vip.findViewById(R.id.vipGiftViewPager);
        // The pager has no pages until levelInfo answers. The backend lists the level gifts V1
        // first, ids 101 to 103 for the Pro's kind, and at level 1 only 101 may be taken.
        Hosts.await(() -> gifts.getChildCount() > 0);
        View take = gifts.getChildAt(0).findViewById(R.id.btn_gift_receive);
        assertEquals(View.VISIBLE, take.getVisibility());
        take.performClick();
        take.performClick();
        // The backend records the gift as "1 101" in a set, so the first request gets {} and the
        // second gets 12002, which the app shows as 礼品卡已经被领取.
        Hosts.await(() -> ShadowToast.showedToast("领取礼品卡成功") && ShadowToast.showedToast("礼品卡已经被领取"));

        // 添加设备 is task 4, worth 50 points. It is accepted because the user is at level 1 and has
        // not claimed it before.
        task(vip, "添加设备").findViewById(R.id.tv_action).performClick();
        // The balance goes from 0 to 50, and the level stays 1 (50 / 100 + 1).
        Hosts.await(() -> ((ProgressBar) vip.findViewById(R.id.vipScoreProgressBar)).getProgress() == 50);
        assertEquals("奖励50颗", text(ShadowToast.getLatestToast().getView().findViewById(R.id.tv_reward)));
        // Once the claim is stored, levelInfo answers isDone 1 for the task.
        assertEquals("已完成", text(task(vip, "添加设备").findViewById(R.id.tv_action)));

        vip.findViewById(R.id.vipScoreRecord).performClick();
        ScoreRecordActivity record = Robolectric.buildActivity(ScoreRecordActivity.class, shadowOf(vip).getNextStartedActivity()).setup().get();
        RecyclerView list = record.findViewById(R.id.rv_score_serials);
        // Exactly one score record exists, the task claim; taking a gift adds no points.
        Hosts.await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        // A RecyclerView binds rows only during layout, so the list is measured and laid out by
        // hand before row 0 has a view holder.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("添加设备", text(row.findViewById(R.id.tv_score_name)));
        // The record's score, 50, with multiple 1.
        assertEquals("+50", text(row.findViewById(R.id.tv_item_score)));
    }

    @Test
    public void aUserWithOnlyAnAirWaterSeesItsCardFirstAndOpensItsMembership() throws Exception {
        Hosts.backend();
        Hosts.signIn("13900009182");
        Hosts.bindAirWater(9182, "卧室加湿器");
        MainActivityNew main = Robolectric.buildActivity(MainActivityNew.class).setup().get();
        // awLevel is the level of membership kind 2, which the backend gives any AirWater whose
        // subType is neither 20 nor 21.
        Hosts.await(() -> UserManager.getInstance().getUserInfo().getAwLevel() == 1
                && "卧室加湿器".equals(text(main.findViewById(R.id.mainToolbarDeviceName))));
        UserHomeActivity home = membershipTab(main);
        Hosts.await(() -> home.findViewById(R.id.vip_container) != null);
        // With no Pro bound, the first card is the AirWater's own container.
        assertEquals(R.id.vipHomeAirWaterContainer, proCard(home).getId());

        proCard(home).performClick();
        VipActivity vip = Hosts.started(home, VipActivity.class);
        // As in the first test, the user is at level 1 with balance 0, so nextScore is 100.
        Hosts.await(() -> "集齐 100 颗星星升为 V2".equals(text(vip.findViewById(R.id.vipNextLevelState))));
        assertEquals("AirWater A5", text(vip.findViewById(R.id.vipTypeAndLevel)));
    }

    /** The 会员中心 tab of the screen the main screen's message icon opens. */
    private static UserHomeActivity membershipTab(MainActivityNew main) {
        // The message icon is what starts UserHomeActivity. Index 1 selects the second tab.
        main.findViewById(R.id.main_toolbar_msg).performClick();
        UserHomeActivity home = Robolectric.buildActivity(UserHomeActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ((TabLayout) home.findViewById(R.id.user_home_tab_layout)).getTabAt(1).select();
        return home;
    }

    /**
     * Returns the container's first child: the Pro's card when a Pro is bound, otherwise the
     * AirWater's, as the two tests show.
     */
    private static ViewGroup proCard(Activity home) {
        return (ViewGroup) ((ViewGroup) home.findViewById(R.id.vip_container)).getChildAt(0);
    }

    /**
     * Searches the ten fixed task slots for a visible one whose name matches, so a hidden slot
     * with the same text never matches. It fails with the task's name when none does.
     */
    private static ItemVipTask task(VipActivity vip, String name) {
        int[] ids = {R.id.vipTask1, R.id.vipTask2, R.id.vipTask3, R.id.vipTask4, R.id.vipTask5,
                R.id.vipTask6, R.id.vipTask7, R.id.vipTask8, R.id.vipTask9, R.id.vipTask10};
        for (int id : ids) {
            ItemVipTask task = vip.findViewById(id);
            if (task.getVisibility() == View.VISIBLE && name.equals(text(task.findViewById(R.id.tv_task_name)))) {
                return task;
            }
        }
        throw new AssertionError("no task " + name);
    }

    /**
     * Throws ClassCastException for a view that is not a TextView.
     */
    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }
}
