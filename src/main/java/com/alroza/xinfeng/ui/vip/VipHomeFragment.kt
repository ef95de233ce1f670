/*
 * Shows three membership cards, MxPro, AirWater and AirWater2, each with a level icon, a progress
 * bar and a status line, and reorders them by which of the user's three levels are active.
 * refreshLevelViews reads the user info held by UserManager and fills each card. For each card
 * below level 3 it fires a getVipDetail request, whose result goes to one of the show*Status
 * methods; these count open tasks and unclaimed gifts and then rewrite or hide that card's status
 * text. All requests go into requestDisposable, which exists only between onCreate and onDestroy.
 * Clicking a card opens VipActivity through the singleton listeners.
 */
package com.alroza.xinfeng.ui.vip

import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.alroza.xinfeng.R
import com.alroza.xinfeng.UserManager
import com.alroza.xinfeng.DeviceState
import com.alroza.xinfeng.common.widgets.ToastUtils
import com.alroza.xinfeng.model.VipDetailPageInfo
import com.flyco.roundview.RoundLinearLayout
import com.briroza.core.base.LazyFragment
import app.api2.DeviceApi
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer

class VipHomeFragment : LazyFragment() {

    /**
     * Holds every in-flight getVipDetail subscription; it is created in onCreate and disposed in
     * onDestroy. While it is null, the safe call in the request methods skips the whole add, so no
     * request is even built or subscribed.
     */
    private var requestDisposable: CompositeDisposable? = null

    /**
     * Fetches details for the given category and routes the result by number: 2 goes to the
     * AirWater card, and any other value (refreshLevelViews passes 20) goes to the AirWater2 card.
     */
    private fun requestVipInfo(category: Int) {
        // Both the success and the error consumer dismiss the loading indicator, so it is cleared
        // whichever way the request ends.
        showLoading()
        requestDisposable?.add(DeviceApi().getVipDetail(UserManager.getInstance().uid, category)
                .subscribe(
                        Consumer {
                            dismissLoading()
                            if (category == 2) {
                                showAirWaterStatus(it)
                            } else {
                                showAirWater2Status(it)
                            }
                        },
                        Consumer {
                            dismissLoading()
                            ToastUtils.show("请求AirWater vip信息失败")
                        }
                ))
    }

    /**
     * Same request for category 1 but with no loading indicator; failures go to the shared
     * ErrorToastConsumer, whose message differs from the AirWater one above.
     */
    private fun requestMxProInfo() {
        requestDisposable?.add(DeviceApi().getVipDetail(UserManager.getInstance().uid, 1)
                .subscribe(
                        Consumer {
                            showMxProStatus(it)
                        },
                        ErrorToastConsumer
                ))
    }

