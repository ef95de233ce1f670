/*
 * Shows the member page for one device type. It loads level, score, gifts and tasks from
 * DeviceApi, then fills in the badge, the progress area and up to ten task rows. A tap on a task
 * goes through TaskActionListener. That either claims points at once through claimTask, or sends
 * the user to notification settings, a share screen, a recommend screen or the app market and
 * records what to do on return. onResume and onActivityResult read those records to reload or
 * claim. Both claim outcomes end in loadPageInfo, so the page is redrawn from fresh server data.
 * vipType is read in onCreate and selects the API data, names, badge and device check.
 */
package com.alroza.xinfeng.ui.vip

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.RelativeSizeSpan
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import app.api2.DeviceApi
import com.alroza.airwater.report.AwReportShareActivity
import com.alroza.xinfeng.R
import com.alroza.xinfeng.UserManager
import com.alroza.xinfeng.common.http.ApiException
import com.alroza.xinfeng.common.widgets.DrawableCircleNavigator
import com.alroza.xinfeng.common.widgets.MessageDialog
import com.alroza.xinfeng.common.widgets.RewardToast
import com.alroza.xinfeng.common.widgets.ToastUtils
import com.alroza.xinfeng.model.Device
import com.alroza.xinfeng.model.VipStatus
import com.alroza.xinfeng.model.VipDetailPageInfo
import com.alroza.xinfeng.DeviceState
import com.alroza.xinfeng.util.AppMarketUtil
import com.alroza.xinfeng.util.PermissionUtil
import com.alroza.xinfeng.util.VipDialogHelper
import com.briroza.core.base.ToolbarStatusBarActivity
import io.reactivex.functions.Consumer
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.ViewPagerHelper

/**
 * 会员页面
 *
 */
class VipActivity : ToolbarStatusBarActivity() {

    /**
     * Set from the intent in onCreate, defaulting to 1; claimTask, bindPageInfo,
     * checkFeatureForType and vipTypeName all branch on it.
     */
    private var vipType = 1 // 页面类型

    /**
     * Holds the last data passed to bindPageInfo. claimTask and the recommend branch read its
     * level with !!, which relies on a load having finished first.
     */
    private var pageInfo: VipDetailPageInfo? = null
    /**
     * Set together with waitingForReturn only in the app-market branch of TaskActionListener, and
     * cleared in onResume after the claim is started.
     */
    private var pendingTask: VipDetailPageInfo.VipTask? = null // 待返回后领取的任务
    private var waitingForReturn = false // 是否正在等待从外部返回

    /**
     * Set only when notifications are off for a notification task. onResume checks it before any
     * other return case and clears it.
     */
    private var pendingBindCheck = false // 是否正在等待从"通知使用权设置"返回后重新检测绑定状态
    /**
     * Compared in onResume against a 5000 ms window. Because onCreate loads and stamps it just
     * before the first onResume, that first resume does not load a second time.
     */
    private var lastLoadTime = 0L // 上次加载数据的时间戳

    private val api = DeviceApi()
    /**
     * Filled by initViews in layout order; bindPageInfo indexes it by task position, so initViews
     * must run before any page info is bound.
     */
    private lateinit var mTaskViews: Array<ItemVipTask>

