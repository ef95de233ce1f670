/*
 * Builds JSON request bodies for device, report, weather, message, gift, VIP and account calls and
 * hands them to ApiClient.getOtherService() as strings, returning RxJava Observables. Most methods
 * fill a JSONObject, serialize it with toString and pass the service result through
 * applyApiTransform. Methods that need one report or device use a different chain:
 * ApiTransformer.apiResultTransformer, a private mapper that keeps the first list element, then
 * work on the io scheduler with delivery on the Android main thread. The two weather-history
 * queries skip the service: they sign a nested payload with signSalt, send it through a plain
 * OkHttp client to forecastHost, and report to Consumer callbacks.
 */
package app.api2

import android.util.Log

import app.api.applyApiTransform

import com.alroza.xinfeng.AirMxEnvironment
import com.alroza.xinfeng.common.http.ApiException
import com.alroza.xinfeng.common.http.ApiResponse
import com.alroza.xinfeng.model.AwCleanRecord
import com.alroza.xinfeng.model.AwReport
import com.alroza.xinfeng.model.BindDevice
import com.alroza.xinfeng.model.Device
import com.alroza.xinfeng.model.EagleStatusReport
import com.alroza.xinfeng.model.LevelInfo
import com.alroza.xinfeng.model.ProductFlags
import com.alroza.xinfeng.model.ScoreSerialItem
import com.alroza.xinfeng.model.ShareModel
import com.alroza.xinfeng.model.Sterilization
import com.alroza.xinfeng.model.UpgradeStatus
import com.alroza.xinfeng.model.UserMessage
import com.alroza.xinfeng.model.UserSetting
import com.alroza.xinfeng.model.VipDetailPageInfo
import com.alroza.xinfeng.model.VipStatus
import com.alroza.xinfeng.model.weather.Forecast
import com.alroza.xinfeng.model.weather.LocationWeather
import com.alroza.xinfeng.model.weather.WeatherRealTime
import com.alroza.xinfeng.util.DateUtils
import com.alroza.xinfeng.util.Md5Util
import com.alroza.xinfeng.util.PreferenceStore

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import com.briroza.core.net.ApiClient
import com.briroza.core.net.ApiTransformer

import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers

import java.io.IOException
import java.net.URLEncoder

import okhttp3.Call
import okhttp3.Callback
import okhttp3.Request
import okhttp3.Response

import org.json.JSONArray
import org.json.JSONObject

/**
 * Holds no per-call state: signSalt and forecastHost are fixed when an instance is created, and
 * every other value comes from method arguments, so calls can run in any order and at the same
 * time.
 */
open class DeviceApi {

    /**
     * Appended to the serialized payload before hashing in queryDailyWeather and
     * queryHourlyWeather, so the sig parameter depends on this exact text.
     */
    private val signSalt = "YOUR_SIGN_SALT"
    /**
     * Read once per DeviceApi instance; both weather URLs append a path directly after it, so the
     * value needs its trailing slash.
     */
    private val forecastHost = AirMxEnvironment.getInstance().forecastServer("https://forecast.example/")

    /**
     * Puts the strings in argument order; duplicates are kept, and no arguments gives an empty
     * array.
     */
    private fun toJsonArray(vararg strings: String): JSONArray {
        val jsonArray = JSONArray()
        strings.forEach { string ->
            jsonArray.put(string)
        }
        return jsonArray
    }

    /**
     * Shared by getAqiForecast and getWeatherForecast, which differ only in the field flag they
     * pass.
     */
    private fun requestForecast(
        province: String?,
        city: String?,
        town: String?,
        type: Int,
        field: Int,
    ): Observable<Forecast> {
        val params = JSONObject()
        params.putOpt("province", province)
        params.putOpt("city", city)
        params.putOpt("town", town)
        params.putOpt("type", type)
        // field 1 asks for aqi only, and any other value asks for skycon and temperature;
        // getWeatherForecast passes 1 and getAqiForecast passes 2.
        if (field == 1) {
            params.putOpt("field", toJsonArray("aqi"))
        } else {
            params.putOpt("field", toJsonArray("skycon", "temperature"))
        }
        // putOpt skips a null value, so a null province, city or town is left out of the body
        // rather than sent as null.
        return ApiClient.getOtherService().getAqiForecast(params.toString()).applyApiTransform()
    }

    /**
     * 获取杀菌信息
     * @param awId 设备Id
     */
    fun getSterilization(awId: Long): Observable<Sterilization> {
        // The body holds only awId, for example {"awId":42}.
        val params = JSONObject()
        params.putOpt("awId", awId)
        return ApiClient.getOtherService().getSterilization(params.toString()).applyApiTransform()
    }


    /**
     * 获取绑定设备列表
     * @param uid 用户ID
     */
    fun getBindDevices(uid: Long): Observable<List<BindDevice>> {
        // Sends only the user id; the returned list is not cut down to one element, unlike the
        // mapper-based calls further down.
        val params = JSONObject()
        params.putOpt("uid", uid)
        return ApiClient.getOtherService().getUserDevices(params.toString()).applyApiTransform()
    }

