/*
 * Builds JSON request bodies for binding fans, querying versions and status reports, editing fan
 * details and sending upgrade notices, then sends each one through the shared other-service
 * client. Most methods end with applyApiTransform. queryDeviceVersion and getFanReport apply the
 * result transformer themselves, so that a flatMap can narrow the returned list to its first item;
 * an empty list fails with a result error. The class keeps no state, so its calls may come in any
 * order. Values that are absent are left out, because putOpt writes nothing for a null value.
 */
package app.api2

import app.api.applyApiTransform
import com.alroza.xinfeng.model.Device
import com.alroza.xinfeng.model.FanReport
import com.alroza.xinfeng.model.UpgradeStatus
import com.alroza.xinfeng.util.DateUtils
import com.briroza.core.net.ApiClient
import com.briroza.core.net.ApiTransformer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import io.reactivex.Observable
import org.json.JSONArray
import org.json.JSONObject

class FanApi {

    /**
     * 绑定风扇
     */
    fun uploadDevice(device: Device): Observable<Any> {
        val obj = JSONObject()
        obj.putOpt("fanId", device.id)
        obj.putOpt("fanName", device.name)
        obj.putOpt("area", device.area)
        // Location fields go out only when province or city is non-empty. Inside this block, null
        // strings are dropped by putOpt, while the numeric coordinates are always written.
        if (!device.province.isNullOrEmpty() || !device.city.isNullOrEmpty()) {
            obj.putOpt("province", device.province)
            obj.putOpt("city", device.city)
            obj.putOpt("town", device.town)
            obj.putOpt("street", device.street)
            obj.putOpt("latitude", device.latitude)
            obj.putOpt("longitude", device.longitude)
            obj.putOpt("altitude", device.altitude)
        }
        return ApiClient.getOtherService().bindFan(obj.toString()).applyApiTransform()
    }