    /**
     * 领取会员积分
     */
    private fun claimTask(
        taskId: Int, taskName: String, missionId: Long
    ) {
        // The request carries the uid, the task's id as missionId, the task type and the page's
        // vipType; the response gives the new level and score.
        val userManager = UserManager.getInstance()
        val disposable = api.getVipStatus(
            userManager.uid, missionId, taskId, vipType
        ).subscribe(Consumer { levelInfo: VipStatus? ->
            val oldLevel = pageInfo!!.level
            // The toast shows the score times the multiplier when the multiplier is above 1, e.g.
            // score 10 with multiple 2 shows 20, and multiple 0 or 1 shows 10.
            val rewardScore = levelInfo!!.score
            val adjustedScore =
                if (levelInfo.multiple > 1) rewardScore * levelInfo.multiple else rewardScore
            RewardToast.makeRewardToast(this@VipActivity, adjustedScore, taskName).show()

            // The stored user info is changed only on a level change, and each vipType updates its
            // own set of fields; type 1 leaves its score field untouched.
            if (oldLevel != levelInfo.level) {
                val userInfo = UserManager.getInstance().userInfo
                if (userInfo != null) {
                    when (vipType) {
                        1 -> {
                            userInfo.level = levelInfo.level
                            userInfo.nextScore = levelInfo.nextScore
                        }

                        2 -> {
                            userInfo.awLevel = levelInfo.level
                            userInfo.awScore = levelInfo.score
                            userInfo.awNextScore = levelInfo.nextScore
                        }

                        20 -> {
                            userInfo.aw20Level = levelInfo.level
                            userInfo.aw20Score = levelInfo.score
                            userInfo.aw20NextScore = levelInfo.nextScore
                        }
                    }
                    UserManager.getInstance().saveUserInfo(userInfo)
                }
                // 延迟1500ms弹出欢迎等级弹窗
                findViewById<View>(R.id.vipGiftViewPager).postDelayed({
                    VipDialogHelper.showMemberWelcome(
                        this@VipActivity,
                        vipType,
                        levelInfo.level,
                        levelInfo.nextScore,
                        false,
                    )
                }, 1500)
            }
            // The page is reloaded after every successful claim, so the task rows and progress
            // show the server's state rather than a local edit.
            loadPageInfo()
        }, Consumer { throwable: Throwable? ->
            var showNetError = false
            // Only server result errors with a known code get a specific toast. Other codes and
            // any other throwable fall through to the general failure toast.
            if (throwable is ApiException.ResultException) {
                when (throwable.errCode) {
                    12003 -> ToastUtils.show("该任务已经完成")
                    12004 -> ToastUtils.show("积分已被他人领取")
                    12005 -> ToastUtils.show("周一才开启")
                    12006 -> ToastUtils.show("没有该任务")
                    12007 -> ToastUtils.show("未绑定设备")
                    else -> showNetError = true
                }
            } else {
                showNetError = true
            }
            if (showNetError) {
                ToastUtils.show("领取积分失败")
            }
            // The page also reloads after a failed claim, so a task that the server already counts
            // as done is shown that way.
            loadPageInfo()
        })
        // Adding the subscription to the activity's disposables ties it to that collection rather
        // than leaving it unheld.
        disposables.add(disposable)
    }

    /**
     * 显示任务说明对话框
     */
    private fun showTaskRules() {
        val builder = MessageDialog.Builder(this)
        // The title and all three rule lines put the device name from vipTypeName into the text.
        builder.setTitle("新会员 新${vipTypeName()} 任务完成方法")
        builder.setMessage(
            "1.点击“添加设备”添加一台 ${vipTypeName()}。\n" + "2.一台 ${vipTypeName()} 只可领取一次该奖励。\n" + "3.每个用户只能获得一次该奖励。"
        )
        builder.setConfirmText("我知道了")
        builder.setCanceledOnTouchOutside(false)
        builder.setCancelable(true)
        // The shared DismissClickListener closes the dialog on confirm. Since outside touches are
        // ignored and back is allowed, confirm or back are the only ways out.
        builder.setCallback(DismissClickListener)
        builder.build().show()
    }