    /**
     * 获取用户消息
     * @param uid 用户ID
     * @param type 消息类型
     */
    fun getUserMessage(uid: Long, type: Int): Observable<UserMessage> {
        // Both uid and type are always present, since putOpt only skips null values and primitives
        // are never null here.
        val params = JSONObject()
        params.putOpt("uid", uid)
        params.putOpt("type", type)
        return ApiClient.getOtherService().getUserMessage(params.toString()).applyApiTransform()
    }


    /**
     * Reads settings for one device by awId; setSleepPlus writes one of these settings through
     * modAwSettings.
     */
    fun getUserSetting(awId: Long): Observable<UserSetting> {
        val params = JSONObject()
        params.putOpt("awId", awId)
        return ApiClient.getOtherService().getAwSettings(params.toString()).applyApiTransform()
    }

    /**
     * 获取冲洗记录
     * @param awId 设备ID
     */
    fun getCleanRecord(awId: Long): Observable<AwCleanRecord> {
        // Uses getWashWaterLog; getLatestCleanRecord and getCleanStatus send the same one-key body
        // to getDeepClean and getDrainWater.
        val params = JSONObject()
        params.putOpt("awId", awId)
        return ApiClient.getOtherService().getWashWaterLog(params.toString()).applyApiTransform()
    }

    /**
     * 获取预报
     * @param province 省份
     * @param city 城市
     * @param town 区县
     */
    fun getAqiForecast(
        province: String?,
        city: String?,
        town: String?,
        type: Int,
    ): Observable<Forecast> {
        // The flag 2 selects the skycon and temperature fields in requestForecast.
        return requestForecast(province, city, town, type, 2)
    }


    /**
     * 获取 实时天气
     * @param province 省份
     * @param city 城市
     * @param town 区县
     */
    fun getWeatherRealTime(
        province: String?,
        city: String?,
        town: String?,
        type: Int,
    ): Observable<WeatherRealTime> {
        // Null location parts are left out by putOpt, the same as in requestForecast.
        val params = JSONObject()
        params.putOpt("province", province)
        params.putOpt("city", city)
        params.putOpt("town", town)
        params.putOpt("type", type)
        // Asks for weather and air values in one realtime call; getAirRealTime and
        // getEagleRealTime use the same endpoint with other field lists.
        params.putOpt(
            "field",
            toJsonArray(
                "aqi",
                "pm25",
                "skycon",
                "humidity",
                "temperature",
                "moisture",
                "wind"
            )
        )
        return ApiClient.getOtherService().getAqiRealtime(params.toString()).applyApiTransform()
    }

    /**
     * 更新产品信息参数
     * @param aw 设备
     * @param location 是否上传经纬度
     */
    fun updateDevice(
        aw: Device,
        location: Boolean,
    ): Observable<Any> {
        // Only id, name, area and waterType are sent no matter what; the location keys below
        // depend on conditions.
        val params = JSONObject()
        params.putOpt("id", aw.id)
        params.putOpt("awName", aw.name)

        // Coordinates go out only when location is true and both values are greater than zero;
        // longitude 116.4 with latitude 39.9 is sent, while latitude 0 or a negative value leaves
        // both out.
        if (location && aw.longitude > 0 && (aw.latitude > 0)) {
            params.putOpt("latitude", aw.latitude)
            params.putOpt("longitude", aw.longitude)
        }
        params.putOpt("area", aw.area)

        // Province and city go out only when both are non-empty; town and street are added only
        // inside this branch, so a town without a city is never sent.
        if (!aw.city.isNullOrEmpty() && !aw.province.isNullOrEmpty()) {
            params.putOpt("province", aw.province)
            params.putOpt("city", aw.city)
            if (!aw.town.isNullOrEmpty()) {
                params.putOpt("town", aw.town)
            }
            if (!aw.street.isNullOrEmpty()) {
                params.putOpt("street", aw.street)
            }
        }
        params.putOpt("waterType", aw.waterType)
        return ApiClient.getOtherService().modAirWaterInfo(params.toString()).applyApiTransform()
    }

    /**
     * @param awId 设备Id
     * @param start 开始或停止
     */
    fun startAwTask(awId: Long, start: Int): Observable<Any> {
        // The body carries start from the caller and a fixed state of 5 next to awId, and goes to
        // modSterilization.
        val params = JSONObject()
        params.putOpt("start", start)
        params.putOpt("awId", awId)
        params.putOpt("state", 5)
        return ApiClient.getOtherService().modSterilization(params.toString()).applyApiTransform()
    }


    /**
     * 设置离家入睡
     * @param awId 设备Id
     * @param status 离家入睡
     */
    fun setSleepPlus(awId: Long, status: Int): Observable<Any> {
        // Sets only the sleepPlus value; no other setting key is sent.
        val params = JSONObject()
        params.putOpt("awId", awId)
        params.putOpt("sleepPlus", status)
        return ApiClient.getOtherService().modAwSettings(params.toString()).applyApiTransform()
    }

    /**
     * 设置消息已读
     * @param uid 用户id
     * @param msgId 消息id, null则不传
     */
    fun readMessage(uid: Long, msgId: Long?): Observable<Any> {
        val params = JSONObject()
        params.putOpt("uid", uid)
        // With msgId null the body holds only uid.
        msgId?.also {
            params.putOpt("msgId", it)
        }
        return ApiClient.getOtherService().readUserMessage(params.toString()).applyApiTransform()
    }

