/*
 * Shows the remaining life of one filter element for a device passed in through the intent, and
 * lets the user reset it to full. onCreate reads the Device extra and closes the screen if there
 * is none. It then wires the reset link and loads the value. loadFilterInfo either binds a fixed
 * 50 for ids at or below zero or fetches a report through DeviceApi and binds its wetFilm field. A
 * reset sends an MQTT message with percent 100 and only shows a toast on the result; it does not
 * reload the shown value.
 */
package com.alroza.airwater

import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.Html
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import app.api2.DeviceApi
import com.alroza.xinfeng.R
import com.alroza.xinfeng.common.widgets.ConfirmDialog
import com.alroza.xinfeng.common.widgets.ToastUtils
import com.alroza.xinfeng.model.AwReport
import com.alroza.xinfeng.model.Device
import com.alroza.xinfeng.mqtt.airwater.MqttAwManager
import com.alroza.xinfeng.mqtt.msg.MqttAwWetFilm
import com.briroza.core.base.ToolbarStatusBarActivity
import io.reactivex.functions.Consumer
import org.eclipse.paho.client.mqttv3.IMqttActionListener
import org.eclipse.paho.client.mqttv3.IMqttToken

class AwFilterElementActivity : ToolbarStatusBarActivity(), View.OnClickListener {

    /**
     * Assigned only in onCreate; every other method reads it, so they may run only after
     * onCreate's initialization check has passed.
     */
    private lateinit var mDevice: Device
    override fun getToolbarTitleResId(): Int = 0
    /**
     * 绑定滤芯数据
     */
    private fun bindFilterItem(filterType: Int, view: View, percentage: Int) {
        // Only filterType 1 sets a title and description; any other type leaves both null, so the
        // two TextViews show empty text.
        var title: String? = null
        var desc: String? = null
        when (filterType) {
            1 -> {
                title = "\u52a0\u6e7f\u7f51\u5bff\u547d\u5269\u4f59"
                desc = ""
            }
        }
        val tvTitle = view.findViewById<TextView>(R.id.filterNameTv)
        tvTitle.text = title
        val tvDesc = view.findViewById<TextView>(R.id.filterDescTv)
        tvDesc.text = desc
        val progress = view.findViewById<ProgressBar>(R.id.filterProgressBar)
        val tvPercentage = view.findViewById<TextView>(R.id.filterResidualTv)
        val tvResidue = view.findViewById<TextView>(R.id.stateText)
        val drawable: Drawable
        // Below 3 is red with a status text, 3 to 20 inclusive is yellow, above 20 is green with
        // empty status text; e.g. 3 gives yellow and 21 gives green. The green branch sets no text
        // color, so the view keeps its current one.
        if (percentage < 3) {
            tvResidue.text = "\u9700\u8981\u66f4\u6362"
            tvResidue.setTextColor(resources.getColor(R.color.v3_home_filter_item_residue_red))
            drawable = resources.getDrawable(R.drawable.pm25_custom_progress_red)
        } else if (percentage <= 20) {
            tvResidue.text = "\u8bf7\u53ca\u65f6\u66f4\u6362"
            tvResidue.setTextColor(resources.getColor(R.color.v3_home_filter_item_residue_yellow))
            drawable = resources.getDrawable(R.drawable.pm25_custom_progress_yellow)
        } else {
            tvResidue.text = ""
            drawable = resources.getDrawable(R.drawable.pm25_custom_progress_green)
        }
        // The value goes to the ProgressBar unclamped; the bar's maximum comes from the layout.
        progress.progress = percentage
        // Bounds are taken from the drawable's minimum size before it is assigned as the progress
        // drawable.
        drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
        progress.progressDrawable = drawable
        tvPercentage.text = "$percentage%"
    }