    /**
     * Counts MxPro tasks still doable and gifts still claimable, then writes the status line.
     * Example: a type 1 task undone with no gateway device, a type 4 task with isDone 2, a type 3
     * task with isDone 0, and one unused gift of type 2 at level 1. These give 2 tasks and 0
     * gifts, so the text reads "2 个会员任务可以完成".
     */
    private fun showMxProStatus(vipDetailPageInfo: VipDetailPageInfo) {
        var undoTaskCount = 0
        // 1、2类任务还需要对应设备，4类任务只要状态不为1就计数
        vipDetailPageInfo.tasks?.forEach { task ->
            when (task.type) {
                1 -> {
                    // Types 1 and 2 count only when undone and a gateway device exists; without
                    // one they never count.
                    if (task.isDone == 0 && DeviceState.getInstance().hasGatewayDevice) {
                        undoTaskCount++
                    }
                }
                2 -> {
                    if (task.isDone == 0 && DeviceState.getInstance().hasGatewayDevice) {
                        undoTaskCount++
                    }
                }
                4 -> {
                    // Type 4 counts for any isDone other than 1, so values like 2 count here while
                    // they would not for other types.
                    if (task.isDone != 1) {
                        undoTaskCount++
                    }
                }
                else -> {
                    // Every other type, including unknown ones, counts only when isDone is exactly
                    // 0.
                    if (task.isDone == 0) {
                        undoTaskCount++
                    }
                }
            }
        }
        var undoGiftCount = 0
        // A gift counts when it is unused and its type does not exceed the member level; a null
        // list leaves the count at 0, as a null task list does above.
        vipDetailPageInfo.gifts?.forEach { gift ->
            if (gift.isUse == 0 && gift.type <= vipDetailPageInfo.level) {
                undoGiftCount++
            }
        }

        val tvAirMxProStatus = requireView().findViewById<TextView>(R.id.vipHomeAirMxProStatus)
        // Made visible first because an earlier result may have hidden it; only the case where
        // both counts are zero hides it again.
        tvAirMxProStatus.visibility = View.VISIBLE
        // Text is chosen in this order: both counts, tasks only, gifts only. It overwrites the
        // text refreshLevelViews set before the request.
        if (undoTaskCount > 0 && undoGiftCount > 0) {
            tvAirMxProStatus.text = "$undoTaskCount 个会员任务可以完成，${undoGiftCount} 份奖励待领取"
        } else if (undoTaskCount > 0) {
            tvAirMxProStatus.text = "$undoTaskCount 个会员任务可以完成"
        } else if (undoGiftCount > 0) {
            tvAirMxProStatus.text = "$undoGiftCount" + " 份奖励待领取"
        } else {
            tvAirMxProStatus.visibility = View.GONE
        }
    }

    /**
     * Same counting and text rules as showMxProStatus, except that task types 201 and 202 require
     * a fan device and 204 takes the role of type 4. The result goes to the AirWater2 card.
     */
    private fun showAirWater2Status(vipDetailPageInfo: VipDetailPageInfo) {
        var undoTaskCount = 0
        // 201、202类任务还需要对应设备，204类任务只要状态不为1就计数
        vipDetailPageInfo.tasks?.forEach { task ->
            when (task.type) {
                201, 202 -> {
                    if (task.isDone == 0 && DeviceState.getInstance().hasFanDevice) {
                        undoTaskCount++
                    }
                }
                204 -> {
                    if (task.isDone != 1) {
                        undoTaskCount++
                    }
                }
                else -> {
                    if (task.isDone == 0) {
                        undoTaskCount++
                    }
                }
            }
        }
        var undoGiftCount = 0
        vipDetailPageInfo.gifts?.forEach { gift ->
            if (gift.isUse == 0 && gift.type <= vipDetailPageInfo.level) {
                undoGiftCount++
            }
        }

        val tvAirWater2Status = requireView().findViewById<TextView>(R.id.vipHomeAirWater2Status)
        tvAirWater2Status.visibility = View.VISIBLE
        if (undoTaskCount > 0 && undoGiftCount > 0) {
            tvAirWater2Status.text = "$undoTaskCount 个会员任务可以完成，${undoGiftCount} 份奖励待领取"
        } else if (undoTaskCount > 0) {
            tvAirWater2Status.text = "$undoTaskCount 个会员任务可以完成"
        } else if (undoGiftCount > 0) {
            tvAirWater2Status.text = "$undoGiftCount" + " 份奖励待领取"
        } else {
            tvAirWater2Status.visibility = View.GONE
        }
    }