    /**
     * Stores the data first so later task clicks and claims see the level that was bound. It then
     * redraws the badge, gift pager, score area and task rows from it.
     */
    private fun bindPageInfo(pageInfo: VipDetailPageInfo) {
        this.pageInfo = pageInfo
        val level = pageInfo.level
        showLevelBadge(level)

        // 会员礼物列表
        val giftAdapter = VipGiftPagerAdapter(pageInfo.gifts, level, vipType, this)
        val giftViewPager = findViewById<ViewPager>(R.id.vipGiftViewPager)
        giftViewPager.adapter = giftAdapter
        setupGiftIndicator(giftAdapter.count)

        // This default text is overwritten below only for level 0 or less.
        findViewById<TextView>(R.id.vipTaskStateDesc).text = "完成会员任务送星星"

        // There are three display cases: level 3 or more hides the progress bar and shows the
        // collected total; level 0 or below shows activation texts; levels 1 and 2 show the stars
        // needed for the next level, e.g. level 1 with nextScore 50 reads "V2".
        if (level >= 3) {
            // 已是最高等级
            findViewById<ProgressBar>(R.id.vipScoreProgressBar).visibility = View.GONE
            findViewById<TextView>(R.id.vipScoreTotalCount).visibility = View.VISIBLE
            findViewById<TextView>(R.id.vipScoreTotalCount)
                .text = buildScoreText("已收集星星  ${pageInfo.score}")
            findViewById<TextView>(R.id.vipNextLevelState).text = "更多会员等级和权益敬请期待"
        } else {
            findViewById<TextView>(R.id.vipScoreTotalCount).visibility = View.GONE
            findViewById<ProgressBar>(R.id.vipScoreProgressBar).visibility = View.VISIBLE
            if (level <= 0) {
                findViewById<TextView>(R.id.vipTaskStateDesc).text = "激活会员，完成任务送星星"
                findViewById<TextView>(R.id.vipNextLevelState).text = "激活会员，收集星星"
            } else {
                findViewById<TextView>(R.id.vipNextLevelState).text = "集齐 ${pageInfo.nextScore} 颗星星升为 V${level + 1}"
            }
        }

        // All ten rows are hidden first so rows left from an earlier, longer task list do not stay
        // visible.
        hideTaskViews()
        val tasks = pageInfo.tasks
        if (tasks != null) {
            val taskActionListener = TaskActionListener()
            for (i in tasks.indices) {
                // Tasks beyond the number of task views, ten in initViews, are not shown.
                if (i >= mTaskViews.size) {
                    break
                }
                val task = tasks[i]
                val taskView = mTaskViews[i]
                taskView.visibility = View.VISIBLE
                // Each row gets the page level and whether the matching device is bound, and all
                // rows share one listener.
                taskView.bind(pageInfo.level, task, checkFeatureForType())
                taskView.setOnTaskActionListener(taskActionListener)
            }

            // The progress bar is only updated when the task list is non-null. Level 0 forces it
            // to 0.
            if (pageInfo.level == 0) {
                findViewById<ProgressBar>(R.id.vipScoreProgressBar).progress = 0
            } else {
                val currentScore = pageInfo.score
                val nextLevelScore = pageInfo.nextScore
                // Integer percentage, e.g. score 30 with nextScore 120 gives 30*100/120 = 25; the
                // fraction is dropped.
                val percent = currentScore * 100 / nextLevelScore
                findViewById<ProgressBar>(R.id.vipScoreProgressBar).progress = percent
            }
        }
    }

    /**
     * 根据设备类型显示不同的等级徽章
     */
    private fun showLevelBadge(level: Int) {
        // The label shows only the device name; the level appears only through the badge drawable.
        findViewById<TextView>(R.id.vipTypeAndLevel).text = vipTypeName()

        // 显示等级徽章
        val drawableRes = resources.getIdentifier(
            "ic_detail_vip$level", "mipmap", packageName
        )
        val badgeDrawable = resources.getDrawable(drawableRes)
        // setCompoundDrawables draws with the bounds the drawable already has, so they are set to
        // its minimum size here first.
        badgeDrawable?.setBounds(
            0, 0, badgeDrawable.minimumWidth, badgeDrawable.minimumHeight
        )
        findViewById<TextView>(R.id.vipTypeAndLevel).setCompoundDrawables(
            null, null, badgeDrawable, null
        )
    }

