/*
 * Sends the app's account, device and report requests. Each public method packs its arguments into
 * a JSON object and turns it into a string. It passes that string, together with an operation
 * path, to the matching ApiService method obtained from ApiClient. The returned Retrofit call is
 * recorded as a weak reference in pendingCalls and then enqueued, so results reach the caller's
 * callback asynchronously and cancelAll can stop whatever is still in flight. When building the
 * JSON throws, the stack trace is printed and no request is made, so the callback is never
 * invoked.
 */
package com.briroza.core.net;

import android.text.TextUtils;

import com.alroza.xinfeng.AirMxApplication;
import com.alroza.xinfeng.common.http.ApiCallback;
import com.alroza.xinfeng.common.http.ApiResponse;
import com.alroza.xinfeng.model.Device;
import com.alroza.xinfeng.model.EagleBindResponse;
import com.alroza.xinfeng.model.EagleHasBindSnow;
import com.alroza.xinfeng.model.EagleMaxCadr;
import com.alroza.xinfeng.model.InviteInfo;
import com.alroza.xinfeng.model.JpushSetting;
import com.alroza.xinfeng.model.ResponseVerifyCode;
import com.alroza.xinfeng.model.RunModeReport;
import com.alroza.xinfeng.model.SnowReport;
import com.alroza.xinfeng.model.UserInfo;
import com.alroza.xinfeng.model.UserLoggedInfo;
import com.alroza.xinfeng.util.DateUtils;
import com.alroza.xinfeng.util.DeviceIdHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.http.Field;

/**
 * 请求api的合集
 */
public class ApiRequester {

    /**
     * Every request method appends its call here just before enqueueing it, and cancelAll walks
     * this list. The weak reference lets a call be garbage-collected once nothing else holds it;
     * after that get() returns null and the entry is skipped.
     */
    private LinkedList<WeakReference<Call>> pendingCalls = new LinkedList<>();

    /**
     * Registers a device from the fields of eagle. org.json's putOpt adds nothing when the value
     * is null, so a missing id, name or coordinate is absent from the body rather than sent as
     * JSON null.
     */
    public void addEagle(Device eagle, final ApiCallback<ApiResponse<EagleBindResponse>>
            callback) {
        JSONObject jsonObject = new JSONObject();
        try {
            // TextUtils.isEmpty is true for both null and "", so either case sends the area as
            // "0".
            String area = TextUtils.isEmpty(eagle.getArea()) ? "0" : eagle.getArea();
            jsonObject.putOpt("eagleId", eagle.getId());
            jsonObject.putOpt("eagleName", eagle.getName());
            jsonObject.putOpt("eagleFloor", eagle.getFloor());
            jsonObject.putOpt("area", area);
            jsonObject.putOpt("latitude", eagle.getLatitude());
            jsonObject.putOpt("longitude", eagle.getLongitude());
            jsonObject.putOpt("altitude", eagle.getAltitude());
            // Province and city are sent only as a pair. If either is empty, town and street are
            // dropped as well, even when they are set; for example, a city with an empty province
            // yields none of the four keys.
            if (!TextUtils.isEmpty(eagle.getCity()) &&
                    !TextUtils.isEmpty(eagle.getProvince())) {
                jsonObject.putOpt("province", eagle.getProvince());
                jsonObject.putOpt("city", eagle.getCity());
                if (!TextUtils.isEmpty(eagle.getTown())) {
                    jsonObject.putOpt("town", eagle.getTown());
                }
                if (!TextUtils.isEmpty(eagle.getStreet())) {
                    jsonObject.putOpt("street", eagle.getStreet());
                }
            }
            String body = jsonObject.toString();
            Call<ApiResponse<EagleBindResponse>> call = ApiClient.getApiService()
                    .bindEagle(body, "app/ADD/appBind");
            // The call is recorded before enqueue, so a cancelAll issued right after this method
            // returns still reaches it.
            pendingCalls.add(new WeakReference<Call>(call));
            call.enqueue(callback);
        } catch (JSONException e) {
            // putOpt throws JSONException for a NaN or infinite double, for example a coordinate
            // getter returning Double.NaN. The method then returns quietly: nothing is sent and
            // the callback never fires.
            e.printStackTrace();
        }
    }

