/*
 * Builds a JSON body with the eagle id and version and posts it through the shared other-service
 * client. The path string picks the endpoint, and applyApiTransform unwraps the reply.
 */
package app.api2

import app.api.applyApiTransform
import com.alroza.xinfeng.model.UpgradeStatus
import com.briroza.core.net.ApiClient
import io.reactivex.Observable
import org.json.JSONObject

class EagleApi {
    /**
     * 查询版本
     */
    fun getEagleVersion(eagleId: Long, version: String): Observable<UpgradeStatus> {
        val obj = JSONObject()
        obj.putOpt("eagleId", eagleId)
        obj.putOpt("version", version)
        return ApiClient.getOtherService().fetchUpgradeStatus(obj.toString(), "app/GET/eagleVersion").applyApiTransform()
    }

    /**
     * 通知升级
     */
    fun notifyEagleUpgrade(eagleId: Long, version: String): Observable<Any> {
        val obj = JSONObject()
        obj.putOpt("eagleId", eagleId)
        obj.putOpt("version", version)
        // Same body as the version query. Only the service method and path differ, and the reply
        // payload is typed as Any.
        return ApiClient.getOtherService().submitForm(obj.toString(), "app/notify/upgrade").applyApiTransform()
    }
}
