/*
 * Declares the Retrofit endpoints of a backend that exposes one form-encoded POST URL, "request",
 * and chooses the operation from a "path" form field. Most methods send their arguments as a
 * single "params" string beside "path". Four device-list reads also send "need_cache", and the
 * three account-cancellation calls send "path" alone. Replies are decoded into ApiResponse
 * wrapping the model in each return type and arrive as RxJava Observables. Since routing lives in
 * a field value, two methods can share a route yet decode different types, and overriding "path"
 * changes which operation runs.
 */
package app.api2

import com.alroza.xinfeng.common.http.ApiResponse
import com.alroza.xinfeng.model.AwCleanRecord
import com.alroza.xinfeng.model.AwReport
import com.alroza.xinfeng.model.BindDevice
import com.alroza.xinfeng.model.Device
import com.alroza.xinfeng.model.EagleStatusReport
import com.alroza.xinfeng.model.FanReport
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
import com.alroza.xinfeng.model.weather.WeatherRealTime

import io.reactivex.Observable

import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/**
 * A Kotlin default value here applies only when a Kotlin caller omits that argument. The value is
 * then handed to Retrofit like any other and sent as a form field, so every route string travels
 * in the request body rather than in the URL.
 */
interface ApiService {

    /**
     * This method has no default route, so every caller must supply "path". Whatever route is
     * given, the reply is still decoded as UpgradeStatus.
     */
    @POST("request")
    @FormUrlEncoded
    fun fetchUpgradeStatus(
        @Field("params") params: String,
        @Field("path") path: String
    ): Observable<ApiResponse<UpgradeStatus>>

    /**
     * The words GET, ADD, MOD and DEL in route strings are only text inside the "path" field. The
     * HTTP method is POST for every call in this interface. This method, getDeepClean and
     * getDrainWater all decode the same AwCleanRecord shape from different routes.
     */
    @POST("request")
    @FormUrlEncoded
    fun getWashWaterLog(
        @Field("params") params: String,
        @Field("path") path: String = "app/GET/washCleanLog"
    ): Observable<ApiResponse<AwCleanRecord>>

    /**
     * "need_cache" defaults to the string "1" here and on getEagleInfo, getFanInfo and
     * getUserDevices, and on no other method. The parameter is a non-null String, so the field is
     * sent on every call, with the caller's value replacing "1" when one is passed.
     */
    @POST("request")
    @FormUrlEncoded
    fun getAirWaterInfo(
        @Field("params") params: String,
        @Field("path") path: String = "app/GET/awinfo",
        @Field("need_cache") needCache: String = "1"
    ): Observable<ApiResponse<List<Device>>>

    @POST("request")
    @FormUrlEncoded
    fun getEagleReport(
        @Field("params") params: String,
        @Field("path") path: String = "app/GET/eagleReport"
    ): Observable<ApiResponse<List<EagleStatusReport>>>

    @POST("request")
    @FormUrlEncoded
    fun getDeepClean(
        @Field("params") params: String,
        @Field("path") path: String = "app/GET/depthCleanLog"
    ): Observable<ApiResponse<AwCleanRecord>>

    @POST("request")
    @FormUrlEncoded
    fun bindFan(
        @Field("params") params: String,
        @Field("path") path: String = "app/ADD/fanBind"
    ): Observable<ApiResponse<Any>>

    @POST("request")
    @FormUrlEncoded
    fun modSterilization(
        @Field("params") params: String,
        @Field("path") path: String = "app/mod/sterilization"
    ): Observable<ApiResponse<Any>>

    @POST("request")
    @FormUrlEncoded
    fun readUserMessage(
        @Field("params") params: String,
        @Field("path") path: String = "app/MOD/messageBeRead"
    ): Observable<ApiResponse<Any>>

    @POST("request")
    @FormUrlEncoded
    fun getAqiForecast(
        @Field("params") params: String,
        @Field("path") path: String = "app/aqi/forecast"
    ): Observable<ApiResponse<Forecast>>