    /**
     * 修改手机号码
     *
     * @param uid         用户id
     * @param phone       用户手机号
     * @param verifyCode 验证码
     * @param type        类型
     */
    public void modifyPhone(@Field("uid") long uid,
                            @Field("phone") String phone,
                            @Field("verifyCode") String verifyCode,
                            @Field("type") int type,
                            final ApiCallback<ApiResponse> callback) {
        // The body carries uid, phone, verifyCode and type as one JSON string; a null phone or
        // verifyCode is dropped by putOpt, so the server sees that key as missing.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.putOpt("uid", uid);
            jsonObject.putOpt("phone", phone);
            jsonObject.putOpt("verifyCode", verifyCode);
            jsonObject.putOpt("type", type);
            String body = jsonObject.toString();
            Call<ApiResponse> call = ApiClient.getApiService().modifyPhone(body, "app/Mod/telPhone");
            pendingCalls.add(new WeakReference<Call>(call));
            call.enqueue(callback);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 绑定微信
     *
     * @param uid         用户id
     * @param openid      微信openid
     * @param accessToken 微信access_token
     * @param type        类型
     */
    public void bindWeixin(@Field("uid") long uid,
                           @Field("openId") String openid,
                           @Field("accessToken") String accessToken,
                           @Field("type") int type,
                           final ApiCallback<ApiResponse> callback) {
        // This uses the same body rules as modifyPhone: a null openid or accessToken key is
        // omitted instead of being sent empty.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.putOpt("uid", uid);
            jsonObject.putOpt("openId", openid);
            jsonObject.putOpt("accessToken", accessToken);
            jsonObject.putOpt("type", type);
            String body = jsonObject.toString();
            Call<ApiResponse> call = ApiClient.getApiService().addWeixin(body, "app/Add/weixin");
            pendingCalls.add(new WeakReference<Call>(call));
            call.enqueue(callback);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 停止所有接口请求
     */
    public void cancelAll() {
        // Skips references already cleared by the collector and calls already cancelled. For a
        // cancelled enqueued call, Retrofit reports a failure to its callback, so callers get
        // onFailure rather than silence. Entries stay in the list after being cancelled.
        for (WeakReference<Call> weakCall : pendingCalls) {
            Call call = weakCall.get();
            if (call != null && !call.isCanceled()) {
                call.cancel();
            }
        }
    }

    /**
     * 获得雪人绑定信息
     */
    public void getSnowBind(@Field("eagleId") long eagleId, final ApiCallback<ApiResponse<EagleHasBindSnow>>
            callback) {
        // The body is just the device id, and the reply is parsed as EagleHasBindSnow.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.putOpt("eagleId", eagleId);
            String body = jsonObject.toString();
            Call<ApiResponse<EagleHasBindSnow>> call = ApiClient.getApiService().getSnowBind(body, "app/GET/eagle/snowBind");
            pendingCalls.add(new WeakReference<Call>(call));
            call.enqueue(callback);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void getInviteInfo(long uid, int type, final ApiCallback<ApiResponse<InviteInfo>> callback) {
        // Here the JSON is built inside the try, and the catch takes any Exception. A failure in
        // getApiService or enqueue is therefore also printed and swallowed instead of reaching the
        // caller.
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.putOpt("uid", uid);
            jsonObject.putOpt("type", type);
            Call<ApiResponse<InviteInfo>> call = ApiClient.getApiService().getInviteInfo(jsonObject.toString(),"app/GET/inviteinfo");
            pendingCalls.add(new WeakReference<Call>(call));
            call.enqueue(callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Never returns null: a null or empty device id from DeviceIdHelper becomes "", so bodies
     * built with it always contain the mCode key.
     */
    public String getMCode() {
        String mCode;
        mCode = DeviceIdHelper.getDeviceId(AirMxApplication.getInstance());
        if (TextUtils.isEmpty(mCode)) {
            mCode = "";
        }
        return mCode;
    }

    /**
     * 获取最大cadr
     *
     * @param hepaId   hepaId
     * @param carbonId carbonId
     * @param g4Id     g4Id
     */
    public void getMaxCadr(@Field("hepaId") String hepaId,
                           @Field("carbonId") String carbonId,
                           @Field("g4Id") String g4Id,
                           final ApiCallback<ApiResponse<ArrayList<EagleMaxCadr>>>
                                   callback) {
        // Only non-empty filter ids are included. For example, hepaId "H1", carbonId null and g4Id
        // "" give {"lxIds":[{"hepaId":"H1"}]}; with all three empty the body is {"lxIds":[{}]}.
        try {
            JSONObject itemJson = new JSONObject();
            if (!TextUtils.isEmpty(hepaId)) {
                itemJson.putOpt("hepaId", hepaId);
            }
            if (!TextUtils.isEmpty(carbonId)) {
                itemJson.putOpt("carbonId", carbonId);
            }

            if (!TextUtils.isEmpty(g4Id)) {
                itemJson.putOpt("g4Id", g4Id);
            }

            // The single filter object is wrapped in a one-element array under lxIds, while the
            // reply is a list of EagleMaxCadr.
            JSONArray jsonArray = new JSONArray();
            jsonArray.put(itemJson);
            JSONObject jsonObject = new JSONObject();
            jsonObject.putOpt("lxIds", jsonArray);
            String body = jsonObject.toString();
            // The third argument fills the need_cache form field with "1"; getUserInfo is the only
            // other request here that sets it.
            Call<ApiResponse<ArrayList<EagleMaxCadr>>> call = ApiClient.getApiService().getMaxCadr(body, "app/GET/maxCadr", "1");
            pendingCalls.add(new WeakReference<Call>(call));
            call.enqueue(callback);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取push设置
     */
    public void getPushSettings(final ApiCallback<ApiResponse<JpushSetting>> callback) {
        try {
            // No params field exists for this endpoint, so the request is identified by its path
            // alone.
            Call<ApiResponse<JpushSetting>> call = ApiClient.getApiService().getPushSettings("app/GET/pushSettings");
            pendingCalls.add(new WeakReference<Call>(call));
            call.enqueue(callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void getModeReport(long eagleId, int mode,
                              int cadr, int current,
                              final ApiCallback<ApiResponse<RunModeReport>> callback) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.putOpt("eagleId", eagleId);
            jsonObject.putOpt("mode", mode);
            jsonObject.putOpt("cadr", cadr);
            // The current argument travels under the key "type", not "current".
            jsonObject.putOpt("type", current);
            String body = jsonObject.toString();
            Call<ApiResponse<RunModeReport>> call = ApiClient.getApiService().getModeReport(body, "app/GET/modeReport");
            pendingCalls.add(new WeakReference<Call>(call));
            call.enqueue(callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * @param eagleId  设备id
     * @param fields   要查询的字段，为空时查询默认字段
     * @param timeKey 1 最近1天，其他 最近30天
     */
    public void getSnowReport(@Field("eagleId") long eagleId,
                              String[] fields,
                              @Field("type") int timeKey,
                              final ApiCallback<ApiResponse<ArrayList<SnowReport>>>
                                      callback) {
        // The body takes one of two shapes. With fields null, field is a fixed default list of ten
        // names starting with "time", and no start, end or type keys are sent. Otherwise, field is
        // "time" followed by the caller's names in order, plus a start/end window and type.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.putOpt("eagleId", eagleId);
            JSONArray fieldArray = new JSONArray();
            if (fields == null) {
                fieldArray.put("time").put("pm10").put("pm100").put("pm25").put("opm25").put("co2").put("t").put("ot")
                        .put("h")
                        .put("oh");
            } else {
                int day;
                // Only timeKey 1 selects a one-day window; every other value, 0 and 7 included,
                // selects 30 days.
                if (timeKey != 1) {
                    day = 30;
                } else {
                    day = 1;
                }
                // The 1000L makes the product a long. For 30 days it is 2,592,000,000 ms, which
                // would overflow an int (maximum 2,147,483,647); for one day it is 86,400,000 ms.
                // Both ends are formatted from separate currentTimeMillis reads.
                String start = DateUtils.formatDefault(System.currentTimeMillis() - 24 * 60 * 60 * 1000L * day);
                String end = DateUtils.formatDefault(System.currentTimeMillis());
                jsonObject.putOpt("start", start);
                jsonObject.putOpt("end", end);
                // "time" is always first. If the caller's array also contains "time", it appears
                // twice, and an empty array yields ["time"] alone.
                fieldArray.put("time");
                for (String field : fields) {
                    fieldArray.put(field);
                }
                jsonObject.putOpt("type", timeKey);
            }
            jsonObject.putOpt("field", fieldArray);
            String body = jsonObject.toString();
            Call<ApiResponse<ArrayList<SnowReport>>> call = ApiClient.getApiService().getSnowReport(body, "app/GET/snowReport");
            pendingCalls.add(new WeakReference<Call>(call));
            call.enqueue(callback);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void getUserInfo(@Field("uid") long uid,
                            final ApiCallback<ApiResponse<UserInfo>> callback) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.putOpt("uid", uid);
            // The platform is fixed at 2 and the version string is constant, so every user-info
            // body carries both alongside uid.
            jsonObject.putOpt("version", "3.1.3");
            jsonObject.putOpt("platform", 2);
            String body = jsonObject.toString();
            Call<ApiResponse<UserInfo>> call = ApiClient.getApiService().getUserInfo(body,"app/GET/userInfo",
                    "1");
            pendingCalls.add(new WeakReference<Call>(call));
            call.enqueue(callback);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取验证码
     *
     * @param phone 手机号
     * @param type  类型
     */
    public void getVerifyCode(@Field("phone") String phone,
                              @Field("type") int type,
                              final ApiCallback<ApiResponse<ResponseVerifyCode>> callback) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.putOpt("phone", phone);
            jsonObject.putOpt("type", type);
            String body = jsonObject.toString();
            // This path is one of the three that RequestParams.buildParams sends without a sig
            // field.
            Call<ApiResponse<ResponseVerifyCode>> call = ApiClient.getApiService().getVerifyCode(body,"app/GET/verifyCode");
            pendingCalls.add(new WeakReference<Call>(call));
            call.enqueue(callback);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * 手机号登录
     */
    public void loginByPhone(@Field("phone") String phone,
                             @Field("type") int type, @Field("verifyCode") String verifyCode,
                             final ApiCallback<ApiResponse<UserLoggedInfo>>
                                     callback) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.putOpt("phone", phone);
            jsonObject.putOpt("type", type);
            jsonObject.putOpt("verifyCode", verifyCode);
            // This inlines the same null-to-empty rule as getMCode. put and putOpt behave alike
            // for the version, since its value is a non-null literal.
            String mcode = DeviceIdHelper.getDeviceId(AirMxApplication.getInstance());
            if (TextUtils.isEmpty(mcode)) {
                mcode = "";
            }
            jsonObject.putOpt("mCode", mcode);
            jsonObject.put("version", "3.1.3");
            String body = jsonObject.toString();
            // The split literal concatenates to one path, which RequestParams.buildParams also
            // exempts from signing.
            Call<ApiResponse<UserLoggedInfo>> call = ApiClient.getApiService().loginByPhone(body, "app/LOGIN" +
                    "/phone");
            pendingCalls.add(new WeakReference<Call>(call));
            call.enqueue(callback);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 微信登录
     *
     * @param openId       微信openid
     * @param accessToken 微信access_token
     */
    public void loginByWeixin(@Field("openId") String openId,
                              @Field("accessToken") String accessToken,
                              final ApiCallback<ApiResponse<UserLoggedInfo>> callback) {
        JSONObject jsonObject = new JSONObject();
        try {

            // getMCode guarantees a non-null string, so mCode is always present in the body.
            jsonObject.putOpt("mCode", getMCode());
            jsonObject.putOpt("openId", openId);
            jsonObject.putOpt("accessToken", accessToken);
            jsonObject.put("version", "3.1.3");
            String body = jsonObject.toString();
            Call<ApiResponse<UserLoggedInfo>> call = ApiClient.getApiService().loginByWeixin(body, "app/LOGIN/weixin");
            pendingCalls.add(new WeakReference<Call>(call));
            call.enqueue(callback);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 修改通知
     */
    public void modifyPushSettings(String key, String value,
                                   final ApiCallback<ApiResponse> callback) {
        JSONObject jsonObject = new JSONObject();
        try {
            // The caller chooses the single key. If either key or value is null, putOpt adds
            // nothing and the body is "{}".
            jsonObject.putOpt(key, value);
            String body = jsonObject.toString();
            Call<ApiResponse> call = ApiClient.getApiService().modifyPushSettings(body, "app/MOD/pushSettings");
            pendingCalls.add(new WeakReference<Call>(call));
            call.enqueue(callback);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 绑定雪人
     */
    public void addSnowBind(@Field("eagleId") long eagleId,
                            @Field("code") String code,
                            final ApiCallback<ApiResponse> callback) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.putOpt("eagleId", eagleId);
            jsonObject.putOpt("code", code);
            String body = jsonObject.toString();
            Call<ApiResponse> call = ApiClient.getApiService().addSnowBind(body, "app/ADD/snowBind");
            pendingCalls.add(new WeakReference<Call>(call));
            call.enqueue(callback);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 删除账号绑定
     *
     * @param uid 用户id
     */
    public void deleteAccBind(@Field("uid") long uid,
                              final ApiCallback<ApiResponse> callback) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.putOpt("uid", uid);
            // The type is always sent as 1, whatever the caller's state.
            jsonObject.putOpt("type", 1);
            String body = jsonObject.toString();
            Call<ApiResponse> call = ApiClient.getApiService().deleteAccBind(body, "app/Del/accBind");
            pendingCalls.add(new WeakReference<Call>(call));
            call.enqueue(callback);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 修改设备信息
     */
    public void modifyEagle(Device eagle,
                            boolean isModifyLatLon,
                            final ApiCallback<ApiResponse> callback) {
        JSONObject jsonObject = new JSONObject();
        try {
            String area = "0";
            if (!TextUtils.isEmpty(eagle.getArea())) {
                area = eagle.getArea();
            }
            jsonObject.putOpt("eagleId", eagle.getId());
            jsonObject.putOpt("eagleName", eagle.getName());
            // Coordinates are sent only when isModifyLatLon is true and both values are strictly
            // positive; otherwise both keys are omitted. For example, latitude 39.9 with longitude
            // 116.4 sends both, while a latitude of -33.8 or 0 sends neither.
            if (isModifyLatLon && eagle.getLongitude() > 0 && eagle.getLatitude() > 0) {
                jsonObject.putOpt("latitude", eagle.getLatitude());
                jsonObject.putOpt("longitude", eagle.getLongitude());
            }
            jsonObject.putOpt("area", area);
            // The floor goes under "floor" here, whereas addEagle sends the same getter under
            // "eagleFloor".
            jsonObject.putOpt("floor", eagle.getFloor());

            // This keeps the same pairing rule as addEagle: town and street are considered only
            // when both province and city are non-empty.
            if (!TextUtils.isEmpty(eagle.getCity()) &&
                    !TextUtils.isEmpty(eagle.getProvince())) {
                jsonObject.putOpt("province", eagle.getProvince());
                jsonObject.putOpt("city", eagle.getCity());
                if (!TextUtils.isEmpty(eagle.getTown())) {
                    jsonObject.putOpt("town", eagle.getTown());
                }
                if (!TextUtils.isEmpty(eagle.getStreet())) {
                    jsonObject.putOpt("street", eagle.getStreet());
                }
            }
            String body = jsonObject.toString();
            Call<ApiResponse> call = ApiClient.getApiService().modifyEagle(body, "app/MOD/eagle");
            pendingCalls.add(new WeakReference<Call>(call));
            call.enqueue(callback);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 修改用户信息
     *
     * @param nickName 用户昵称
     * @param standard 标准
     */
    public void modifyUserInfo(@Field("nickName") String nickName,
                               @Field("standard") int standard,
                               final ApiCallback<ApiResponse> callback) {
        JSONObject jsonObject = new JSONObject();
        try {
            // The body holds no uid, only the nickname and standard; a null nickName is dropped by
            // putOpt.
            jsonObject.putOpt("nickName", nickName);
            jsonObject.putOpt("standard", standard);
            String body = jsonObject.toString();
            Call<ApiResponse> call = ApiClient.getApiService().modifyUserInfo(body, "app/MOD/userinfo");
            pendingCalls.add(new WeakReference<Call>(call));
            call.enqueue(callback);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