    /**
     * 查询风扇版本
     */
    fun queryDeviceVersion(ver: String, fanId: Long): Observable<Device> {
        val obj = JSONObject()
        val array = JSONArray()
        // The service takes a list of ids, so the single fan is wrapped in an array.
        // FirstDeviceMapper later keeps only the first device returned.
        array.put(fanId)
        obj.putOpt("fanIds", array)
        obj.putOpt("version", ver)
        // flatMap comes before subscribeOn, so the mapping also runs on the IO scheduler.
        return ApiClient.getOtherService().getFanInfo(obj.toString()).compose(ApiTransformer.apiResultTransformer())
            .flatMap(FirstDeviceMapper)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * 获取风扇报告
     */
    fun getFanReport(fanId: Long, simple: Boolean = false): Observable<FanReport> {
        val obj = JSONObject()
        obj.putOpt("fanId", fanId)
        // The simple set asks for 13 fields and the full set for 28. nod and level appear only in
        // the simple set, so simple is not a subset of full.
        if (simple) {
            val field = JSONArray()
            field.put("time")
            field.put("power")
            field.put("mode")
            field.put("cadr")
            field.put("shake")
            field.put("anion")
            field.put("lock")
            field.put("delayOffTimer")
            field.put("dateTimer")
            field.put("shakeAngle")
            field.put("autoLightOff")
            field.put("nod")
            field.put("level")
            obj.putOpt("field", field)
        } else {
            val field = JSONArray()
            field.put("time")
            field.put("power")
            field.put("mode")
            field.put("cadr")
            field.put("shake")
            field.put("cold")
            field.put("anion")
            field.put("lock")
            field.put("t")
            field.put("delayOffTimer")
            field.put("dateTimer")
            field.put("aimt")
            field.put("aimotLevel")
            field.put("lampOffTimer")
            field.put("shakeAngle")
            field.put("sleepCurve")
            field.put("sleepCurveStatus")
            field.put("sleepMaxCadr")
            field.put("autoLightOff")
            field.put("sleepFirstStageStart")
            field.put("sleepFirstStageEnd")
            field.put("sleepFirstStageT")
            field.put("sleepSecondStageStart")
            field.put("sleepSecondStageEnd")
            field.put("sleepSecondStageT")
            field.put("sleepThirdStageStart")
            field.put("sleepThirdStageEnd")
            field.put("sleepThirdStageT")
            obj.putOpt("field", field)
        }
        return ApiClient.getOtherService().getFanReport(obj.toString()).compose(ApiTransformer.apiResultTransformer())
            .flatMap(FirstReportMapper)
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Keeps the given order and does not drop duplicates.
     */
    private fun buildFieldArray(vararg fields: String): JSONArray {
        val field = JSONArray()
        fields.forEach {
            field.put(it)
        }
        return field
    }

    /**
     * 获取风扇报告列表
     */
    fun getFanReportList(fanId: Long, type: Int, fields: List<String>): Observable<List<FanReport>> {
        val obj = JSONObject()
        obj.putOpt("fanId", fanId)
        // time always comes first. A caller that also passes time gets it twice.
        val field = buildFieldArray("time").apply {
            fields.forEach {
                put(it)
            }
        }
        // A type of -1 sends no time window. Type 1 covers the last day and any other type the
        // last 30 days. For example, type 2 gives start = now − 30 × 86400000 = now −
        // 2,592,000,000 ms.
        if (type != -1) {
            val day = if (type == 1) 1 else 30

            // The L suffix makes the product a Long; 2,592,000,000 would overflow Int.
            val startTime = DateUtils.formatDefault(System.currentTimeMillis() - day * 86400000L)
            val endTime = DateUtils.formatDefault(System.currentTimeMillis())
            obj.putOpt("type", type)
            obj.putOpt("start", startTime)
            obj.putOpt("end", endTime)
            obj.putOpt("field", field)
        } else {
            obj.putOpt("field", field)
        }
        // Unlike getFanReport, the whole list is returned without narrowing it to one report.
        return ApiClient.getOtherService().getFanReport(obj.toString()).applyApiTransform()
    }

    /**
     * 获取风扇版本
     */

    fun getFanVersion(fanId: Long, version: String): Observable<UpgradeStatus> {
        val obj = JSONObject()
        obj.putOpt("fanId", fanId)
        obj.putOpt("version", version)
        return ApiClient.getOtherService().fetchUpgradeStatus(obj.toString(), "app/GET/fanVersion").applyApiTransform()
    }

    /**
     * 修改风扇信息
     */
    fun updateDeviceLocation(aw: Device, putLbsData: Boolean): Observable<Any> {
        val obj = JSONObject()
        obj.putOpt("id", aw.id)
        obj.putOpt("fanName", aw.name)
        // Coordinates are sent only when requested and when both are strictly positive, so zero or
        // negative values are never written.
        if (putLbsData) {
            if (aw.longitude > 0 && aw.latitude > 0) {
                obj.putOpt("latitude", aw.latitude)
                obj.putOpt("longitude", aw.longitude)
            }
        }
        obj.putOpt("area", aw.area)
        // Unlike uploadDevice, both city and province must be non-empty here. town and street are
        // each added only when they are non-empty.
        if (!aw.city.isNullOrEmpty() && !aw.province.isNullOrEmpty()) {
            obj.putOpt("province", aw.province)
            obj.putOpt("city", aw.city)
            if (!aw.town.isNullOrEmpty())
                obj.putOpt("town", aw.town)
            if (!aw.street.isNullOrEmpty())
                obj.putOpt("street", aw.street)
        }
        return ApiClient.getOtherService().modFanInfo(obj.toString()).applyApiTransform()
    }

    /**
     * 通知升级
     */
    fun notifyFanUpgrade(fanId: Long, version: String): Observable<Any> {
        val obj = JSONObject()
        obj.putOpt("fanId", fanId)
        obj.putOpt("version", version)
        return ApiClient.getOtherService().submitForm(obj.toString(), "app/notify/fanUpgrade").applyApiTransform()
    }

}
