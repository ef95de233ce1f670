/*
 * For form requests whose fields include need_cache=1, stores a text copy of each network response
 * in PreferenceStore and returns that copy instead of calling the network when no connection is
 * available. All other requests pass straight through. serializeResponse flattens a response into
 * ten fields joined by "&#&#", and parseCachedResponse rebuilds it from the same positions, so the
 * two must agree on field order. buildCacheKey ties each entry to the base URL, the request URL
 * and the form text.
 */
package com.briroza.core.net;

import android.text.TextUtils;

import com.alroza.xinfeng.AirMxApplication;
import com.alroza.xinfeng.util.Logger;
import com.alroza.xinfeng.util.NetworkUtil;
import com.alroza.xinfeng.util.PreferenceStore;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.Charset;

import okhttp3.FormBody;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.internal.Util;
import okhttp3.internal.http.HttpHeaders;
import okio.Buffer;
import okio.BufferedSource;

/**
 * 缓存带 need_cache=1 参数的表单请求的响应，无网络时返回缓存
 *
 */

public class CacheInterceptor implements Interceptor {

    /**
     * The body is empty, so every log(...) call in this class produces no output.
     */
    private void log(String message) {

    }

    private Response parseCachedResponse(String cacheString) {
        // Fields read here: 0 URL, 1 method, 3 protocol, 4 code, 5 message, 6 body text, 7 body
        // content type, 8 sent time, 9 received time; field 2 is stored but never read.
        String[] segments = cacheString.split("&#&#");
        if (segments != null && segments.length > 0) {
            // Stored entries always carry method GET, because intercept rebuilds the request as a
            // GET before serializing, which is why a null body is accepted here.
            Request request = new Request.Builder().url(segments[0])
                    .method(segments[1], null).build();
            Response.Builder responseBuilder = new Response.Builder();

            try {
                // Protocol.get throws for unknown text; the protocol then stays unset, and build()
                // below throws because a protocol is required.
                responseBuilder.protocol(Protocol.get(segments[3]));
            } catch (IOException e) {
                e.printStackTrace();
            }

            // valueOf throws NumberFormatException on malformed numbers, and nothing here catches
            // it, so the exception leaves intercept.
            Response response = responseBuilder.message(segments[5])
                    .code(Integer.valueOf(segments[4])).request(request)
                    .receivedResponseAtMillis(Long.valueOf(segments[9]))
                    .sentRequestAtMillis(Long.valueOf(segments[8]))
                    .body(ResponseBody.create(MediaType.parse(segments[7]),
                            segments[6])).build();
            return response;
        }
        return null;
    }

