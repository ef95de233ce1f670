/*
 * Lazily builds one shared Retrofit instance over an OkHttp client with fixed timeouts and three
 * interceptors, and hands out service proxies created from it. Both service getters go through
 * buildRetrofit, so they share one client, one converter setup and one base URL, which is read
 * once, on the first getter call. createPlainClient is separate: it builds a client with the same
 * timeouts but no interceptors.
 */
package com.briroza.core.net;

import com.alroza.xinfeng.common.http.GsonConverterFactory;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

public class ApiClient {

    private static OkHttpClient plainClient;
    private static Retrofit retrofit;
    private static ApiService apiService;
    private static app.api2.ApiService otherService;

    public static ApiService getApiService() {
        if (apiService == null) {
            apiService = buildRetrofit().create(ApiService.class);
        }
        return apiService;
    }

    private static Retrofit buildRetrofit() {
        if (retrofit == null) {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            // Application interceptors run in the order they are added, so CacheInterceptor sees
            // the form before SignInterceptor rewrites it; the logging network interceptor runs
            // last and sees the signed request as it is sent.
            builder.readTimeout(15, TimeUnit.SECONDS)
                    .writeTimeout(15, TimeUnit.SECONDS)
                    .connectTimeout(20, TimeUnit.SECONDS)
                    .addInterceptor(new CacheInterceptor())
                    .addInterceptor(new SignInterceptor());
            builder.addNetworkInterceptor(new LoggingInterceptor());
            OkHttpClient client = builder.build();
            retrofit = new Retrofit.Builder()
                    .client(client)
                    .baseUrl(ServerUrl.getBaseUrl())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .addConverterFactory(GsonConverterFactory.createDefault())
                    .build();

        }
        return retrofit;
    }


    /**
     * Every call builds a new client and overwrites plainClient; with no interceptors, its
     * requests are neither cached, signed nor logged.
     */
    public static OkHttpClient createPlainClient() {
        plainClient = new OkHttpClient.Builder().readTimeout(15, TimeUnit.SECONDS)
                .writeTimeout(15, TimeUnit.SECONDS)
                .connectTimeout(20, TimeUnit.SECONDS)
                .build();
        return plainClient;
    }

    public static app.api2.ApiService getOtherService() {
        if (otherService == null) {
            otherService = buildRetrofit().create(app.api2.ApiService.class);
        }

        return otherService;
    }


}
