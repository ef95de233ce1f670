/*
 * Adapts Retrofit's Callback into two overridable hooks, onSuccess and onError. onResponse and
 * onFailure are final, so every request goes through the same checks. onResponse returns silently
 * for cancelled calls and sends an HTTP error or an empty body through onFailure as a
 * ResponseException. onFailure logs the request and its form fields. It may divert to the
 * application's login-expired handling, and otherwise reaches onError through handleFailure, which
 * subclasses may override.
 */
package com.alroza.xinfeng.common.http;

import android.text.TextUtils;

import com.alroza.xinfeng.AirMxApplication;
import com.alroza.xinfeng.util.Logger;

import okhttp3.FormBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 基础请求回调类
 */
public class ApiCallback<T> implements Callback<T> {

    /**
     * 请求成功处理方法
     */
    public void onSuccess(Call<T> call, Response<T> response) {

    }

    /**
     * 请求失败统一处理
     *
     * @param errMsg 请求失败的错误描述
     */
    public void onError(String errMsg) {

    }

    @Override
    public final void onFailure(Call<T> call, Throwable t) {
        boolean callBack = true;
        // 登录过期（错误码10000）时交给应用统一处理，不再回调失败
        if (t != null && t instanceof ApiException.ResultException) {
            ApiException.ResultException re = (ApiException.ResultException) t;
            if (re.getErrCode() == 10000) {
                callBack = false;
                AirMxApplication.getInstance().handleLoginExpired();
            }
        }

        // Builds a readable form body: fields a=1 and b=2 give "{a=1,b=2}", and a missing or
        // non-form body stays as "{" alone.
        String bodyString = "{";
        RequestBody body = call.request().body();
        if (body != null && body instanceof FormBody) {
            FormBody formBody = (FormBody) body;

            for (int i = 0; i < formBody.size(); i++) {
                bodyString += formBody.name(i) + "=" + formBody.value(i);
                if (i == formBody.size() - 1) {
                    bodyString += "}";
                } else {
                    bodyString += ",";
                }
            }

        }

        Logger.error("ApiCallBack", "onFailure call=" + call.request().toString() + " body=" + bodyString + " t=" + t.toString());

        // Cancellation is checked after logging, so a cancelled call is logged but never reaches
        // onError.
        if (call.isCanceled()) {
            Logger.error("ApiCallBack", call.request().url().toString() + " is isCanceled");
            return;
        }
        if (callBack) {
            handleFailure(call, t);
        }
    }


    /**
     * 网络请求失败处理
     */
    public void handleFailure(Call<T> call, Throwable t) {

        // Only a ResultException keeps its own message, which the converter sets to the status as
        // text. Any other throwable, including ResponseException, gets the generic network failure
        // text, so the next fallback applies only to an empty ResultException message.
        String msg = t.getMessage()==null?"":t.getMessage();
        if (!(t instanceof ApiException.ResultException)) {
            msg = "网络请求失败";
        }
        msg = TextUtils.isEmpty(msg) ? "获取任务列表异常" : msg;
        onError(msg);
    }

    /**
     * 请求执行结果回调
     */
    @Override
    public final void onResponse(Call<T> call, Response<T> response) {
        if (call.isCanceled()) {
            Logger.error("ApiCallBack", call.request().url().toString() + " is isCanceled");
            return;
        }
        // HTTP错误
        if (response == null || response.body() == null || !response.isSuccessful()) {
            onFailure(call, new ApiException.ResponseException("response body is null or response no successful"));
            return;
        }

        onSuccess(call, response);

    }
}