    /**
     * Like fetchUpgradeStatus, this method has no default path. It decodes the reply as Any, so it
     * can target any route whose reply the caller does not need as a typed model.
     */
    @POST("request")
    @FormUrlEncoded
    fun submitForm(
        @Field("params") params: String,
        @Field("path") path: String
    ): Observable<ApiResponse<Any>>

    @POST("request")
    @FormUrlEncoded
    fun getDeviceOnline(
        @Field("params") params: String,
        @Field("path") path: String = "app/GET/online/dev"
    ): Observable<ApiResponse<ProductFlags>>

    @POST("request")
    @FormUrlEncoded
    fun modAwSettings(
        @Field("params") params: String,
        @Field("path") path: String = "app/MOD/awSettings"
    ): Observable<ApiResponse<Any>>

    @POST("request")
    @FormUrlEncoded
    fun getScoreSerial(
        @Field("params") params: String,
        @Field("path") path: String = "app/GET/scoreSerial"
    ): Observable<ApiResponse<List<ScoreSerialItem>>>

    @POST("request")
    @FormUrlEncoded
    fun accountDestroy(
        @Field("path") path: String = "app/APPLY/cancel"
    ): Observable<ApiResponse<Any>>

    @POST("request")
    @FormUrlEncoded
    fun updateDeepClean(
        @Field("params") params: String,
        @Field("path") path: String = "app/ADD/depthCleanLog"
    ): Observable<ApiResponse<Any>>

    @POST("request")
    @FormUrlEncoded
    fun appUnbindDevice(
        @Field("params") params: String,
        @Field("path") path: String = "app/DEL/devBind"
    ): Observable<ApiResponse<Any>>

    @POST("request")
    @FormUrlEncoded
    fun getDeviceBind(
        @Field("params") params: String,
        @Field("path") path: String = "app/GET/devBind"
    ): Observable<ApiResponse<List<BindDevice>>>

    @POST("request")
    @FormUrlEncoded
    fun getUserMessage(
        @Field("params") params: String,
        @Field("path") path: String = "app/GET/message"
    ): Observable<ApiResponse<UserMessage>>

    @POST("request")
    @FormUrlEncoded
    fun recGift(
        @Field("params") params: String,
        @Field("path") path: String = "app/REC/gift"
    ): Observable<ApiResponse<Any>>

    /**
     * Decodes the same List<Device> as getAirWaterInfo and getFanInfo. The three methods differ
     * only in their default route, and all three send "need_cache".
     */
    @POST("request")
    @FormUrlEncoded
    fun getEagleInfo(
        @Field("params") params: String,
        @Field("path") path: String = "app/GET/eagleInfo",
        @Field("need_cache") needCache: String = "1"
    ): Observable<ApiResponse<List<Device>>>

    @POST("request")
    @FormUrlEncoded
    fun getVipInfo(
        @Field("params") params: String,
        @Field("path") path: String = "app/GET/levelInfo"
    ): Observable<ApiResponse<VipDetailPageInfo>>

    @POST("request")
    @FormUrlEncoded
    fun getFanInfo(
        @Field("params") params: String,
        @Field("path") path: String = "app/GET/faninfo",
        @Field("need_cache") needCache: String = "1"
    ): Observable<ApiResponse<List<Device>>>

    @POST("request")
    @FormUrlEncoded
    fun getSterilization(
        @Field("params") params: String,
        @Field("path") path: String = "app/GET/sterilization"
    ): Observable<ApiResponse<Sterilization>>

    @POST("request")
    @FormUrlEncoded
    fun modAirWaterInfo(
        @Field("params") params: String,
        @Field("path") path: String = "app/MOD/aw"
    ): Observable<ApiResponse<Any>>

