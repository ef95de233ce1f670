/*
 * Exchanges a WeChat OAuth authorization code for an access token. It sends a GET to the
 * sns/oauth2/access_token endpoint with the code, parses the JSON reply into WeiXinAccess with
 * Gson, and reports the outcome through ResultCallback.
 */
package com.briroza.core.net;

import com.alroza.xinfeng.AirMxEnvironment;
import com.alroza.xinfeng.model.WeiXinAccess;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class WeixinApi {

    public interface ResultCallback<T> {
        void onError(Exception e);

        void onSuccess(T t);
    }

    public static void fetchAccessToken(final String code,
                                        final ResultCallback<WeiXinAccess> callback) {
        // A new client is built on every call, with 15-second read and write timeouts and a
        // 20-second connect timeout.
        OkHttpClient client = new OkHttpClient.Builder().readTimeout(15,
                TimeUnit.SECONDS)
                .writeTimeout(15, TimeUnit.SECONDS)
                .connectTimeout(20, TimeUnit.SECONDS).build();
        String url = AirMxEnvironment.getInstance().weixinServer(" https://api.weixin.qq.com/") + "sns/oauth2/access_token"
                + "?appid=" + "YOUR_WEIXIN_APP_ID"
                + "&secret=" + "YOUR_WEIXIN_APP_SECRET"
                + "&code=" + code
                + "&grant_type=authorization_code";
        Request request = new Request.Builder().url(url).get().build();
        // OkHttp runs these callbacks on a background thread, so UI work in ResultCallback must be
        // posted to the main thread. A null callback is allowed, and the outcome is then dropped.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (callback != null) {
                    callback.onError(e);
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // Replies with any HTTP status arrive here and are parsed the same way. Only
                    // network failures, a null body or unparseable JSON reach onError.
                    String res = response.body().string();
                    Gson gson = new Gson();
                    WeiXinAccess access   = gson.fromJson(res, WeiXinAccess.class);
                    if (callback != null) {
                        callback.onSuccess(access);
                    }
                } catch (Exception e) {
                    if (callback != null) {
                        callback.onError(e);
                    }
                    e.printStackTrace();
                }
            }
        });
    }
}
