/*
 * Shows and changes one air-water device's electrolysis setting, and runs a three-step deep
 * sterilization flow for it. onCreate reads the Device from the intent and registers an MQTT
 * listener. It then starts three DeviceApi requests whose results, along with pushed MQTT reports,
 * write the shared fields waterLevel, sterilizationState and sterilizationStartTime. User actions
 * send MQTT messages (a full setting built from a fresh report, or a sterilization start or stop)
 * and then reload state through DeviceApi. The step indicator, the step panels and a minute-based
 * countdown are redrawn from that state, and onDestroy unregisters the listener and cancels the
 * timer.
 */
package com.alroza.airwater.setting

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.CountDownTimer
import android.view.View
import app.api2.DeviceApi
import com.alroza.fan.widget.ElectrolyticLevelSeekbar
import com.alroza.xinfeng.AirMxApplication
import com.alroza.xinfeng.R
import com.alroza.xinfeng.UserManager
import com.alroza.xinfeng.common.widgets.SwitchView
import com.alroza.xinfeng.common.widgets.TipUtils
import com.alroza.xinfeng.common.widgets.ToastUtils
import com.alroza.xinfeng.convert.toMqttAwSetting
import com.alroza.xinfeng.model.AwReport
import com.alroza.xinfeng.model.Device
import com.alroza.xinfeng.mqtt.MqttListenerAdapter
import com.alroza.xinfeng.mqtt.airwater.MqttAwManager
import com.alroza.xinfeng.mqtt.msg.MqttAwReport
import com.alroza.xinfeng.mqtt.msg.MqttAwSterilization
import com.alroza.xinfeng.mqtt.msg.MqttAwSterilizationState
import com.alroza.xinfeng.mqtt.msg.MqttBaseMessage
import com.alroza.xinfeng.util.DateUtils
import com.briroza.core.base.ToolbarStatusBarActivity
import io.reactivex.functions.Consumer
import kotlinx.android.synthetic.main.activity_electrolytic_water_setting.*
import org.eclipse.paho.client.mqttv3.IMqttActionListener
import org.eclipse.paho.client.mqttv3.IMqttToken

class ElectrolyticWaterSettingActivity : ToolbarStatusBarActivity() {
    /**
     * Assigned only in onCreate; when the extra is missing or not a Device the activity finishes
     * before any request, listener binding or message send reads it.
     */
    private lateinit var device: Device