    /**
     * 领取福礼
     * @param uid 用户ID
     * @param type 福礼类型
     * @param giftId 福礼ID
     */
    fun sendGift(uid: Long, giftId: Int, type: Int): Observable<Any> {
        // The argument order is uid, giftId, type, which is not the order used in the KDoc above;
        // the keys are set by name, so the body is the same either way.
        val params = JSONObject()
        params.putOpt("uid", uid)
        params.putOpt("type", type)
        params.putOpt("giftId", giftId)
        return ApiClient.getOtherService().recGift(params.toString()).applyApiTransform()
    }


    /**设置纯水类型
     * @param awId 设备Id
     * @param waterType 纯水类型
     */
    fun setWaterType(awId: Long, waterType: Long): Observable<Any> {
        // Sent to updateDeepClean under the waterType key, as a Long.
        val params = JSONObject()
        params.putOpt("awId", awId)
        params.putOpt("waterType", waterType)
        return ApiClient.getOtherService().updateDeepClean(params.toString()).applyApiTransform()
    }

    /**
     * 通过手机号分享产品
     * @param type 设备类型
     * @param id 设备ID
     * @param toPhone 对方手机号
     */
    fun shareToPhone(type: Int, id: Long, toPhone: String): Observable<Any> {
        // Shares by phone number; unbindDevice uses the same type and id keys with a uid list.
        val params = JSONObject()
        params.putOpt("type", type)
        params.putOpt("id", id)
        params.putOpt("toPhone", toPhone)
        return ApiClient.getOtherService().shareDevice(params.toString()).applyApiTransform()
    }

    /**
     * @param type 设备类型
     * @param id 设备ID
     * @param toUid 对方UIDs
     */
    fun unbindDevice(type: Int, id: Long, passive: Int, toUid: Array<String>): Observable<Any> {
        // passive goes out as an int next to type and id, and is also read below to decide on the
        // preference write.
        val params = JSONObject()
        params.putOpt("type", type)
        params.putOpt("id", id)
        params.putOpt("passive", passive)
        // Each uid string is added in order; an empty array still sends an empty toUid list.
        val jArray = JSONArray()
        toUid.forEach { jArray.put(it) }
        params.put("toUid", jArray)

        // Runs when the call is built, before any subscription, so the flag is written even if the
        // request is never subscribed or fails. For type 2, passive 1 and id 1001 the key is
        // SHOW_child_lock_notice_1001.
        if (type == 2 && passive == 1) {
            PreferenceStore.getInstance()
                .putBoolean(String.format("SHOW_child_lock_notice_%s", id), true)
        }
        return ApiClient.getOtherService().appUnbindDevice(params.toString()).applyApiTransform()
    }

    // 查询会员详情
    fun getVipDetail(uid: Long, vipType: Int): Observable<VipDetailPageInfo> {
        // The caller's vipType is sent under the key type.
        val params = JSONObject()
        params.putOpt("uid", uid)
        params.putOpt("type", vipType)
        return ApiClient.getOtherService().getVipInfo(params.toString()).applyApiTransform()
    }

    /**
     * @param province 省
     * @param city 市
     * @param town 区
     * @param type 空气质量标准
     * @param failure 错误监听
     * @param success 成功监听
     */
    fun queryDailyWeather(
        province: String?,
        city: String?,
        town: String?,
        type: Int,
        failure: Consumer<Throwable>,
        success: Consumer<LocationWeather>,
    ) {

        // 请求参数
        val params = JSONObject()
        // Null location parts are skipped by putOpt, as in the other weather bodies.
        params.putOpt("province", province)
        params.putOpt("city", city)
        params.putOpt("town", town)
        // The range runs from 30 days ago to now: 2592000000 ms is 30 × 86400000, and both ends
        // are formatted as dates only, so the time of day is dropped.
        val now = System.currentTimeMillis()
        // 最近 30 天
        val start = DateUtils.formatDate(now - 2592000000L, "yyyy-MM-dd")
        val end = DateUtils.formatDate(now, "yyyy-MM-dd")
        params.putOpt("start", start)
        params.putOpt("end", end)

        // field groups names by source, weather and air, unlike the flat field arrays used by the
        // service calls.
        val field = JSONObject()
        field.putOpt("weather", toJsonArray("rangeTemperature", "rangeHumidity"))
        field.putOpt("air", toJsonArray("rangePm25"))
        params.putOpt("field", field)

        // The per-city object goes into a one-element citys array; the payload format allows
        // several cities, but this method always sends one.
        val citys = JSONArray()
        citys.put(params)

        // standard takes the caller's type, which the KDoc calls the air quality standard.
        val paramTop = JSONObject()
        paramTop.putOpt("citys", citys)
        paramTop.putOpt("standard", type)

        // Serialized once so the same text is both URL-encoded into params and hashed into sig;
        // re-serializing could change the bytes and break the signature match.
        val encodeParam = paramTop.toString()
        // sig is Md5Util.md5 of the raw, unencoded JSON followed by signSalt, while params carries
        // the URL-encoded form of that JSON.
        val request = Request.Builder()
            .url("${forecastHost}app/v1.0/forecast/daily?params=${URLEncoder.encode(encodeParam)}&sig=${Md5Util.md5(encodeParam + signSalt)}")
            .build()
        // Asynchronous: the method returns at once and the result only reaches the callbacks,
        // which OkHttp calls on its own background thread and not on the main thread.
        ApiClient.createPlainClient()
            .newCall(request)
            .enqueue(WeatherDailyCallback(failure, success))
    }


