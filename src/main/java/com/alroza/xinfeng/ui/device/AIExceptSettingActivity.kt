/*
 * Lets the user edit the CO2, PM2.5 and airflow thresholds of an MqttEagleSetting received through
 * the launching intent, using three seek bars, and then publishes the setting over MQTT. onCreate
 * loads the stored values into the bars through setting2Progress, and onProgressChanged keeps the
 * labels in step while the user drags. On save, cacheToSetting turns the bar positions back into
 * threshold values and sendSetting publishes them. The restore dialog loads the default constants
 * into both the bars and the setting and sends at once; the defaultSetting flag then keeps the
 * screen open after that send succeeds.
 */
package com.alroza.xinfeng.ui.device

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.SeekBar
import com.alroza.xinfeng.R
import com.alroza.xinfeng.common.widgets.CommonDialog
import com.alroza.xinfeng.common.widgets.ToastUtils
import com.alroza.xinfeng.mqtt.eagle.MqttEagleManager
import com.alroza.xinfeng.mqtt.msg.MqttEagleSetting
import com.briroza.core.base.ToolbarStatusBarActivity
import java.io.Serializable
import kotlin.math.roundToInt
import kotlinx.android.synthetic.main.activity_ai_except.*
import org.eclipse.paho.client.mqttv3.IMqttActionListener
import org.eclipse.paho.client.mqttv3.IMqttToken

class AIExceptSettingActivity : ToolbarStatusBarActivity(), SeekBar.OnSeekBarChangeListener {

    /**
     * Set to true only when a restore is confirmed. The delayed success callback reads it to
     * decide whether to finish, then clears it.
     */
    private var defaultSetting = false
    /**
     * Holds a seek-bar position, not ppm: 40 maps to (40+60)*10 = 1000 ppm. DEFAULT_PM25 is
     * already in μg/m³, and DEFAULT_FAST_LEVEL is a percentage of 550 m³/h.
     */
    private var co2Progress = DEFAULT_CO2_PROGRESS
    private var pm25Progress = DEFAULT_PM25
    private var fastLevelProgress = DEFAULT_FAST_LEVEL