    /**
     * Held so onDestroy can remove the same instance it added; it stays null when onCreate returns
     * early.
     */
    private var mqttListener: MqttMessageListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_electrolytic_water_setting)

        // getSerializableExtra returns a Serializable?, so the is check both rejects other types
        // and smart-casts the value for the assignment.
        val tempDevice = intent.getSerializableExtra("bundle_key_device_detail")
        if (tempDevice != null && tempDevice is Device) {
            device = tempDevice
        } else {
            ToastUtils.show("参数无效")
            finish()
            return
        }
        setToolbarTitle("电解水杀菌")
        mqttListener = MqttMessageListener()
        // Registered before the loads below, so pushed reports that arrive while the requests are
        // in flight still update the shared fields.
        MqttAwManager.getInstance().addListener(mqttListener)

        // The three requests run independently and may complete in any order; only this one shows
        // the loading indicator, and either of the first two may cancel it.
        loadElectrolysisState()
        loadSterilizationState()

        loadWaterLevel()

        // The defaults are replaced only when at least three values exist, because bindListeners
        // reads indices 0 to 2. The selection resets to the first option in minutes, for example
        // [2, 4, 6] gives 120.
        UserManager.getInstance().getUserInfo()?.electrolysisTime?.let {
            if (it.size >= 3) {
                timeOptions.clear()
                timeOptions.addAll(it)
                selectedTimeMinutes = timeOptions[0] * 60
            }
        }

        bindListeners()
    }

    /**
     * Only refreshes waterLevel for the 30% check on the start button; on error it cancels the
     * loading indicator and shows the same toast as saveElectrolysisSetting.
     */
    private fun loadWaterLevel() {
        val deviceApi = DeviceApi()
        disposables.add(deviceApi.getAwFullReport(device.id).subscribe(Consumer {
            waterLevel = it.water
        }, Consumer {
            cancelLoadingMessage()
            ToastUtils.show("保存失败，请稍后重试")
        }))
    }

    /**
     * electrolysis == 1 turns the switch on and shows the level seekbar, and any other value turns
     * it off. A level of 0 is shown as 2, the same fallback sendElectrolysisSetting uses, so
     * report 0 gives seekbar 2 and report 3 gives 3.
     */
    private fun loadElectrolysisState() {
        showDefaultLoading()
        val deviceApi = DeviceApi()
        disposables.add(deviceApi.getElectrolysisReport(device.id).subscribe(Consumer {
            cancelLoadingMessage()
            if (it.electrolysis == 1) {
                eletrolyticSettingSwitchView.setState(true)
                electrolyticLevel.visibility = View.VISIBLE
            } else {
                eletrolyticSettingSwitchView.setState(false)
                electrolyticLevel.visibility = View.GONE
            }
            electrolyticLevel.level = if (it.electrolysisLevel == 0) 2 else it.electrolysisLevel
        }, Consumer {
            cancelLoadingMessage()
        }))
    }

    /**
     * 2 means running and 3 means finished; 4 is reported as interrupted by the MQTT listener, and
     * every other value is drawn as step 1. Read by the tvNextBtn handler.
     */
    private var sterilizationState: Int = 0

    /**
     * Percentage compared against 30 before starting deep sterilization; it stays 0 until a report
     * arrives, so starting is refused until then.
     */
    private var waterLevel: Int = 0

    /**
     * Start time in epoch seconds, as startCountdown subtracts currentTimeMillis / 1000 from it;
     * it is passed back by startSterilization.
     */
    private var sterilizationStartTime: Int = 0

    /**
     * Also called after every start, stop or acknowledge, so it is the single place that redraws
     * the steps and restarts the countdown from server data. Any exception in the success path,
     * and any request error, falls back to state 0 and step 1.
     */
    private fun loadSterilizationState() {
        val deviceApi = DeviceApi()
        disposables.add(deviceApi.getSterilization(device.id).subscribe(Consumer {
            try {
                sterilizationState = it.state
                // Only running or finished states force the deep tab; for other states the tab the
                // user chose stays selected.
                if (it.state == 2 || it.state == 3) {
                    smart_sterilization.setBackgroundResource(0)
                    deep_sterilization.setBackgroundResource(R.drawable.tab_matched)
                    llSmart.visibility = View.GONE
                    llDeep.visibility = View.VISIBLE
                }
                if (sterilizationState == 3) {
                    updateStepIndicator(3)
                    updateStepViews(3)
                } else if (sterilizationState == 2) {
                    updateStepIndicator(2)
                    updateStepViews(2)
                } else {
                    updateStepIndicator(1)
                    updateStepViews(1)
                }
                sterilizationStartTime = it.start
                // Uses the server's start (seconds) and duration (minutes) to recompute the
                // remaining time, replacing any countdown already running.
                startCountdown(it.start, it.time)
            } catch (e: Exception) {
                sterilizationState = 0
                updateStepIndicator(1)
                updateStepViews(1)
            }
            cancelLoadingMessage()
        }, Consumer {
            sterilizationState = 0
            updateStepIndicator(1)
            updateStepViews(1)
            cancelLoadingMessage()
        }))
    }


    /**
     * A full report is fetched first so the outgoing setting carries the device's current values
     * and overrides only the electrolysis fields. The loading indicator is cancelled later in the
     * MQTT callback of sendElectrolysisSetting.
     */
    private fun saveElectrolysisSetting(electrolysis: Int) {
        showDefaultLoading()
        val deviceApi = DeviceApi()
        disposables.add(deviceApi.getAwFullReport(device.id).subscribe(Consumer {
            sendElectrolysisSetting(electrolysis, it)
            waterLevel = it.water
        }, Consumer {
            cancelLoadingMessage()
            ToastUtils.show("保存失败，请稍后重试")
        }))
    }

    private fun sendElectrolysisSetting(electrolysis: Int, awReport: AwReport) {
        val mqttClientHelper = MqttAwManager.getInstance()
        // Built from the converted report; only the two electrolysis fields are then overwritten.
        val mqttAwSetting = awReport.toMqttAwSetting(device.id, device.key)
        mqttAwSetting.electrolysis = electrolysis
        // Reads the seekbar at send time, so a switch toggle also sends the current level; 0
        // becomes 2.
        mqttAwSetting.electrolysisLevel = if (electrolyticLevel.level == 0) 2 else electrolyticLevel.level
        mqttClientHelper.sendMessage(mqttAwSetting, object : IMqttActionListener {
            override fun onSuccess(iMqttToken: IMqttToken?) {
                cancelLoadingMessage()
                ToastUtils.show("设置成功")
            }

            override fun onFailure(iMqttToken: IMqttToken?, throwable: Throwable?) {
                cancelLoadingMessage()
                ToastUtils.show("设置失败")
            }
        })
    }

    /**
     * Sends the stored start time back; success reloads state, which also cancels the loading
     * indicator, and an error only cancels it.
     */
    private fun startSterilization() {
        showDefaultLoading()
        val deviceApi = DeviceApi()
        disposables.add(deviceApi.startAwTask(device.id, sterilizationStartTime).subscribe(Consumer {
            loadSterilizationState()
        }, Consumer {
            cancelLoadingMessage()
        }))
    }

    /**
     * Each cast assumes the cmdId matches the message class; ids other than 1001 and 1012 are
     * ignored.
     */
    inner class MqttMessageListener : MqttListenerAdapter() {
        override fun onBaseMessage(mbm: MqttBaseMessage) {
            when (mbm.cmdId) {
                1001 -> {
                    val mqttAwReport = mbm as MqttAwReport
                    waterLevel = mqttAwReport.water
                }
                // Mirrors the redraw in loadSterilizationState, but it never switches the tab to
                // the deep panel.
                1012 -> {
                    val mqttAwSterilizationState = mbm as MqttAwSterilizationState
                    sterilizationState = mqttAwSterilizationState.state
                    if (sterilizationState == 3) {
                        updateStepIndicator(3)
                        updateStepViews(3)
                    } else if (sterilizationState == 2) {
                        updateStepIndicator(2)
                        updateStepViews(2)
                    } else {
                        updateStepIndicator(1)
                        updateStepViews(1)
                    }
                    // State 4 has already been drawn as step 1 by the else branch above; the toast
                    // only adds the notice.
                    if (sterilizationState == 4) {
                        ToastUtils.show("深度杀菌被中断")
                    }
                    // date and time arrive as longs and are narrowed to Int for startCountdown,
                    // with date in seconds and time in minutes.
                    sterilizationStartTime = mqttAwSterilizationState.date.toInt()
                    startCountdown(mqttAwSterilizationState.date.toInt(), mqttAwSterilizationState.time.toInt())
                }
            }
        }
    }

    /**
     * Must run after timeOptions has its final values, since the three labels read indices 0 to 2
     * once here.
     */
    private fun bindListeners() {
        eletrolyticSettingSwitchView.setOnStateChangedListener(object : SwitchView.OnStateChangedListener {
            override fun onSwitchedOn() {
                electrolyticLevel.visibility = View.VISIBLE
                saveElectrolysisSetting(1)
                eletrolyticText.text = resources.getString(R.string.set_on)
            }

            override fun onSwitchedOff() {
                electrolyticLevel.visibility = View.GONE
                saveElectrolysisSetting(0)
                eletrolyticText.text = resources.getString(R.string.set_off)
            }
        })

        // Selecting a level always sends electrolysis = 1, since the seekbar is only visible while
        // the switch is on.
        electrolyticLevel.setOnCallbackListen(object : ElectrolyticLevelSeekbar.OnCallbackListener {
            override fun onLevelSelected(level: Int) {
                saveElectrolysisSetting(1)
            }
        })

        // The tab buttons only swap which panel is visible; nothing is sent.
        smart_sterilization.setOnClickListener {
            smart_sterilization.setBackgroundResource(R.drawable.tab_matched)
            deep_sterilization.setBackgroundResource(0)
            llSmart.visibility = View.VISIBLE
            llDeep.visibility = View.GONE
        }
        deep_sterilization.setOnClickListener {
            smart_sterilization.setBackgroundResource(0)
            deep_sterilization.setBackgroundResource(R.drawable.tab_matched)
            llSmart.visibility = View.GONE
            llDeep.visibility = View.VISIBLE
        }
        tvTime1.text = "${timeOptions[0]}小时"
        tvTime2.text = "${timeOptions[1]}小时"
        tvTime3.text = "${timeOptions[2]}小时"
        // Each time tab highlights itself alone and stores hours × 60 as minutes, so option 2 →
        // 120, which sendSterilizationStatus sends as the duration.
        tvTime1.setOnClickListener {
            tvTime1.setBackgroundResource(R.drawable.tab_matched)
            tvTime2.setBackgroundResource(0)
            tvTime3.setBackgroundResource(0)
            selectedTimeMinutes = timeOptions[0] * 60
        }
        tvTime2.setOnClickListener {
            tvTime1.setBackgroundResource(0)
            tvTime2.setBackgroundResource(R.drawable.tab_matched)
            tvTime3.setBackgroundResource(0)
            selectedTimeMinutes = timeOptions[1] * 60
        }
        tvTime3.setOnClickListener {
            tvTime1.setBackgroundResource(0)
            tvTime2.setBackgroundResource(0)
            tvTime3.setBackgroundResource(R.drawable.tab_matched)
            selectedTimeMinutes = timeOptions[2] * 60
        }

        // In state 3 the button acknowledges the water change through startSterilization and shows
        // the done tip at once, without waiting for the request. Otherwise water below 30 blocks
        // the start, and 30 or more sends status 1 with the selected duration. In step 2 the
        // button is disabled.
        tvNextBtn.setOnClickListener {
            if (sterilizationState == 3) {
                startSterilization()
                TipUtils.showTip(AirMxApplication.getInstance(), "深度杀菌已完成", R.mipmap.icon_toast_success)
            } else {
                if (waterLevel < 30) {
                    ToastUtils.show("请加水至 30% 以上再进行深度杀菌")
                    return@setOnClickListener
                }
                sendSterilizationStatus(1)
            }
        }

        // Visible only in step 2; sends status 0, and the toast appears immediately rather than
        // after the send succeeds.
        tvBottomTip.setOnClickListener {
            sendSterilizationStatus(0)
            ToastUtils.show("深度杀菌被中断")
        }
    }

    /**
     * Shadowed by the local val in startCountdown, so writes to this field go through this or the
     * qualified this@ reference.
     */
    private var remainingSeconds = 0L
    private var countDownTimer: CountDownTimer? = null
    /**
     * Remaining time is start + time × 60 − now in seconds; for example start 1000, time 120 and
     * now 1500 give 5700. A negative result means the run has ended, so the text shows 0 and any
     * running timer is cancelled.
     */
    private fun startCountdown(start: Int, time: Int) {
        val remainingSeconds = (start + time * 60) - (System.currentTimeMillis() / 1000)
        if (remainingSeconds >= 0) {
            if (countDownTimer != null) {
                countDownTimer?.cancel()
                countDownTimer = null
            }
            // CountDownTimer delivers its first onTick right after start(), which subtracts 60;
            // the extra 60 makes the text settle on the true 5700 after the 5760 shown first.
            this.remainingSeconds = remainingSeconds + 60
            sterilizingTvTip.text = DateUtils.formatCountdown(this.remainingSeconds.toInt())
            // Ticks once a minute; the remaining time is tracked in remainingSeconds
            countDownTimer = object : CountDownTimer(600 * 1000000000L, 60 * 1000L) {
                override fun onFinish() {
                    sterilizingTvTip.text = DateUtils.formatCountdown(0)
                }

                override fun onTick(millisUntilFinished: Long) {
                    this@ElectrolyticWaterSettingActivity.remainingSeconds -= 60
                    // Clamped so the text never goes negative; for example 30 seconds left becomes
                    // −30 after a tick and shows 0.
                    if (this@ElectrolyticWaterSettingActivity.remainingSeconds > 0) {
                        sterilizingTvTip.text = DateUtils.formatCountdown(this@ElectrolyticWaterSettingActivity.remainingSeconds.toInt())
                    } else {
                        sterilizingTvTip.text = DateUtils.formatCountdown(0)
                    }
                }
            }
            countDownTimer?.start()
        } else {
            sterilizingTvTip.text = DateUtils.formatCountdown(0)
            countDownTimer?.cancel()
        }
    }

    /**
     * Unregistering and cancelling here keeps MQTT callbacks and timer ticks from touching this
     * activity's views after it is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        MqttAwManager.getInstance().removeListener(mqttListener)
        countDownTimer?.cancel()
    }

    /**
     * Step 1 is idle with the start button enabled, step 2 is running with the button disabled and
     * the stop link shown, and step 3 is finished with the acknowledge button. Other values change
     * nothing.
     */
    private fun updateStepViews(step: Int) {
        when (step) {
            1 -> {
                llStep1.visibility = View.VISIBLE
                llStep2.visibility = View.GONE
                llStep3.visibility = View.GONE
                tvBottomTip.visibility = View.GONE
                tvNextBtn.setEnabled(true)
                tvNextBtn.text = "开始深度杀菌"
            }

            2 -> {
                llStep1.visibility = View.GONE
                llStep2.visibility = View.VISIBLE
                llStep3.visibility = View.GONE
                tvBottomTip.visibility = View.VISIBLE
                tvNextBtn.setEnabled(false)
                tvNextBtn.text = "杀菌结束后，请更换水箱中的水"
            }

            3 -> {
                llStep1.visibility = View.GONE
                llStep2.visibility = View.GONE
                llStep3.visibility = View.VISIBLE
                tvBottomTip.visibility = View.GONE
                tvNextBtn.setEnabled(true)
                tvNextBtn.text = "我已更换水箱中的水"
            }

            else -> {}
        }
    }

    /**
     * Exactly one circle is selected and its label turned white; every caller pairs this with
     * updateStepViews using the same step so the two stay in sync.
     */
    private fun updateStepIndicator(step: Int) {
        when (step) {
            1 -> {
                tvStep1.setBackgroundResource(R.drawable.circle_selected)
                tvStep1_below.setTextColor(Color.WHITE)
                tvStep2.setBackgroundResource(R.drawable.circle_unselected)
                tvStep2_below.setTextColor(Color.parseColor("#545A6C"))
                tvStep3.setBackgroundResource(R.drawable.circle_unselected)
                tvStep3_below.setTextColor(Color.parseColor("#545A6C"))
            }

            2 -> {
                tvStep1.setBackgroundResource(R.drawable.circle_unselected)
                tvStep1_below.setTextColor(Color.parseColor("#545A6C"))
                tvStep2.setBackgroundResource(R.drawable.circle_selected)
                tvStep2_below.setTextColor(Color.WHITE)
                tvStep3.setBackgroundResource(R.drawable.circle_unselected)
                tvStep3_below.setTextColor(Color.parseColor("#545A6C"))
            }

            3 -> {
                tvStep1.setBackgroundResource(R.drawable.circle_unselected)
                tvStep1_below.setTextColor(Color.parseColor("#545A6C"))
                tvStep2.setBackgroundResource(R.drawable.circle_unselected)
                tvStep2_below.setTextColor(Color.parseColor("#545A6C"))
                tvStep3.setBackgroundResource(R.drawable.circle_selected)
                tvStep3_below.setTextColor(Color.WHITE)
            }
        }
    }

    /**
     * The default of 60 equals the first default option 1 × 60, so sending without tapping a tab
     * uses the first option.
     */
    private var selectedTimeMinutes = 60

    /**
     * These defaults hold until onCreate replaces them with the user's electrolysisTime values,
     * before bindListeners sets the labels.
     */
    private var timeOptions: ArrayList<Int> = arrayListOf(1, 2, 3)

    /**
     * The callers send 1 from the start button and 0 from the stop link. The message carries the
     * selected duration in minutes and the current time in epoch seconds. On success the state is
     * reloaded, which redraws the steps and restarts the countdown.
     */
    private fun sendSterilizationStatus(status: Int) {
        val mqttClientHelper = MqttAwManager.getInstance()
        val mqttAwSterilization = MqttAwSterilization(device.id, device.key)
        mqttAwSterilization.time = selectedTimeMinutes.toLong()
        mqttAwSterilization.date = System.currentTimeMillis() / 1000
        mqttAwSterilization.status = status
        showDefaultLoading()
        mqttClientHelper.sendMessage(mqttAwSterilization, object : IMqttActionListener {
            override fun onSuccess(iMqttToken: IMqttToken?) {
                cancelLoadingMessage()
                loadSterilizationState()
            }

            override fun onFailure(iMqttToken: IMqttToken?, throwable: Throwable?) {
                cancelLoadingMessage()
                ToastUtils.show("设置失败")
            }
        })
    }

    /**
     * Stores the device under the key onCreate reads; a null device makes the screen show a toast
     * and finish right away.
     */
    companion object LAUNCHER {
        fun launch(context: Context, device: Device?) {
            val intent = Intent(context, ElectrolyticWaterSettingActivity::class.java)
            intent.putExtra("bundle_key_device_detail", device)
            context.startActivity(intent)
        }
    }
}
