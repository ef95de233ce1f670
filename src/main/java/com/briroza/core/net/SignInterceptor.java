/*
 * Rewrites each outgoing request so that its parameters pass through RequestParams.buildParams.
 * Requests without a body, and bodies that are neither form nor multipart, get their query string
 * rebuilt. Form bodies are replaced by a new form body. Multipart bodies go out unchanged. Any
 * exception is logged and rethrown as an IOException.
 */
package com.briroza.core.net;

import com.alroza.xinfeng.util.Logger;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * okhttp3 客户端打签拦截器
 *
 */

public class SignInterceptor implements Interceptor {

    private Request signQuery(Request request) {
        HttpUrl url = request.url();
        HttpUrl.Builder newUrlBuilder = url.newBuilder();
        Map<String, String> params = new HashMap<>();
        // queryParameter returns only the first value of a name, so repeated names keep just that
        // value; each name is removed so that only the rebuilt set remains on the URL.
        Set<String> names = url.queryParameterNames();
        if (names != null) {
            for (String key : names) {
                String value = url.queryParameter(key);
                params.put(key, value);
                newUrlBuilder.removeAllQueryParameters(key);
            }
        }
        Map<String, Object> paramsMap = RequestParams.buildParams(params);
        Set<String> keySet = paramsMap.keySet();
        if (keySet != null) {
            for (String _key : keySet) {
                Object _value = paramsMap.get(_key);
                // String.valueOf writes a null value as the text "null".
                newUrlBuilder.addQueryParameter(_key, String.valueOf(_value));
            }
        }
        HttpUrl newUrl = newUrlBuilder.build();
        Request newRequest = request.newBuilder().url(newUrl).build();
        return newRequest;
    }

    private Request signForm(Request request, FormBody body) {
        FormBody.Builder formBuilder = new FormBody.Builder();
        Map<String, String> params = new HashMap<>();
        for (int i = 0; i < body.size(); i++) {
            String key = body.name(i);
            String value = body.value(i);
            // need_cache is dropped, so it is neither signed nor sent; CacheInterceptor has
            // already read it, because it runs earlier in the chain.
            if (key.equals("need_cache")) {
                continue;
            }
            params.put(key, value);
        }

        Map<String, Object> paramsMap = RequestParams.buildParams(params);
        Set<String> keySet = paramsMap.keySet();
        if (keySet != null) {
            for (String _key : keySet) {
                Object _value = paramsMap.get(_key);
                formBuilder.add(_key, String.valueOf(_value));
            }
        }
        // post() sets the method to POST and replaces the original body with the rebuilt form.
        Request newRequest = request.newBuilder().post(formBuilder.build())
                .build();
        return newRequest;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        try {
            Request request = chain.request();
            RequestBody body = request.body();

            if (body == null) {
                // 没有body，按查询参数签名
                return chain.proceed(signQuery(request));
            }

            if (body instanceof FormBody) {
                Request newRequest = signForm(request, (FormBody) body);
                // signForm never returns null, so the new request is always used.
                if (newRequest != null) {
                    request = newRequest;
                }
            } else if (body instanceof MultipartBody) {
                // 不做处理
            } else {
                // 其他类型的body,其实也可以按查询参数处理
                Request newRequest = signQuery(request);
                // newBuilder keeps the original method and body and changes only the URL query.
                if (newRequest != null) {
                    request = newRequest;
                }
            }
            return chain.proceed(request);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error("OkHttpSignInterceptor",
                    "error in client interceptor:" + e.getMessage());
            // An IOException thrown by chain.proceed is also caught above and wrapped again in a
            // new IOException.
            throw new IOException(e);
        }
    }
}