    /**
     * Turns the raw daily-forecast response into one LocationWeather for success, or a Throwable
     * for failure; each path ends in exactly one call unless success itself throws.
     */
    class WeatherDailyCallback(
        private val failure: Consumer<Throwable>,
        private val success: Consumer<LocationWeather>,
    ) : Callback {

        /**
         * Network-level failures such as no connection or a timeout are passed on unchanged.
         */
        override fun onFailure(call: Call, e: IOException) {
            failure.accept(e)
        }

        /**
         * Every error after the response arrives ends in failure: a missing body, unparsable JSON,
         * null data or an empty list all throw inside the try.
         */
        override fun onResponse(call: Call, response: Response) {
            try {
                // The anonymous TypeToken subclass keeps the full generic type
                // ApiResponse<List<LocationWeather>> so Gson can build the nested list.
                val responseType = object : TypeToken<ApiResponse<List<LocationWeather>>>() {}
                val result: ApiResponse<List<LocationWeather>> = Gson().fromJson(response.body!!.string(), responseType.type)
                // Only status 200 counts as success, and then only the first LocationWeather is
                // delivered; any other status becomes ApiException with code -1.
                if (result.status == 200) {
                    success.accept(result.data!![0])
                } else {
                    failure.accept(ApiException(-1, "请求数据失败"))
                }
            } catch (e: Exception) {
                // An exception thrown by success.accept is also caught here, so failure can be
                // called after success has already been called.
                e.printStackTrace()
                failure.accept(e)
            }
        }
    }


    /**
     * @param province 省
     * @param city 市
     * @param town 区
     * @param type 空气质量标准
     * @param failure 错误监听
     * @param success 成功监听
     */
    fun queryHourlyWeather(
        province: String?,
        city: String?,
        town: String?,
        type: Int,
        failure: Consumer<Throwable>,
        success: Consumer<LocationWeather>,
    ) {
        // 请求参数
        val params = JSONObject()
        // Body layout matches queryDailyWeather except for the time range and field names.
        params.putOpt("province", province)
        params.putOpt("city", city)
        params.putOpt("town", town)
        // The range covers the last 24 hours: 86400000 ms is one day, and formatting to the hour
        // then adding ":00" rounds both ends down to the hour, so 14:37 gives yesterday 14:00 to
        // today 14:00.
        val now = System.currentTimeMillis()
        // 最近 24 小时
        val start = DateUtils.formatDate(now - 86400000L, "yyyy-MM-dd HH") + ":00"
        val end = DateUtils.formatDate(now, "yyyy-MM-dd HH") + ":00"
        params.putOpt("start", start)
        params.putOpt("end", end)

        val field = JSONObject()
        // Point values temperature, humidity and pm25, where the daily query asks for range
        // values.
        field.putOpt("weather", toJsonArray("temperature", "humidity"))
        field.putOpt("air", toJsonArray("pm25"))
        params.putOpt("field", field)

        val citys = JSONArray()
        citys.put(params)

        val paramTop = JSONObject()
        paramTop.putOpt("citys", citys)
        paramTop.putOpt("standard", type)

        // The same serialize-once rule holds as in the daily query: params and sig must come from
        // the same string.
        val encodeParam = paramTop.toString()
        val request = Request.Builder()
            .url("${forecastHost}app/v1.0/forecast/hourly?params=${URLEncoder.encode(encodeParam)}&sig=${Md5Util.md5(encodeParam + signSalt)}")
            .build()
        // The callback runs on an OkHttp thread, so callers must switch threads before touching
        // UI.
        ApiClient.createPlainClient()
            .newCall(request)
            .enqueue(WeatherHourlyCallback(failure, success))
    }


    /**
     * Parses and reports the same way as WeatherDailyCallback; the two hold no shared state.
     */
    class WeatherHourlyCallback(
        private val failure: Consumer<Throwable>,
        private val success: Consumer<LocationWeather>,
    ) : Callback {

        override fun onFailure(call: Call, e: IOException) {
            failure.accept(e)
        }

        /**
         * Failure is reached on status other than 200, empty or null data, or any parse or body
         * error.
         */
        override fun onResponse(call: Call, response: Response) {
            try {
                val responseType = object : TypeToken<ApiResponse<List<LocationWeather>>>() {}
                val result: ApiResponse<List<LocationWeather>> = Gson().fromJson(response.body!!.string(), responseType.type)
                if (result.status == 200) {
                    success.accept(result.data!![0])
                } else {
                    failure.accept(ApiException(-1, "请求数据失败"))
                }
            } catch (e: Exception) {
                e.printStackTrace()
                failure.accept(e)
            }
        }
    }

    /**
     * Takes no parameters, so the service call has to identify the account without a body from
     * here; the same holds for the two calls below.
     */
    fun accountDestroy(): Observable<Any> {
        return ApiClient.getOtherService().accountDestroy().applyApiTransform()
    }