    /**
     * Identical to showAirWater2Status except that types 201 and 202 require an AirWater device,
     * and the text goes to the AirWater card.
     */
    private fun showAirWaterStatus(vipDetailPageInfo: VipDetailPageInfo) {
        var undoTaskCount = 0
        // 201、202类任务还需要对应设备，204类任务只要状态不为1就计数
        vipDetailPageInfo.tasks?.forEach { task ->
            when (task.type) {
                201, 202 -> {
                    if (task.isDone == 0 && DeviceState.getInstance().hasAirWaterDevice) {
                        undoTaskCount++
                    }
                }
                204 -> {
                    if (task.isDone != 1) {
                        undoTaskCount++
                    }
                }
                else -> {
                    if (task.isDone == 0) {
                        undoTaskCount++
                    }
                }
            }
        }
        var undoGiftCount = 0
        vipDetailPageInfo.gifts?.forEach { gift ->
            if (gift.isUse == 0 && gift.type <= vipDetailPageInfo.level) {
                undoGiftCount++
            }
        }

        val tvAirWaterStatus = requireView().findViewById<TextView>(R.id.vipHomeAirWaterStatus)
        tvAirWaterStatus.visibility = View.VISIBLE
        if (undoTaskCount > 0 && undoGiftCount > 0) {
            tvAirWaterStatus.text = "$undoTaskCount 个会员任务可以完成，${undoGiftCount} 份奖励待领取"
        } else if (undoTaskCount > 0) {
            tvAirWaterStatus.text = "$undoTaskCount 个会员任务可以完成"
        } else if (undoGiftCount > 0) {
            tvAirWaterStatus.text = "$undoGiftCount" + " 份奖励待领取"
        } else {
            tvAirWaterStatus.visibility = View.GONE
        }
    }

    /**
     * Time of the last accepted refreshLevelViews call in milliseconds; starting at 0 lets the
     * first call through.
     */
    private var lastRefreshTime: Long = 0

    // 刷新等级相关View，包含等级icon，进度条，进度状态
    private fun refreshLevelViews() {
        //防抖
        if (System.currentTimeMillis() - lastRefreshTime < 1000) {
            // Calls within 1000 ms of the last accepted one are dropped, so repeated visibility
            // callbacks do not reorder cards or send duplicate requests.
            return
        }
        lastRefreshTime = System.currentTimeMillis()

        // Nothing is refreshed until UserManager has user info.
        val userInfo = UserManager.getInstance().userInfo ?: return
        // Reorders the cards by which of level, awLevel and aw20Level are active. Each level is
        // tested as <= 0 or >= 1, giving eight branches, and the branches with empty bodies keep
        // the current order.
        if (userInfo.level <= 0 && userInfo.awLevel <= 0 && userInfo.aw20Level <= 0) {
            // 什么也不做
        } else if (userInfo.level <= 0 && userInfo.awLevel <= 0 && userInfo.aw20Level >= 1) {
            // 把airWater2卡片移到最前
            val card = requireView().findViewById<View>(R.id.vipHomeAirWater2Container)
            // The card must be removed before it is re-added, since a view that still has a parent
            // cannot be added again; index 0 puts this card first.
            requireView().findViewById<LinearLayout>(R.id.vip_container).removeView(card)
            requireView().findViewById<LinearLayout>(R.id.vip_container).addView(card, 0)
        } else if (userInfo.level <= 0 && userInfo.awLevel >= 1 && userInfo.aw20Level <= 0) {
            // 把airWater卡片移到最前
            val card = requireView().findViewById<View>(R.id.vipHomeAirWaterContainer)
            requireView().findViewById<LinearLayout>(R.id.vip_container).removeView(card)
            requireView().findViewById<LinearLayout>(R.id.vip_container).addView(card, 0)
        } else if (userInfo.level <= 0 && userInfo.awLevel >= 1 && userInfo.aw20Level >= 1) {
            // When awLevel and aw20Level are active but level is not, the MxPro card moves to the
            // end, because addView without an index appends.
            val card = requireView().findViewById<View>(R.id.vipHomeAirMxProContainer)
            requireView().findViewById<LinearLayout>(R.id.vip_container).removeView(card)
            requireView().findViewById<LinearLayout>(R.id.vip_container).addView(card)
        } else if (userInfo.level >= 1 && userInfo.awLevel <= 0 && userInfo.aw20Level <= 0) {

        } else if (userInfo.level >= 1 && userInfo.awLevel <= 0 && userInfo.aw20Level >= 1) {
            val card = requireView().findViewById<View>(R.id.vipHomeAirWater2Container)
            requireView().findViewById<LinearLayout>(R.id.vip_container).removeView(card)
            // When level and aw20Level are active but awLevel is not, AirWater2 goes to index 1,
            // right after whichever card is currently first.
            requireView().findViewById<LinearLayout>(R.id.vip_container).addView(card, 1)
        } else if (userInfo.level >= 1 && userInfo.awLevel >= 1 && userInfo.aw20Level <= 0) {

        } else if (userInfo.level >= 1 && userInfo.awLevel >= 1 && userInfo.aw20Level >= 1) {

        }

        // icon
        val leveliconName = "ic_detail_vip${userInfo.level}"
        // The resource name comes from the level, e.g. level 2 looks up mipmap ic_detail_vip2 and
        // level 0 looks up ic_detail_vip0.
        val intResId = resources.getIdentifier(leveliconName, "mipmap", context?.packageName)
        val airmxDrawable = resources.getDrawable(intResId)
        // Bounds must be set by hand because setCompoundDrawables draws with the drawable's
        // current bounds; the icon sits to the right of the level text.
        airmxDrawable?.setBounds(0, 0, airmxDrawable.minimumWidth, airmxDrawable.minimumHeight)
        requireView().findViewById<TextView>(R.id.vipHomeAirMxProLevel).setCompoundDrawables(null, null, airmxDrawable, null)
        // Inactive level: empty bar and an activation prompt, and no detail request is made.
        if (userInfo.level <= 0) {
            requireView().findViewById<ProgressBar>(R.id.vipHomeAirMxProProgress).visibility = View.VISIBLE
            requireView().findViewById<ProgressBar>(R.id.vipHomeAirMxProProgress).progress = 0
            requireView().findViewById<TextView>(R.id.vipHomeAirMxProStatus).text = "激活会员，收集星星"
        } else {
            // 进度条
            val progress = userInfo.score * 100 / userInfo.nextScore
            // progress is the integer percent of score toward nextScore, e.g. a score of 30 of 80
            // gives 3000 / 80 = 37. The animated setProgress overload exists only from API 24 (N),
            // so older devices set the value directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                requireView().findViewById<ProgressBar>(R.id.vipHomeAirMxProProgress).setProgress(progress, true)
            } else {
                requireView().findViewById<ProgressBar>(R.id.vipHomeAirMxProProgress).progress = progress
            }
            // From level 3 the bar is hidden and a fixed message replaces the status; no request
            // is made, so show*Status never runs for this card.
            if (userInfo.level >= 3) {
                requireView().findViewById<ProgressBar>(R.id.vipHomeAirMxProProgress).visibility = View.GONE
                // 三星以上显示更多权益请期待
                requireView().findViewById<TextView>(R.id.vipHomeAirMxProStatus).text = "更多会员等级和权益敬请期待"
            } else {
                // Below level 3 the bar is shown and the detail request runs; its result replaces
                // the status text or hides it.
                requireView().findViewById<ProgressBar>(R.id.vipHomeAirMxProProgress).visibility = View.VISIBLE
                // 未完成任务以及未领取的奖励
                requestMxProInfo()
            }
        }