    @POST("request")
    @FormUrlEncoded
    fun getDrainWater(
        @Field("params") params: String,
        @Field("path") path: String = "app/GET/drainWaterLog"
    ): Observable<ApiResponse<AwCleanRecord>>

    @POST("request")
    @FormUrlEncoded
    fun shareDevice(
        @Field("params") params: String,
        @Field("path") path: String = "app/ADD/devShare"
    ): Observable<ApiResponse<Any>>

    @POST("request")
    @FormUrlEncoded
    fun getAwSettings(
        @Field("params") params: String,
        @Field("path") path: String = "app/GET/awSettings"
    ): Observable<ApiResponse<UserSetting>>

    @POST("request")
    @FormUrlEncoded
    fun bindAirWater(
        @Field("params") params: String,
        @Field("path") path: String = "app/ADD/awBind"
    ): Observable<ApiResponse<Any>>

    /**
     * Shares the route "app/ADD/score" with addShareScore, but this method decodes the reply as
     * LevelInfo. The two requests can differ only in the params string, so the caller picks the
     * method by the reply shape it expects.
     */
    @POST("request")
    @FormUrlEncoded
    fun addScore(
        @Field("params") params: String,
        @Field("path") path: String = "app/ADD/score"
    ): Observable<ApiResponse<LevelInfo>>

    /**
     * Sends the same route as addScore but decodes the reply as VipStatus. A mismatch between the
     * server's reply and the chosen method shows up as a decoding failure, not as a different
     * request.
     */
    @POST("request")
    @FormUrlEncoded
    fun addShareScore(
        @Field("params") params: String,
        @Field("path") path: String = "app/ADD/score"
    ): Observable<ApiResponse<VipStatus>>

    @POST("request")
    @FormUrlEncoded
    fun getAqiRealtime(
        @Field("params") params: String,
        @Field("path") path: String = "app/aqi/realtime"
    ): Observable<ApiResponse<WeatherRealTime>>

    /**
     * Decodes the same List<BindDevice> as getDeviceBind but targets a different route. Of the
     * two, only this method sends "need_cache".
     */
    @POST("request")
    @FormUrlEncoded
    fun getUserDevices(
        @Field("params") params: String,
        @Field("path") path: String = "app/GET/userBind",
        @Field("need_cache") needCache: String = "1"
    ): Observable<ApiResponse<List<BindDevice>>>

    /**
     * Like accountDestroy and accountDestroyRecode, this call sends "path" alone with no "params".
     * The request therefore carries no arguments beyond the route string.
     */
    @POST("request")
    @FormUrlEncoded
    fun accountDestroyCancel(
        @Field("path") path: String = "app/DEL/cancel"
    ): Observable<ApiResponse<Any>>

    @POST("request")
    @FormUrlEncoded
    fun getShareTemps(
        @Field("params") params: String,
        @Field("path") path: String = "app/GET/shareTemp"
    ): Observable<ApiResponse<List<ShareModel>>>

    @POST("request")
    @FormUrlEncoded
    fun modFanInfo(
        @Field("params") params: String,
        @Field("path") path: String = "app/MOD/fan"
    ): Observable<ApiResponse<Any>>

    @POST("request")
    @FormUrlEncoded
    fun getFanReport(
        @Field("params") params: String,
        @Field("path") path: String = "app/GET/fanReport"
    ): Observable<ApiResponse<List<FanReport>>>

    @POST("request")
    @FormUrlEncoded
    fun getAirWaterReport(
        @Field("params") params: String,
        @Field("path") path: String = "app/GET/awReport"
    ): Observable<ApiResponse<List<AwReport>>>

    /**
     * The reply is decoded as Any, so callers receive the payload without a typed model and must
     * interpret it themselves.
     */
    @POST("request")
    @FormUrlEncoded
    fun accountDestroyRecode(
        @Field("path") path: String = "app/GET/cancelinfo"
    ): Observable<ApiResponse<Any>>
}