    fun accountDestroyCancel(): Observable<Any> {
        return ApiClient.getOtherService().accountDestroyCancel().applyApiTransform()
    }

    fun accountDestroyRecode(): Observable<Any> {
        return ApiClient.getOtherService().accountDestroyRecode().applyApiTransform()
    }

    /**
     * Sends vipType under type and level under vipType, and posts to addShareScore.
     */
    fun getVipStatus(
        uid: Long,
        id: Long,
        vipType: Int,
        level: Int,
    ): Observable<VipStatus> {
        // All four values are primitives, so every key is present.
        val params = JSONObject()
        params.putOpt("uid", uid)
        params.putOpt("type", vipType)
        params.putOpt("vipType", level)
        params.putOpt("id", id)
        return ApiClient.getOtherService().addShareScore(params.toString()).applyApiTransform()
    }

    /**通知设备升级
     * @param awId 设备Id
     */
    fun notifyUpgrade(awId: Long, version: String, type: Int): Observable<Any> {
        // The endpoint path is passed as the second argument to submitForm, so the service method
        // is shared across paths.
        val params = JSONObject()
        params.putOpt("awId", awId)
        params.putOpt("version", version)
        params.putOpt("type", type)
        return ApiClient.getOtherService().submitForm(params.toString(), "app/notify/awUpgrade")
            .applyApiTransform()
    }

    /**
     * @param device 设备
     * @param waterType 纯水类型
     */
    fun updateDeviceInfo(device: Device, waterType: Int?): Observable<Any> {
        // Uses awId as the id key, where updateDevice uses id.
        val params = JSONObject()
        params.putOpt("awId", device.id)
        params.putOpt("awName", device.name)
        params.putOpt("area", device.area)
        // Location keys go out when province or city is non-empty, a looser test than in
        // updateDevice; null town or street is still skipped by putOpt, while latitude, longitude
        // and altitude go out even when they are zero.
        if (!device.province.isNullOrEmpty() || !device.city.isNullOrEmpty()) {
            params.putOpt("province", device.province)
            params.putOpt("city", device.city)
            params.putOpt("town", device.town)
            params.putOpt("street", device.street)
            params.putOpt("latitude", device.latitude)
            params.putOpt("longitude", device.longitude)
            params.putOpt("altitude", device.altitude)
        }
        // waterType is added only when not null; put is safe here because the value has already
        // been checked.
        waterType?.also {
            params.put("waterType", it)
        }
        return ApiClient.getOtherService().bindAirWater(params.toString()).applyApiTransform()
    }