    private String serializeResponse(Response response) {
        // Slot 6 is filled last, and only when the response has a body.
        String[] cacheSegments = new String[10];
        String requestUrl = response.request().url().toString();
        cacheSegments[0] = requestUrl;

        String method = response.request().method();
        cacheSegments[1] = method;

        if (response.request().body() != null
                && response.request().body().contentType() != null) {
            cacheSegments[2] = response.request().body().contentType()
                    .toString();
        } else {
            // Without a request content type, the form type is recorded instead.
            cacheSegments[2] = "application/x-www-form-urlencoded";
        }

        String protocol = response.protocol().toString();
        cacheSegments[3] = protocol;

        int code = response.code();
        cacheSegments[4] = "" + code;

        String message = response.message();
        cacheSegments[5] = message;

        if (response.body() != null
                && response.body().contentType() != null) {
            cacheSegments[7] = response.body().contentType().toString();
        } else {
            cacheSegments[7] = "application/x-www-form-urlencoded";
        }

        cacheSegments[8] = "" + response.sentRequestAtMillis();
        cacheSegments[9] = "" + response.receivedResponseAtMillis();

        if (HttpHeaders.hasBody(response)) {
            BufferedSource source = response.body().source();
            try {
                // Requesting Long.MAX_VALUE pulls the whole body into the source buffer, and
                // reading a clone leaves that buffer intact, so the caller can still read the same
                // response body afterwards.
                source.request(Long.MAX_VALUE);
                Buffer buffer = source.buffer();

                Charset charset = Charset.forName("UTF-8");
                if (response.body().contentType() != null) {
                    // Uses the charset from the content type, falling back to UTF-8 when none is
                    // declared.
                    charset = response.body().contentType().charset();
                    if (charset == null) {
                        charset = Charset.forName("UTF-8");
                    }
                }
                String string = buffer.clone().readString(charset);
                cacheSegments[6] = string;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        String ret = "";
        int i;
        for (i = 0; i < cacheSegments.length; i++) {
            // Every field, including the last, is followed by the separator; string concatenation
            // writes an unset field as the text null.
            ret += cacheSegments[i] + "&#&#";
        }
        return ret;
    }

    /**
     * Key layout is base URL, ":", request URL, "&", then the encoded form text; for base B, URL U
     * and form fields id=5 and need_cache=1, the key is B:U&id=5&need_cache=1. Only called from
     * intercept with a FormBody, so requestBody is not null.
     */
    private String buildCacheKey(Request request) {
        RequestBody requestBody = request.body();
        Charset charset = Charset.forName("UTF-8");
        String url = request.url().toString();
        StringBuilder sb = new StringBuilder();
        sb.append(url + "&");
        MediaType contentType = requestBody.contentType();
        if (contentType != null) {
            charset = contentType.charset();
            if (charset == null) {
                charset = Charset.forName("UTF-8");
            }
        }
        Buffer buffer = new Buffer();
        try {
            requestBody.writeTo(buffer);
            String string = buffer.readString(charset);
            sb.append(string);
        } catch (Exception e) {
            // If the body cannot be read, the key holds only the base URL and the request URL.
            log("read request error: " + e);
        } finally {
            buffer.close();
        }
        return ServerUrl.getBaseUrl() + ":" + sb.toString();
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        RequestBody body = chain.request().body();
        // Only FormBody requests are considered; any other body, or no body, goes straight to the
        // network.
        if (body instanceof FormBody) {
            FormBody formBody = (FormBody) body;
            boolean needCache = false;
            // The scan stops at the first need_cache field, and only the exact value "1" turns
            // caching on.
            for (int i = 0; i < formBody.size(); i++) {
                String key = formBody.name(i);
                String value = formBody.value(i);
                if (!key.equals("need_cache")) {
                    continue;
                }
                if (value.equals("1")) {
                    needCache = true;
                }
                break;
            }

            if (!needCache) {
                return chain.proceed(chain.request());
            }

            // The key is built from the unsigned form, because SignInterceptor runs after this
            // interceptor; that form still contains need_cache.
            String cacheKey = buildCacheKey(chain.request());
            log("cache key: " + cacheKey);

            String cacheRes = PreferenceStore.getInstance()
                    .getString(cacheKey, null);
            Response cacheResponse = null;

            // A missing or empty entry leaves cacheResponse null.
            if (!TextUtils.isEmpty(cacheRes)) {
                log("cacheRes: " + cacheRes);
                cacheResponse = parseCachedResponse(cacheRes);
            }

            // The cache is served only while offline; when a connection is available, the request
            // always goes to the network and the stored entry is refreshed.
            if (!NetworkUtil.isNetworkAvailable(AirMxApplication.getInstance())) {
                log("no network connected jujge cache available");
                if (cacheResponse != null) {
                    log("no network connected, return cache： "
                            + cacheResponse);
                    Logger.debug("PostCacheInterceptor", "使用缓存 key=" + URLDecoder.decode(cacheKey) + " result=" + cacheRes);
                    return cacheResponse;
                }
            }

            log("waiting for network response...");
            Response networkResponse;
            Request request = chain.request();

            try {
                // If this throws, the cached body is closed and the call is tried once more; a
                // second failure propagates to the caller. Going offline with no cache entry also
                // reaches this point.
                networkResponse = chain.proceed(request);
            } catch (Throwable e) {
                log("close cache response...");
                if (cacheResponse != null) {
                    if (HttpHeaders.hasBody(cacheResponse)) {
                        Util.closeQuietly(cacheResponse.body());
                    }
                }
                return chain.proceed(request);
            }

            if (networkResponse == null) {
                log("close cache response...");
                if (cacheResponse != null) {
                    if (HttpHeaders.hasBody(cacheResponse)) {
                        Util.closeQuietly(cacheResponse.body());
                    }
                }
                return chain.proceed(request);
            }

            log("prepare update cache response...");
            // Both branches store the network response under the same key, with its request
            // rebuilt as a bodiless GET; they differ only in the close step and in their log text.
            if (cacheResponse == null) {
                Request cacheRequest = new Request.Builder().method("GET", null)
                        .url(request.url()).headers(request.headers())
                        .tag(request.tag()).build();
                Response newCacheResponse = networkResponse.newBuilder()
                        .request(cacheRequest).build();
                log("init cache response");
                try {
                    log("url: " + request.url().toString());
                    if (HttpHeaders.hasBody(newCacheResponse)) {
                        log("chain request url: "
                                + newCacheResponse.request().url());

                        // buildCacheKey always returns a string, so this check always passes.
                        if (cacheKey != null) {

                            PreferenceStore.getInstance().putString(cacheKey,
                                    serializeResponse(newCacheResponse));
                            log("put cache response key: " + cacheKey);
                        }
                    }
                } catch (Exception e) {
                    log("put cache exception: " + e);
                } finally {
                    if (cacheResponse != null) {
                        if (HttpHeaders.hasBody(cacheResponse)) {
                            Util.closeQuietly(cacheResponse.body());
                        }
                    }
                }
            } else {
                Response updatedResponse = networkResponse.newBuilder()
                        .request(new Request.Builder().method("GET", null)
                                .url(request.url()).headers(request.headers())
                                .tag(request.tag()).build()).build();
                log("update cache response");
                if (cacheKey != null) {
                    PreferenceStore.getInstance().putString(cacheKey,
                            serializeResponse(updatedResponse));
                }
                if (cacheResponse != null) {
                    if (HttpHeaders.hasBody(cacheResponse)) {
                        Util.closeQuietly(cacheResponse.body());
                    }
                }
            }
            // The caller gets the live network response; its body is still readable because
            // serialization read only a clone of the buffered bytes.
            return networkResponse;
        }
        return chain.proceed(chain.request());
    }
}