    /**
     * 获取分数对应的spanned文本
     */
    private fun buildScoreText(text: String): SpannableStringBuilder {
        val spannableString = SpannableStringBuilder(text)
        // The span runs from index 5 to the end. With the caller's text "已收集星星  120", the
        // five-character prefix keeps its size and "  120" is drawn 1.75 times larger. Text
        // shorter than five characters would break this.
        spannableString.setSpan(RelativeSizeSpan(1.75f), 5, text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return spannableString
    }

    /**
     * 根据设备类型检查是否已绑定对应设备
     */
    private fun checkFeatureForType(): Boolean {
        // Any type other than 1 or 2 is checked against the fan device flag.
        return when (vipType) {
            1 -> DeviceState.getInstance().hasGatewayDevice
            2 -> DeviceState.getInstance().hasAirWaterDevice
            else -> DeviceState.getInstance().hasFanDevice
        }
    }

    /**
     * Shared by create, resume, activity results and both claim outcomes. Each call stamps
     * lastLoadTime and shows the loading indicator before the request.
     */
    private fun loadPageInfo() {
        lastLoadTime = System.currentTimeMillis()
        showDefaultLoading()
        val userManager = UserManager.getInstance()
        val disposable = api.getVipDetail(userManager.uid, vipType).subscribe(
            Consumer { pageInfo: VipDetailPageInfo ->
                cancelLoadingMessage()
                // The data is bound only after the loading indicator is removed.
                bindPageInfo(pageInfo)
            }, Consumer {
                cancelLoadingMessage()
                ToastUtils.show("请求vip信息失败")
                // A failed load closes the page after the toast rather than leaving it half
                // filled.
                finish()
            })
        disposables.add(disposable)
    }

    /**
     * 设置礼物轮播的指示器
     */
    private fun setupGiftIndicator(count: Int) {
        // No indicator is set up for zero or one gift page.
        if (count <= 1) return
        val indicatorAdapter = DrawableCircleNavigator(this)
        indicatorAdapter.setCircleCount(count)
        indicatorAdapter.setCircleClickListener { index ->
            val indicatorAndViewPager =
                findViewById<ViewPager>(R.id.vipGiftViewPager)
            // A tap on a circle moves the pager to that page; the binding below handles the other
            // direction, moving the indicator when the pager is swiped.
            indicatorAndViewPager.currentItem = index
        }
        findViewById<MagicIndicator>(R.id.vipGiftViewPagerIndicator).setNavigator(indicatorAdapter)
        // The first circle is marked selected before binding, to match the pager's starting page.
        findViewById<MagicIndicator>(R.id.vipGiftViewPagerIndicator).onPageSelected(0)
        ViewPagerHelper.bind(
            findViewById<MagicIndicator>(R.id.vipGiftViewPagerIndicator), findViewById<ViewPager>(R.id.vipGiftViewPager)
        )
    }

    /**
     * Runs once in onCreate, before any load, because bindPageInfo and hideTaskViews need
     * mTaskViews.
     */
    private fun initViews() {
        mTaskViews = arrayOf(
            findViewById(R.id.vipTask1),
            findViewById(R.id.vipTask2),
            findViewById(R.id.vipTask3),
            findViewById(R.id.vipTask4),
            findViewById(R.id.vipTask5),
            findViewById(R.id.vipTask6),
            findViewById(R.id.vipTask7),
            findViewById(R.id.vipTask8),
            findViewById(R.id.vipTask9),
            findViewById(R.id.vipTask10),
        )
        // vip说明按钮
        findViewById<TextView>(R.id.vipDetail).setOnClickListener { view ->
            VipIntroduceActivity.start(this@VipActivity, vipType)
        }

        // 积分记录按钮
        findViewById<TextView>(R.id.vipScoreRecord).setOnClickListener { view ->
            ScoreRecordActivity.start(this@VipActivity, vipType)
        }

        // 规则说明
        findViewById<TextView>(R.id.vipRules).setOnClickListener { view ->
            VipRulesActivity.start(this@VipActivity, vipType)
        }
    }

    /**
     * Every one of the ten rows is set to GONE; bindPageInfo then shows only the rows it binds.
     */
    private fun hideTaskViews() {
        for (taskView in mTaskViews) {
            taskView.visibility = View.GONE
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The page is reloaded only when this request code comes back with RESULT_OK. Other codes
        // and cancelled results change nothing.
        if (requestCode == REQUEST_CODE_ANALYSIS_SHARE_AIR) {
            if (resultCode == RESULT_OK) {
                loadPageInfo()
                return
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_vip)
        // The type is read before initViews and the first load, since both use it.
        vipType = intent.getIntExtra(BUNDLE_KEY_VIP_TYPE, 1)
        initViews()
        // Shows the level-0 badge and name so the header is filled before the first response
        // arrives.
        showLevelBadge(0)
        loadPageInfo()
    }

    override fun onResume() {
        super.onResume()
        // 1) 从通知使用权设置返回 → 重新检测绑定状态
        if (pendingBindCheck) {
            pendingBindCheck = false
            if (notificationsEnabled()) {
                loadPageInfo()
            }
            return
        }
        // 2) 从应用市场返回 → 领取积分
        if (waitingForReturn && pendingTask != null) {
            waitingForReturn = false
            val task = pendingTask!!
            claimTask(
                task.type,
                task.name,
                task.id,
            )
            pendingTask = null
            return
        }
        // 3) 其他原因返回 → 如果距上次加载超过5秒，刷新数据
        if (System.currentTimeMillis() - lastLoadTime > 5000) {
            loadPageInfo()
        }
    }

    /**
     * Types 1 and 2 get their own names; any other value, including 20, gets the third name.
     */
    fun vipTypeName(): String = if (vipType == 1) "AIRMX Pro"
    else if (vipType == 2) "AirWater A5" else "AirWater A3"

    companion object {
        private const val BUNDLE_KEY_VIP_TYPE = "BUNDLE_KEY_VIP_TYPE"

        private const val REQUEST_CODE_ANALYSIS_SHARE_AIR = 0x1201

        private const val REQUEST_CODE_SHARE_ANALYSIS_TEMP = 10001

        /**
         * Callers pass the type here; onCreate reads it back under the same key with 1 as default.
         */
        fun start(context: Context, vipType: Int) {
            val intent = Intent(context, VipActivity::class.java)
            intent.putExtra(BUNDLE_KEY_VIP_TYPE, vipType)
            context.startActivity(intent)
        }
    }

    /**
     * 检查当前页面是否开启通知权限
     */
    private fun notificationsEnabled(): Boolean {
        return PermissionUtil.areNotificationsEnabled(this)
    }

    inner class TaskActionListener : ItemVipTask.OnTaskActionListener {
        /**
         * Each task type is handled in the same branch as the type 200 higher. Types not listed do
         * nothing.
         */
        override fun onTaskAction(task: VipDetailPageInfo.VipTask) {
            when (task.type) {
                4,
                204,
                    -> {
                    // isDone 2 or 3 shows the rules dialog, 0 claims at once, and any other value
                    // shows the done toast.
                    if (task.isDone == 2 || task.isDone == 3) {
                        showTaskRules()
                    } else if (task.isDone == 0) {
                        claimTask(
                            task.type,
                            task.name,
                            task.id,
                        )
                    } else {
                        ToastUtils.show("该任务已完成")
                    }
                }

                3,
                203,
                    -> {
                    if (task.isDone == 1) {
                        ToastUtils.show("该任务已完成")
                    } else {
                        // With notifications on, the claim starts directly. Otherwise the settings
                        // screen opens, and onResume reloads on return if they were enabled.
                        if (notificationsEnabled()) {
                            claimTask(
                                task.type,
                                task.name,
                                task.id,
                            )
                        } else {
                            // 标记等待从通知使用权设置返回，onResume 中自动重新检测绑定状态
                            pendingBindCheck = true
                            PermissionUtil.openNotificationSettings(this@VipActivity)
                        }
                    }
                }

                2,
                1,
                202,
                201,
                    -> {
                    // The checks run in order and stop at the first failure: isDone 2 does
                    // nothing; then device bound, then a positive task id, then online equal to 1.
                    if (task.isDone == 2) {
                        return
                    }
                    if (!checkFeatureForType()) {
                        ToastUtils.show("请绑定设备后再做分享任务")
                        return
                    }
                    if (task.id <= 0L) {
                        ToastUtils.show("仅设备管理员完成任务有奖励")
                        return
                    }
                    if (task.online != 1) {
                        ToastUtils.show("${vipTypeName()} 未连接Wi-Fi，暂时无法完成任务")
                        return
                    }
                    // The share screen gets a device built from the task's id and the page's
                    // vipType. Its result comes back through onActivityResult.
                    val device = Device()
                    device.id = task.id
                    device.deviceType = vipType
                    if (task.type == 2) {
                        AwReportShareActivity.startForResult(
                            this@VipActivity, device, REQUEST_CODE_SHARE_ANALYSIS_TEMP, REQUEST_CODE_ANALYSIS_SHARE_AIR
                        )
                    } else if (task.type == 1) {
                        AwReportShareActivity.startForResult(
                            this@VipActivity, device, REQUEST_CODE_SHARE_ANALYSIS_TEMP, REQUEST_CODE_ANALYSIS_SHARE_AIR
                        )
                    } else if (task.type == 202 || task.type == 201) {
                        AwReportShareActivity.startForResult(
                            this@VipActivity, device, REQUEST_CODE_SHARE_ANALYSIS_TEMP, REQUEST_CODE_ANALYSIS_SHARE_AIR
                        )
                    }
                }

                5,
                205,
                    -> {
                    // Needs level 1 or higher. Type 1 opens RecommendActivity with the end date.
                    // Other types open AwRecommendActivity with the end date and vipType.
                    if (pageInfo!!.level >= 1) {
                        if (vipType == 1) {
                            val intent = Intent(
                                this@VipActivity,
                                RecommendActivity::class.java
                            )
                            intent.putExtra("end_time", task.endDate)
                            startActivity(intent)
                        } else {
                            val intent = Intent(
                                this@VipActivity,
                                AwRecommendActivity::class.java
                            )
                            intent.putExtra("vip_type", vipType)
                            intent.putExtra("end_time", task.endDate)
                            startActivity(intent)
                        }
                    } else {
                        ToastUtils.show("您还不是会员,成为会员后才能去引荐好友")
                    }
                }

                6,
                206,
                    -> {
                    // The claim is not made here. The flag and task are stored so that onResume
                    // claims this task when the user comes back from the market page.
                    AppMarketUtil.openAppDetail(this@VipActivity, "com.alroza.xinfeng")
                    waitingForReturn = true
                    pendingTask = task
                }
            }
        }
    }
}
