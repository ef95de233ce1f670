/*
 * Network interceptor that writes one debug entry per exchange, holding a sequence number, URL,
 * connection, send and receive times, form parameters, headers, up to 2 MiB of response body and
 * the duration. Gzip-encoded bodies are decompressed, and the response passed back up carries the
 * plain body with Content-Encoding and Content-Length removed.
 */
package com.briroza.core.net;

import com.alroza.xinfeng.util.DateUtils;
import com.alroza.xinfeng.util.Logger;

import java.io.IOException;

import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.internal.http.HttpHeaders;
import okhttp3.internal.http.RealResponseBody;
import okio.GzipSource;
import okio.Okio;

/**
 * http请求日志拦截
 *
 */

public class LoggingInterceptor implements Interceptor {

    /**
     * Static, so all instances share one counter, which advances once per intercepted call.
     */
    private static long sequence = 0;

    private String requestBodyString(Request request) {

        try {
            // Only a POST with a non-empty FormBody yields text; everything else returns null,
            // which the log prints as "null".
            if (!"POST".equals(request.method())) return null;
            RequestBody requestBody = request.body();
            StringBuilder sb = new StringBuilder();
            if (requestBody != null && requestBody instanceof FormBody) {
                FormBody formBody = (FormBody) requestBody;
                int size = formBody.size();
                if (size > 0) {
                    for (int i = 0; i < size; i++) {
                        String key = formBody.name(i);
                        String value = formBody.value(i);
                        // FormBody.value returns decoded values, so fields a=1 and b=2 are logged
                        // as a=1&b=2.
                        sb.append(key).append("=").append(value);
                        if (i < size - 1) {
                            sb.append("&");
                        }
                    }
                    return sb.toString();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        String tseq = String.valueOf(sequence++);
        Request request = chain.request();
        String params = requestBodyString(request);
        long startTime = System.currentTimeMillis();
        Response originalResponse = chain.proceed(request);
        long receivedResponseTime = System.currentTimeMillis();
        ResponseBody responseBody = null;
        Response.Builder responseBuilder = originalResponse.newBuilder()
                .request(request);
        if ("gzip".equalsIgnoreCase(originalResponse.header("Content-Encoding"))
                && HttpHeaders.hasBody(originalResponse)) {
            // The gzip stream wraps the raw source, so decompression happens lazily as the body is
            // read.
            GzipSource gzipSource = new GzipSource(originalResponse.body().source());
            Headers strippedHeaders = originalResponse.headers()
                    .newBuilder().removeAll("Content-Encoding")
                    .removeAll("Content-Length").build();
            responseBuilder.headers(strippedHeaders);
            // The length is set to -1 because the decompressed size is unknown and differs from
            // the removed Content-Length.
            responseBuilder.body(new RealResponseBody(strippedHeaders.get("Content-Type"), -1L,
                    Okio.buffer(gzipSource)));
            // peekBody copies at most 2 MiB into a separate body, so logging does not consume the
            // body returned to the caller; longer bodies appear cut off in the log.
            responseBody = responseBuilder.build().peekBody(1024 * 1024 * 2);
        } else {
            responseBody = originalResponse.peekBody(1024 * 1024 * 2);
        }
        // Built after the peek, so it carries the same body, still unread.
        Response newResponse = responseBuilder.build();
        Logger.debug("OkHttpNetworkInterceptor", String
                .format("%s%n--> sending request %s on %s%nsequence: %s%nrequestTime: %s%nparams: %s%nheader: %n{%n%s}%n<--received response for %s%nsequence: %s%nreceivedTime: %s%nduration: %s%nresponse: %s%nheader: %n{%n%s}%n", "网络日志：",
                        request.url(), chain.connection(), tseq, DateUtils.formatDate(startTime, "yyyy-MM-dd HH:mm:ss SSS"), params, request.headers(), newResponse
                                .request().url(), tseq, DateUtils.formatDate(receivedResponseTime, "yyyy-MM-dd HH:mm:ss SSS"),
                        (receivedResponseTime - startTime), responseBody.string(), newResponse.headers()));
        return newResponse;
    }
}
