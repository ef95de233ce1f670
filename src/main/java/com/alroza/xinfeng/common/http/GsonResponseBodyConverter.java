/*
 * Turns a response body into T with the shared Gson. An envelope whose business status is not 200
 * is rejected with a ResultException carrying its errorCode and its status as the message.
 * Retrofit delivers that exception to ApiCallback.onFailure, where the error code is examined.
 */
package com.alroza.xinfeng.common.http;

import com.alroza.xinfeng.util.Logger;
import com.google.gson.Gson;

import java.io.IOException;
import java.lang.reflect.Type;
import java.nio.charset.Charset;

import okhttp3.ResponseBody;

import retrofit2.Converter;

/**
 * 基于Gson的返回数据转换类
 */
public class GsonResponseBodyConverter<T> implements Converter<ResponseBody, T> {
    private final Gson gson;
    private final Type type;

    private static final Charset UTF8 = Charset.forName("UTF-8");

    GsonResponseBodyConverter(Gson gson, Type type) {
        this.gson = gson;
        this.type = type;
    }

    @Override
    public T convert(ResponseBody value) throws ApiException.ResultException, IOException {
        // Reads the whole body once into a string; the one-shot body can't be read again, so the
        // copy is kept for logging.
        String body = value.string();


        try {
            Object o = gson.fromJson(body, type);

            // 业务状态不为200时抛出结果异常
            if (o instanceof ApiResponse) {
                ApiResponse response = (ApiResponse) o;
                if (response.status != 200) {
                    ApiException.ResultException ex = new ApiException.ResultException(response.errorCode, response.status + "");
                    throw ex;
                }
            }

            return (T) o;
        } catch (Exception e) {
            // Logs the raw body for any failure, whether a parse error or a status rejection, then
            // rethrows the same exception.
            Logger.debug("GsonResponseBodyConverter", "response>>" + body);
            e.printStackTrace();
            throw e;
        }
    }
}