        // icon
        val leveliconName2 = "ic_detail_vip${userInfo.awLevel}"
        val intResId2 = resources.getIdentifier(leveliconName2, "mipmap", context?.packageName)
        val airmxDrawable2 = resources.getDrawable(intResId2)
        airmxDrawable2?.setBounds(0, 0, airmxDrawable2.minimumWidth, airmxDrawable2.minimumHeight)
        requireView().findViewById<TextView>(R.id.vipHomeAirWaterLevel).setCompoundDrawables(null, null, airmxDrawable2, null)
        // The AirWater card repeats the MxPro steps with awLevel, awScore and awNextScore, and
        // requests category 2 below level 3.
        if (userInfo.awLevel <= 0) {
            requireView().findViewById<ProgressBar>(R.id.vipHomeAirWaterProgress).visibility = View.VISIBLE
            requireView().findViewById<ProgressBar>(R.id.vipHomeAirWaterProgress).progress = 0
            requireView().findViewById<TextView>(R.id.vipHomeAirWaterStatus).text = "激活会员，收集星星"
        } else {
            // 进度条
            val progress = userInfo.awScore * 100 / userInfo.awNextScore
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                requireView().findViewById<ProgressBar>(R.id.vipHomeAirWaterProgress).setProgress(progress, true)
            } else {
                requireView().findViewById<ProgressBar>(R.id.vipHomeAirWaterProgress).progress = progress
            }
            if (userInfo.awLevel >= 3) {
                requireView().findViewById<ProgressBar>(R.id.vipHomeAirWaterProgress).visibility = View.GONE
                // 三星以上显示更多权益请期待
                requireView().findViewById<TextView>(R.id.vipHomeAirWaterStatus).text = "更多会员等级和权益敬请期待"
            } else {
                requireView().findViewById<ProgressBar>(R.id.vipHomeAirWaterProgress).visibility = View.VISIBLE
                // Category 2 routes the result to showAirWaterStatus.
                requestVipInfo(2)
            }
        }

        // icon
        val leveliconName3 = "ic_detail_vip${userInfo.aw20Level}"
        val intResId3 = resources.getIdentifier(leveliconName3, "mipmap", context?.packageName)
        val airmxDrawable3 = resources.getDrawable(intResId3)
        airmxDrawable3?.setBounds(0, 0, airmxDrawable3.minimumWidth, airmxDrawable3.minimumHeight)
        requireView().findViewById<TextView>(R.id.vipHomeAirWater2Level).setCompoundDrawables(null, null, airmxDrawable3, null)
        // The AirWater2 card uses the aw20 fields and category 20, which requestVipInfo routes to
        // showAirWater2Status.
        if (userInfo.aw20Level <= 0) {
            requireView().findViewById<ProgressBar>(R.id.vipHomeAirWater2Progress).visibility = View.VISIBLE
            requireView().findViewById<ProgressBar>(R.id.vipHomeAirWater2Progress).progress = 0
            requireView().findViewById<TextView>(R.id.vipHomeAirWater2Status).text = "激活会员，收集星星"
        } else {
            // 进度条
            val progress = userInfo.aw20Score * 100 / userInfo.aw20NextScore
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                requireView().findViewById<ProgressBar>(R.id.vipHomeAirWater2Progress).setProgress(progress, true)
            } else {
                requireView().findViewById<ProgressBar>(R.id.vipHomeAirWater2Progress).progress = progress
            }
            if (userInfo.aw20Level >= 3) {
                requireView().findViewById<ProgressBar>(R.id.vipHomeAirWater2Progress).visibility = View.GONE
                // 三星以上显示更多权益请期待
                requireView().findViewById<TextView>(R.id.vipHomeAirWater2Status).text = "更多会员等级和权益敬请期待"
            } else {
                requireView().findViewById<ProgressBar>(R.id.vipHomeAirWater2Progress).visibility = View.VISIBLE
                requestVipInfo(20)
            }
        }
    }

    override fun getLayoutId() = R.layout.fragment_vip_home

    /**
     * Each card opens VipActivity with its own number: MxPro 1, AirWater 2 and AirWater2 20,
     * matching the categories requested for those cards.
     */
    override fun initViews() {
        requireView().findViewById<RoundLinearLayout>(R.id.vipHomeAirMxProContainer).setOnClickListener(MxProClickListener)
        requireView().findViewById<RoundLinearLayout>(R.id.vipHomeAirWaterContainer).setOnClickListener(AirWaterClickListener)
        requireView().findViewById<RoundLinearLayout>(R.id.vipHomeAirWater2Container).setOnClickListener(AirWater2ClickListener)
    }

    /**
     * Empty, because loading is driven from onVisibilityChanged instead.
     */
    override fun onLazyLoad() {
    }

    override fun onVisibilityChanged(visible: Boolean, init: Boolean) {
        super.onVisibilityChanged(visible, init)
        // Refreshes only on calls flagged as init, so later visibility changes do not reload the
        // cards; the debounce still guards against repeats.
        if (init) {
            refreshLevelViews()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Created before any request can be issued, since the request methods silently skip their
        // work while it is null.
        requestDisposable = CompositeDisposable()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposing cancels pending getVipDetail subscriptions so their callbacks are not
        // delivered. The composite is not recreated, and a disposed composite also disposes
        // anything added to it later.
        requestDisposable?.dispose()
    }
}
