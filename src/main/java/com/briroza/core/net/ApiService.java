/*
 * Declares the Retrofit endpoints, all of which POST a form-encoded body to the same relative
 * "request" URL, resolved against the client's base URL. The operation is chosen by the path form
 * field, and its arguments travel as one JSON string in the params field. The Java method name
 * therefore only fixes the type into which the ApiResponse payload is parsed. Path strings come
 * from callers such as ApiRequester, and the interface never checks them.
 */
package com.briroza.core.net;

import com.alroza.xinfeng.common.http.ApiResponse;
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

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**      接口定义
 * 获取推送（push）配置数据
 * eagle最大cadr
 * 修改用户信息
 * eagle修改
 * 绑定雪人
 * 根据uid 删除绑定关系
 * 获得验证码
 * 获取雪人绑定数据
 * 修改通知
 * 修改手机号码
 * 绑定微信
 * 使用手机登录
 * 使用微信登录
 */

public interface ApiService {

    /**
     * This is the only endpoint with no params field; its form body holds the path alone.
     */
    @FormUrlEncoded
    @POST("request")
    Call<ApiResponse<JpushSetting>> getPushSettings(
            @Field("path") String path
    );

    @FormUrlEncoded
    @POST("request")
    Call<ApiResponse<ResponseVerifyCode>> getVerifyCode(
            @Field("params") String params,
            @Field("path") String path
    );

    /**
     * need_cache is an extra form field. ApiRequester passes "1" here and in getMaxCadr, and
     * nowhere else.
     */
    @FormUrlEncoded
    @POST("request")
    Call<ApiResponse<UserInfo>> getUserInfo(
            @Field("params") String params,
            @Field("path") String path,
            @Field("need_cache") String need_cache
    );

    @FormUrlEncoded
    @POST("request")
    Call<ApiResponse<EagleHasBindSnow>> getSnowBind(
            @Field("params") String params,
            @Field("path") String path
    );

    /**
     * The raw ApiResponse means bindings, edits and deletions like this one return no typed
     * payload.
     */
    @FormUrlEncoded
    @POST("request")
    Call<ApiResponse> addSnowBind(
            @Field("params") String params,
            @Field("path") String path
    );

    @FormUrlEncoded
    @POST("request")
    Call<ApiResponse<EagleBindResponse>> bindEagle(
            @Field("params") String params,
            @Field("path") String path
    );

    @FormUrlEncoded
    @POST("request")
    Call<ApiResponse> addWeixin(
            @Field("params") String params,
            @Field("path") String path
    );

    @FormUrlEncoded
    @POST("request")
    Call<ApiResponse> modifyEagle(
            @Field("params") String params,
            @Field("path") String path
    );

    /**
     * The login and verify-code paths are the ones RequestParams.buildParams sends without a sig.
     */
    @FormUrlEncoded
    @POST("request")
    Call<ApiResponse<UserLoggedInfo>> loginByPhone(
            @Field("params") String params,
            @Field("path") String path
    );

    /**
     * The reply body is parsed as a list of SnowReport.
     */
    @FormUrlEncoded
    @POST("request")
    Call<ApiResponse<ArrayList<SnowReport>>> getSnowReport(
            @Field("params") String params,
            @Field("path") String path
    );

    @FormUrlEncoded
    @POST("request")
    Call<ApiResponse<UserLoggedInfo>> loginByWeixin(
            @Field("params") String params,
            @Field("path") String path
    );

    @FormUrlEncoded
    @POST("request")
    Call<ApiResponse> modifyUserInfo(
            @Field("params") String params,
            @Field("path") String path
    );

    @FormUrlEncoded
    @POST("request")
    Call<ApiResponse<ArrayList<EagleMaxCadr>>> getMaxCadr(
            @Field("params") String params,
            @Field("path") String path,
            @Field("need_cache") String need_cache
    );

    @FormUrlEncoded
    @POST("request")
    Call<ApiResponse> modifyPhone(
            @Field("params") String params,
            @Field("path") String path
    );

    @FormUrlEncoded
    @POST("request")
    Call<ApiResponse<InviteInfo>> getInviteInfo(
            @Field("params") String params,
            @Field("path") String path
    );

    @FormUrlEncoded
    @POST("request")
    Call<ApiResponse> deleteAccBind(
            @Field("params") String params,
            @Field("path") String path
    );

    @FormUrlEncoded
    @POST("request")
    Call<ApiResponse<RunModeReport>> getModeReport(
            @Field("params") String params,
            @Field("path") String path
    );

    @FormUrlEncoded
    @POST("request")
    Call<ApiResponse> modifyPushSettings(
            @Field("params") String params,
            @Field("path") String path
    );

}