    private lateinit var mSetting: MqttEagleSetting

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ai_except)
        val intent = intent.getSerializableExtra("bundle_key_eagle_setting")
        // Toasts and finishes when the extra is missing or has the wrong type. The return matters
        // because every later step touches the lateinit mSetting.
        if (intent == null || intent !is MqttEagleSetting) {
            ToastUtils.show("参数无效")
            finish()
            return
        }
        mSetting = intent
        aiWindSettingDefault.setOnClickListener { showRestoreDialog() }
        aiExpectSaveAction.setOnClickListener {
            cacheToSetting(false)
            save()
        }
        aiSeekbarPPM.setOnSeekBarChangeListener(this)
        aiSeekbarUGM.setOnSeekBarChangeListener(this)
        aiSeekbarWindSetting.setOnSeekBarChangeListener(this)
        aiSeekbarWindSetting.thumbOffset = 19
        // defaultSetting is still false here, so the bars are filled from the received setting.
        setting2Progress(defaultSetting)
    }

    /**
     * Bar positions map to labels as follows: PPM p gives (p+60)*10, wind p gives (p+5)*10 (50
     * gives 550), and PM2.5 p gives p+2. Any other seek bar, or null, falls through to the PM2.5
     * label.
     */
    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        if (seekBar?.id == aiSeekbarPPM.id) {
            aiWindSettingPPM.text = "${(progress + 60) * 10} ppm"
        } else if (seekBar?.id == aiSeekbarWindSetting.id) {
            aiWindSettingWindRange.text = "${(progress + 5) * 10} m³/h"
        } else {
            aiWindSettingUgm.text = "${progress + 2} μg/m³"
        }
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {
    }

    override fun onStopTrackingTouch(seekBar: SeekBar?) {
    }

    /**
     * When defaultState is true the thresholds come from the default constants; otherwise they are
     * read back from the bars, inverting the label formulas.
     */
    private fun cacheToSetting(defaultState: Boolean) {
        if (defaultState) {
            mSetting.co2Threshold = (co2Progress + 60) * 10
            mSetting.pm25Threshold = pm25Progress
            mSetting.cadrThreshold = fastLevelProgress
        } else {
            mSetting.co2Threshold = (aiSeekbarPPM.progress + 60) * 10
            mSetting.pm25Threshold = aiSeekbarUGM.progress + 2
            // seek bar step is 10 m³/h starting at 50; the threshold is a percentage of 550 m³/h
            mSetting.cadrThreshold = ((aiSeekbarWindSetting.progress + 5) * 10 / 550f * 100).toInt()
        }
        // These averages and factors are overwritten with the same fixed values on every call,
        // whichever branch ran.
        mSetting.pm25Avg = 50
        mSetting.pm10Avg = 80
        mSetting.pm25HepaFactor = 70
        mSetting.pm10HepaFactor = 160
        mSetting.pm25G4Factor = 70
        mSetting.pm10G4Factor = 160
    }

    /**
     * Maps thresholds to bar positions, the inverse of cacheToSetting.
     */
    private fun setting2Progress(defaultState: Boolean) {
        if (defaultState) {
            aiSeekbarPPM.progress = co2Progress
            aiSeekbarUGM.progress = pm25Progress - 2
            // A 100% default gives 100*55/100 = 55, so the bar sits at position 50 and the label
            // reads 550 m³/h.
            aiSeekbarWindSetting.progress = ((fastLevelProgress * 55 / 100f).roundToInt() - 5)

            aiWindSettingPPM.text = "${(co2Progress + 60) * 10} ppm"
            aiWindSettingUgm.text = "$pm25Progress μg/m³"
            aiWindSettingWindRange.text = "${((fastLevelProgress * 55 / 100f)).toInt() * 10} m³/h"
        } else {
            // Integer division truncates, so 1005 ppm gives 100 - 60 = 40, the same position as
            // 1000 ppm.
            aiSeekbarPPM.progress = mSetting.co2Threshold / 10 - 60
            aiSeekbarUGM.progress = mSetting.pm25Threshold - 2
            // For example, a CADR of 50% gives 27.5, which rounds to 28, so the bar sits at
            // position 23 and the label reads 280 m³/h.
            aiSeekbarWindSetting.progress = (mSetting.cadrThreshold * 55 / 100f).roundToInt() - 5

            aiWindSettingPPM.text = "${mSetting.co2Threshold} ppm"
            aiWindSettingUgm.text = "${mSetting.pm25Threshold} μg/m³"
            aiWindSettingWindRange.text = "${(mSetting.cadrThreshold * 55 / 100f).roundToInt() * 10} m³/h"
        }
    }

    private fun save() {
        sendSetting()
    }

    /**
     * On success the loading indicator is hidden after a one-second delay posted on the decor
     * view. On failure it is hidden at once and the activity stays open.
     */
    private fun sendSetting() {
        showDefaultLoading()
        MqttEagleManager.getInstance().sendMessage(mSetting, object : IMqttActionListener {
            override fun onSuccess(asyncActionToken: IMqttToken?) {
                window?.decorView?.postDelayed({
                    ToastUtils.show("保存成功")
                    cancelLoadingMessage()
                    if (!defaultSetting) {
                        finish()
                    }
                    defaultSetting = false
                }, 1000L)
            }

            override fun onFailure(token: IMqttToken?, t: Throwable?) {
                cancelLoadingMessage()
                ToastUtils.show("保存失败")
            }
        })
    }

    private fun showRestoreDialog() {
        val normDialog = CommonDialog.DialogBuilder(this).setMessage("是否要恢复默认值？")
            .setTitle(R.string.dialog_title_def)
            .setCancelable(false)
            .setConfirmListener(object : CommonDialog.DialogConfirmListener {
                // defaultSetting is set before save() so the asynchronous success callback keeps
                // the screen open. The dialog is dismissed whether or not the user confirmed.
                override fun onConfirm(dialog: CommonDialog, confirm: Boolean) {
                    if (confirm) {
                        defaultSetting = true
                        setting2Progress(true)
                        cacheToSetting(true)
                        save()
                    }
                    dialog.dismiss()
                }
            })
            .build()
        normDialog.show()
    }

    companion object {
        private const val DEFAULT_CO2_PROGRESS = 40
        private const val DEFAULT_PM25 = 9
        private const val DEFAULT_FAST_LEVEL = 100

        /**
         * oldSetting must be an MqttEagleSetting, or onCreate finishes immediately.
         */
        fun start(context: Activity, oldSetting: Serializable) {
            val intent = Intent(context, AIExceptSettingActivity::class.java)
            intent.putExtra("bundle_key_eagle_setting", oldSetting)
            context.startActivity(intent)
        }
    }
}
