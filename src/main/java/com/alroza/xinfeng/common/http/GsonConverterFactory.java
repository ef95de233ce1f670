/*
 * Retrofit converter factory that hands every response type to a GsonResponseBodyConverter sharing
 * one Gson. createDefault uses the tolerant Gson from GsonFactory. Only responseBodyConverter is
 * overridden, so request bodies are left to other factories.
 */
package com.alroza.xinfeng.common.http;

import com.google.gson.Gson;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * 创建基于Gson的返回数据转换器
 */
public class GsonConverterFactory extends Converter.Factory {

    private final Gson gson;

    public static GsonConverterFactory createDefault() {
        return create(GsonFactory.createGson());
    }

    public static GsonConverterFactory create(Gson gson) {
        return new GsonConverterFactory(gson);
    }

    private GsonConverterFactory(Gson gson) {
        if (gson == null) throw new NullPointerException("gson == null");
        this.gson = gson;
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations,
                                                            Retrofit retrofit) {
        // Accepts any type, so Retrofit never asks converter factories registered after this one
        // to handle responses.
        return new GsonResponseBodyConverter<>(gson, type);
    }
}