    /**
     * 重置滤芯寿命
     */
    private fun showResetDialog() {
        val builder = ConfirmDialog.Builder(this)
        builder.setListener(object : ConfirmDialog.ConfirmListener {
            override fun onResult(dialog: ConfirmDialog, confirm: Boolean) {
                if (confirm) onConfirm(dialog) else onCancel(dialog)
            }

            fun onConfirm(dialog: ConfirmDialog) {
                dialog.dismiss()
                // The dialog is already dismissed when this runs. Only an id of exactly 0 is
                // refused here, while loadFilterInfo treats any id at or below zero as demo.
                if (mDevice.id == 0L) {
                    ToastUtils.show("\u4f53\u9a8c\u6a21\u5f0f\u65e0\u6cd5\u91cd\u7f6e")
                    return
                }
                // Built from the device id and key; percent 100 marks the filter as full. Both
                // callbacks only show a toast, so the progress bar keeps its old value until the
                // screen loads again.
                val wetFilmMsg = MqttAwWetFilm(mDevice.id, mDevice.key)
                wetFilmMsg.percent = 100
                MqttAwManager.getInstance().sendMessage(wetFilmMsg, object : IMqttActionListener {
                    override fun onFailure(asyncActionToken: IMqttToken?, exception: Throwable?) {
                        ToastUtils.show("\u91cd\u7f6e\u5931\u8d25")
                    }

                    override fun onSuccess(asyncActionToken: IMqttToken?) {
                        ToastUtils.show("\u91cd\u7f6e\u6210\u529f")
                    }
                })
            }

            fun onCancel(dialog: ConfirmDialog) {
                dialog.dismiss()
            }
        })
        val dialog = builder.build()
        dialog.show()
    }

    private fun setupResetButton() {
        val tx = findViewById<TextView>(R.id.awFilterReset)
        // The string resource is rendered as HTML before the click listener is attached.
        tx.text = Html.fromHtml(getString(R.string.home_filter_reset))
        findViewById<TextView>(R.id.awFilterReset).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                showResetDialog()
            }
        })
    }

    private fun loadFilterInfo() {
        // Devices without a server id (demo mode) show a fixed value
        if (mDevice.id <= 0L) {
            val awFilterView = findViewById<View>(R.id.awFilter)
            bindFilterItem(1, awFilterView, 50)
            return
        }
        // The loading indicator is cancelled in both the success and the error consumer, so it
        // never stays up after the request ends.
        showDefaultLoading()

        val api = DeviceApi()
        // The subscription is kept in the base activity's disposables.
        disposables.add(api.getWetFilmReport(mDevice.id).subscribe(Consumer<AwReport> { awReport ->
            cancelLoadingMessage()
            val awFilterView = findViewById<View>(R.id.awFilter)
            // wetFilm is used directly as the percentage, with the same thresholds as
            // bindFilterItem.
            bindFilterItem(1, awFilterView, awReport.wetFilm)
        }, Consumer<Throwable> { throwable ->
            cancelLoadingMessage()
            ToastUtils.show("\u83b7\u53d6\u6ee4\u82af\u4fe1\u606f\u5931\u8d25")
        }))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.aw_activity_filter_element)

        if (intent != null) {
            // The key must match the one start writes.
            val serializable = intent.getSerializableExtra("bundle_key_device_info")
            if (serializable is Device) {
                mDevice = serializable
            }
        }
        // A missing extra or one that is not a Device leaves mDevice uninitialized. Checking here
        // avoids an UninitializedPropertyAccessException in later reads, and the return skips all
        // setup.
        if (!::mDevice.isInitialized) {
            ToastUtils.show("\u65e0\u6548\u53c2\u6570")
            finish()
            return
        }

        setupResetButton()
        loadFilterInfo()
    }


    override fun onClick(v: View) {

    }

    companion object {

        /**
         * Puts the device under the same key that onCreate reads and checks with is Device.
         */
        fun start(context: Context, device: Device) {
            val intent = Intent(context, AwFilterElementActivity::class.java)
            intent.putExtra("bundle_key_device_info", device)
            context.startActivity(intent)
        }
    }
}