    /**
     * Asks for one device by wrapping awId in a one-element awIds array.
     */
    fun getDevicesByIds(ver: String, awId: Long): Observable<Device> {
        val params = JSONObject()
        val awIds = JSONArray()
        awIds.put(awId)
        params.putOpt("awIds", awIds)
        params.putOpt("version", ver)
        // FirstDeviceMapper keeps only element 0, and an empty list becomes an error with code -1,
        // so subscribers get exactly one Device or an error.
        return ApiClient.getOtherService().getAirWaterInfo(params.toString())
            .compose(ApiTransformer.apiResultTransformer())
            .flatMap(FirstDeviceMapper)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Flag 1 selects the aqi field, so this forecast asks for air quality, while getAqiForecast
     * asks for skycon and temperature.
     */
    fun getWeatherForecast(
        province: String?,
        city: String?,
        town: String?,
        type: Int,
    ): Observable<Forecast> {
        return requestForecast(province, city, town, type, 1)
    }

    /**
     * Same body shape as getWeatherRealTime but with pollutant fields only.
     */
    fun getAirRealTime(
        province: String?,
        city: String?,
        town: String?,
        type: Int,
    ): Observable<WeatherRealTime> {
        val params = JSONObject()
        params.putOpt("province", province)
        params.putOpt("city", city)
        params.putOpt("town", town)
        params.putOpt("type", type)
        params.putOpt(
            "field",
            toJsonArray(
                "aqi",
                "pm25",
                "pm10",
                "so2",
                "no2",
                "o3",
                "co",
            ),
        )
        return ApiClient.getOtherService().getAqiRealtime(params.toString()).applyApiTransform()
    }

    /**
     * 获取设备相关报告
     * @param awId 设备ID
     */
    fun getAwReport(awId: Long): Observable<AwReport> {
        // Asks only for the bleSignal and gooseOnline fields.
        val params = JSONObject()
        params.putOpt("awId", awId)
        params.putOpt("field", toJsonArray("bleSignal", "gooseOnline"))
        // The first report in the list is emitted; an empty list ends in ResultException with code
        // -1.
        return ApiClient.getOtherService().getAirWaterReport(params.toString())
            .compose(ApiTransformer.apiResultTransformer())
            .flatMap(FirstAwReportMapper)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * 获取设备相关报告
     * @param awId 设备ID
     */
    fun getAwFullReport(awId: Long): Observable<AwReport> {
        // Asks for the full set of state, timer, filter and electrolysis fields in one call.
        val params = JSONObject()
        params.putOpt("awId", awId)
        params.putOpt(
            "field", toJsonArray(
                "version",
                "power",
                "mode",
                "cadr",
                "lock",
                "h0",
                "h",
                "t",
                "t0",
                "water",
                "bleSignal",
                "wifiSignal",
                "wetFilm",
                "gooseOnline",
                "hThreshold",
                "powerHeat",
                "pirLock",
                "strongModeThreshold",
                "autoShakeEnable",
                "fanTimer",
                "fanStart",
                "fanStop",
                "fanRepeat",
                "silentTimer",
                "silentStart",
                "silentStop",
                "silentRepeat",
                "clearTimer",
                "clearStart",
                "clearStop",
                "clearRepeat",
                "delayOffTimer",
                "waterflood",
                "WUD",
                "isNeedClean",
                "cleanNotify",
                "anion",
                "electrolysisStatus",
                "electrolysis",
                "electrolysisLevel",
                "nightLight",
            )
        )
        // Same first-element chain as getAwReport, using FirstFullAwReportMapper.
        return ApiClient.getOtherService().getAirWaterReport(params.toString())
            .compose(ApiTransformer.apiResultTransformer())
            .flatMap(FirstFullAwReportMapper)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * 获取设备相关报告
     * @param type 类型，-1 时不限时间范围，1 时只查一天
     * @param fields 报告字段集合
     * @param days 天数
     */
    fun getAwReports(
        awId: Long,
        type: Int,
        fields: List<String>,
        days: Int,
    ): Observable<List<AwReport>> {
        // Returns the whole list through applyApiTransform, unlike the single-report calls.
        val params = JSONObject()
        params.putOpt("awId", awId)
        // time and gooseOnline always come first and the caller's fields are added after them;
        // duplicates are not removed, so passing "time" sends it twice.
        val awIds = toJsonArray(
            "time",
            "gooseOnline",
        )
        fields.forEach { field ->
            awIds.put(field)
        }

        // type picks the range: -1 sends only fields with no type or dates, 1 covers the last day,
        // and any other value covers the last days days.
        when (type) {
            -1 -> {
                params.putOpt("field", awIds)
            }
            // Fixed to one day no matter what days holds.
            1 -> {
                var start = DateUtils.formatDefault(System.currentTimeMillis() - 1 * 86400000L)
                var end = DateUtils.formatDefault(System.currentTimeMillis())
                params.putOpt("type", type)
                params.putOpt("start", start)
                params.putOpt("end", end)
                Log.e("AAAAAAAAA", "getAwReports:  " + start + "===" + end + "==" + 1)
                params.putOpt("field", awIds)
            }
            else -> {

                // days × 86400000L is computed as a Long; for days 7 the start is 604800000 ms
                // before now, and days 0 makes start equal end.
                var start = DateUtils.formatDefault(System.currentTimeMillis() - days * 86400000L)
                var end = DateUtils.formatDefault(System.currentTimeMillis())
                params.putOpt("type", type)
                params.putOpt("start", start)
                params.putOpt("end", end)

                Log.e("AAAAAAAAA", "getAwReports:  " + start + "===" + end + "==" + days)
                params.putOpt("field", awIds)
            }
        }
        // Both ranged branches also send type itself, so the server gets 1 or the caller's value
        // along with start and end.
        return ApiClient.getOtherService().getAirWaterReport(params.toString()).applyApiTransform()
    }

    /**查询固件版本
     * @param awId 设备Id
     * @param version 固件版本
     * @param type 版本类型
     */
    fun getAwVersion(awId: Long, version: String, type: Int): Observable<UpgradeStatus> {
        // version is sent as given, with no format check here.
        val params = JSONObject()
        params.putOpt("awId", awId)
        params.putOpt("version", version)
        params.putOpt("type", type)
        // The endpoint path is the second argument, as in notifyUpgrade.
        return ApiClient.getOtherService().fetchUpgradeStatus(params.toString(), "app/GET/awVersion")
            .applyApiTransform()
    }

    /**
     * 获取湿膜相关报告
     * @param awId 设备ID
     */
    fun getWetFilmReport(awId: Long): Observable<AwReport> {
        // Asks for the wetFilm field only and keeps the first report.
        val params = JSONObject()
        params.putOpt("awId", awId)
        params.putOpt("field", toJsonArray("wetFilm"))
        return ApiClient.getOtherService().getAirWaterReport(params.toString())
            .compose(ApiTransformer.apiResultTransformer())
            .flatMap(FirstWetFilmReportMapper)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * 获取最新的冲洗记录
     * @param awId 设备ID
     */
    fun getLatestCleanRecord(awId: Long): Observable<AwCleanRecord> {
        // The body holds only awId; selecting the latest record happens on the server side.
        val params = JSONObject()
        params.putOpt("awId", awId)

        return ApiClient.getOtherService().getDeepClean(params.toString()).applyApiTransform()
    }

    /**获取设备绑定状态
     * @param type 设备类型
     * @param id sn码
     * @param master 为 -1 时不传
     */
    fun bindDevice(type: Int, id: Long, master: Int): Observable<List<BindDevice>> {
        // master -1 leaves the key out; any other value, including 0, is sent.
        val params = JSONObject()
        params.putOpt("type", type)
        params.putOpt("id", id)
        if (-1 != master) {
            params.putOpt("master", master)
        }
        return ApiClient.getOtherService().getDeviceBind(params.toString()).applyApiTransform()
    }


    /**获取设备信息
     * @param type 设备类型
     * @param devId sn码
     */
    fun getDeviceInfo(type: Int, devId: Long): Observable<ProductFlags> {
        // Sends the id under devId, while bindDevice uses id for the same kind of value.
        val params = JSONObject()
        params.putOpt("type", type)
        params.putOpt("devId", devId)
        return ApiClient.getOtherService().getDeviceOnline(params.toString()).applyApiTransform()
    }

    /**获取冲洗状态
     * @param awId 设备Id
     */
    fun getCleanStatus(awId: Long): Observable<AwCleanRecord> {
        // Goes to getDrainWater and is parsed as AwCleanRecord, the same type as the clean-record
        // calls.
        val params = JSONObject()
        params.putOpt("awId", awId)
        return ApiClient.getOtherService().getDrainWater(params.toString()).applyApiTransform()
    }

    /**获取天气实时数据
     * @param eagleId 设备id
     * @param province 省
     * @param city 市
     * @param town 镇
     * @param type 标准
     */
    fun getEagleRealTime(
        eagleId: Long,
        province: String?,
        city: String?,
        town: String?,
        type: Int,
    ): Observable<WeatherRealTime> {
        // Adds eagleId to the usual location keys and asks for aqi only.
        val params = JSONObject()
        params.putOpt("province", province)
        params.putOpt("city", city)
        params.putOpt("town", town)
        params.putOpt("type", type)
        params.putOpt("eagleId", eagleId)
        params.putOpt(
            "field", toJsonArray(
                "aqi"
            )
        )
        return ApiClient.getOtherService().getAqiRealtime(params.toString()).applyApiTransform()
    }

    /**获取猎鹰产品信息
     * @param ver 版本
     * @param eagleId 设备ID
     */
    fun getEagleDevices(ver: String, eagleId: Long): Observable<Device> {
        // One eagleId is wrapped in a one-element eagleIds array.
        val params = JSONObject()
        val ids = JSONArray()
        ids.put(eagleId)
        params.putOpt("eagleIds", ids)
        params.putOpt("version", ver)
        // FirstDeviceByIdMapper behaves like FirstDeviceMapper: it emits the first Device or
        // raises an error for an empty list.
        return ApiClient.getOtherService().getEagleInfo(params.toString())
            .compose(ApiTransformer.apiResultTransformer())
            .flatMap(FirstDeviceByIdMapper)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * 获取猎鹰订阅数据
     * @param eagleId 产品id
     * @param type 字段
     */
    fun getEagleStatusReport(eagleId: Long, type: Int): Observable<EagleStatusReport> {
        // The field list depends on type and is chosen inside the putOpt call.
        val params = JSONObject()
        params.putOpt("eagleId", eagleId)
        params.putOpt(
            "field", when (type) {
                // type 2 asks for timer schedules and thresholds.
                2 -> {
                    toJsonArray(
                        "fanTimer",
                        "fanStart",
                        "fanStop",
                        "fanRepeat",
                        "heatTimer",
                        "heatStart",
                        "heatStop",
                        "heatRepeat",
                        "silentTimer",
                        "silentStart",
                        "silentStop",
                        "silentRepeat",
                        "pm25Threshold",
                        "co2Threshold",
                        "cadrThreshold",
                    )
                }
                // type 1 asks for filter ids, percentages and times only.
                1 -> {
                    toJsonArray(
                        "g4Id",
                        "g4Percent",
                        "g4Time",
                        "hepaId",
                        "hepaPercent",
                        "hepaTime",
                        "carbonId",
                        "carbonPercent",
                        "carbonTime",
                    )
                }
                else -> {
                    // Any other type asks for the combined status, filter and timer fields; the
                    // threshold keys from type 2 are left out.
                    toJsonArray(
                        "time", "power", "heatStatus", "mode", "cadr", "diffPressure1",
                        "diffPressure2",
                        "h0",
                        "t0",
                        "t1",
                        "t2",
                        "status",
                        "denoise",
                        "g4Id",
                        "g4Percent",
                        "g4Time",
                        "hepaId",
                        "hepaPercent",
                        "hepaTime",
                        "carbonId",
                        "carbonPercent",
                        "carbonTime",
                        "fanTimer",
                        "fanStart",
                        "fanStop",
                        "fanRepeat",
                        "heatTimer",
                        "heatStart",
                        "heatStop",
                        "heatRepeat",
                        "silentTimer",
                        "silentStart",
                        "silentStop",
                        "silentRepeat",
                    )
                }
            }
        )
        // The first EagleStatusReport is emitted, or an error with code -1 for an empty list.
        return ApiClient.getOtherService().getEagleReport(params.toString())
            .compose(ApiTransformer.apiResultTransformer())
            .flatMap(FirstEagleStatusReportMapper)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * @param uid uid
     * @param type 设备类型
     */
    fun getScoreList(uid: Long, type: Int): Observable<List<ScoreSerialItem>> {
        // The whole list is returned, with no first-element mapping.
        val params = JSONObject()
        params.putOpt("uid", uid)
        params.putOpt("type", type)
        return ApiClient.getOtherService().getScoreSerial(params.toString()).applyApiTransform()
    }

    /**
     * @param type 设备类型
     * @param deviceId 产品id
     * @param modelId 型号id
     * @param targetId id
     */
    fun getShareModels(
        type: Int,
        deviceId: Long,
        modelId: Int,
        targetId: Int,
    ): Observable<List<ShareModel>> {
        // modelId and a one-element id array holding targetId are sent for every type; only the
        // device key and path change below.
        val params = JSONObject()
        params.putOpt("modelId", modelId)
        val ids = JSONArray()
        ids.put(targetId)
        params.putOpt("id", ids)
        return when (type) {
            // Types 2 and 20 send awId to app/GET/awShareTemp.
            2, 20 -> {
                params.putOpt("awId", deviceId)
                ApiClient.getOtherService().getShareTemps(params.toString(), "app/GET/awShareTemp")
                    .applyApiTransform()
            }
            // Type 3 sends fanId to app/GET/fanShareTemp.
            3 -> {
                params.putOpt("fanId", deviceId)
                ApiClient.getOtherService().getShareTemps(params.toString(), "app/GET/fanShareTemp")
                    .applyApiTransform()
            }
            else -> {
                // Every other type sends eagleId and uses the service's one-argument overload, so
                // the path is whatever that overload uses.
                params.putOpt("eagleId", deviceId)
                ApiClient.getOtherService().getShareTemps(params.toString()).applyApiTransform()
            }
        }
    }

    /**
     * 获取电解水相关报告
     * @param awId 设备ID
     */
    fun getElectrolysisReport(awId: Long): Observable<AwReport> {
        // Asks for the three electrolysis fields, which are also part of getAwFullReport.
        val params = JSONObject()
        params.putOpt("awId", awId)
        params.putOpt(
            "field", toJsonArray(
                "electrolysisStatus",
                "electrolysis",
                "electrolysisLevel",
            )
        )
        // The first report is emitted through FirstElectrolysisReportMapper.
        return ApiClient.getOtherService().getAirWaterReport(params.toString())
            .compose(ApiTransformer.apiResultTransformer())
            .flatMap(FirstElectrolysisReportMapper)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Stateless singleton for flatMap: an empty list becomes Observable.error with
     * ResultException(-1), and otherwise only t[0] is emitted and the rest are dropped. The six
     * mappers below use the same logic for their own types.
     */
    private object FirstDeviceMapper : Function<List<Device>, ObservableSource<out Device>> {
        override fun apply(t: List<Device>): ObservableSource<out Device> {
            return if (t.isEmpty()) {
                Observable.error<Device>(ApiException.ResultException(-1, "列表为空"))
            } else Observable.just<Device>(t[0])
        }
    }

    /**
     * Used by getAwReport.
     */
    private object FirstAwReportMapper : Function<List<AwReport>, ObservableSource<out AwReport>> {
        override fun apply(t: List<AwReport>): ObservableSource<out AwReport> {
            return if (t.isEmpty()) {
                Observable.error<AwReport>(ApiException.ResultException(-1, "列表为空"))
            } else Observable.just<AwReport>(t[0])
        }
    }

    /**
     * Used by getAwFullReport.
     */
    private object FirstFullAwReportMapper : Function<List<AwReport>, ObservableSource<out AwReport>> {
        override fun apply(t: List<AwReport>): ObservableSource<out AwReport> {
            return if (t.isEmpty()) {
                Observable.error<AwReport>(ApiException.ResultException(-1, "列表为空"))
            } else Observable.just<AwReport>(t[0])
        }
    }

    /**
     * Used by getWetFilmReport.
     */
    private object FirstWetFilmReportMapper : Function<List<AwReport>, ObservableSource<out AwReport>> {
        override fun apply(t: List<AwReport>): ObservableSource<out AwReport> {
            return if (t.isEmpty()) {
                Observable.error<AwReport>(ApiException.ResultException(-1, "列表为空"))
            } else Observable.just<AwReport>(t[0])
        }
    }

    /**
     * Used by getEagleDevices.
     */
    private object FirstDeviceByIdMapper : Function<List<Device>, ObservableSource<out Device>> {
        override fun apply(t: List<Device>): ObservableSource<out Device> {
            return if (t.isEmpty()) {
                Observable.error<Device>(ApiException.ResultException(-1, "列表为空"))
            } else Observable.just<Device>(t[0])
        }
    }

    /**
     * Used by getEagleStatusReport.
     */
    private object FirstEagleStatusReportMapper : Function<List<EagleStatusReport>, ObservableSource<out EagleStatusReport>> {
        override fun apply(t: List<EagleStatusReport>): ObservableSource<out EagleStatusReport> {
            return if (t.isEmpty()) {
                Observable.error<EagleStatusReport>(ApiException.ResultException(-1, "列表为空"))
            } else Observable.just<EagleStatusReport>(t[0])
        }
    }

    /**
     * Used by getElectrolysisReport.
     */
    private object FirstElectrolysisReportMapper : Function<List<AwReport>, ObservableSource<out AwReport>> {
        override fun apply(t: List<AwReport>): ObservableSource<out AwReport> {
            return if (t.isEmpty()) {
                Observable.error<AwReport>(ApiException.ResultException(-1, "列表为空"))
            } else Observable.just<AwReport>(t[0])
        }
    }
}
