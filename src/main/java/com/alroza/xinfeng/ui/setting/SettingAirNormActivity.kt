/*
 * Shows which of two air quality standards is active and changes it on tap by resending the user's
 * profile with the new value. The local user info, the checkmarks and a posted Spacer event change
 * only after the server accepts it; a failure leaves all of them as they were.
 */
package com.alroza.xinfeng.ui.setting

import android.os.Bundle
import android.view.View
import com.alroza.xinfeng.R
import com.alroza.xinfeng.UserManager
import com.alroza.xinfeng.common.http.ApiCallback
import com.alroza.xinfeng.common.http.ApiResponse
import com.alroza.xinfeng.common.widgets.ToastUtils
import com.alroza.xinfeng.event.Spacer
import com.alroza.xinfeng.util.AirLevelHelper
import com.briroza.core.base.ToolbarStatusBarActivity
import com.briroza.core.net.ApiRequester
import kotlinx.android.synthetic.main.activity_setting_air_norm.*
import org.greenrobot.eventbus.EventBus
import retrofit2.Call
import retrofit2.Response

/**
 * 空气质量标准：1 国标，2 美标，保存在用户信息中
 */
class SettingAirNormActivity : ToolbarStatusBarActivity() {

    override fun getToolbarTitleResId(): Int {
        return R.string.setting_air_norm
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setting_air_norm)
        // The checkmarks start from AirLevelHelper rather than from a server call.
        showStandard(AirLevelHelper.getStandard())
        setting_item_cn_standard.setOnClickListener { saveStandard(1) }
        setting_item_usa_standard.setOnClickListener { saveStandard(2) }
    }

    private fun showStandard(standard: Int) {
        // Any value other than 1 or 2 leaves both marks hidden.
        setting_item_cn_standard_selected_flag.visibility = if (standard == 1) View.VISIBLE else View.INVISIBLE
        setting_item_usa_standard_selected_flag.visibility = if (standard == 2) View.VISIBLE else View.INVISIBLE
    }

    private fun saveStandard(standard: Int) {
        // When UserManager has no user info the tap does nothing, since the request needs its
        // nickname.
        val userInfo = UserManager.getInstance().userInfo ?: return
        // Tapping the standard that is already active sends no request.
        if (standard == AirLevelHelper.getStandard()) return
        showDefaultLoading()
        // The nickname is resent unchanged; only standard differs from the stored profile.
        ApiRequester().modifyUserInfo(userInfo.nickName, standard, object : ApiCallback<ApiResponse<*>>() {
            override fun onSuccess(call: Call<ApiResponse<*>>, response: Response<ApiResponse<*>>) {
                cancelLoadingMessage()
                userInfo.standard = standard
                UserManager.getInstance().saveUserInfo(userInfo)
                showStandard(standard)
                EventBus.getDefault().post(Spacer())
            }

            override fun handleFailure(call: Call<ApiResponse<*>>, t: Throwable) {
                cancelLoadingMessage()
                ToastUtils.show("保存失败")
            }
        })
    }
}
