/*
 * Unwraps ApiResponse envelopes into their payload for RxJava streams. A status of 200 emits data,
 * and any other status becomes an ApiException.ResultException error. Upstream errors pass through
 * ErrorFunction unchanged before flatMap ever sees a response.
 */
package com.briroza.core.net;

import com.alroza.xinfeng.common.http.ApiException;
import com.alroza.xinfeng.common.http.ApiResponse;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.functions.Function;

public class ApiTransformer {

    /**
     * @Description: 处理接口返回的错误码
     */
    public static <T> ObservableTransformer<ApiResponse<T>, T> apiResultTransformer() {
        return new ObservableTransformer<ApiResponse<T>, T>() {
            @Override
            public ObservableSource<T> apply(Observable<ApiResponse<T>> observable) {
                return observable.onErrorResumeNext(new ErrorFunction<T>()).flatMap(new ResultMapper<T>());
            }
        };
    }

    /**
     * @Description: 处理接口返回的数据
     */
    private static class ResultMapper<T> implements Function<ApiResponse<T>, ObservableSource<T>> {
        @Override
        public ObservableSource<T> apply(ApiResponse<T> response) {
            // For example, status 500 with some errorCode produces a ResultException built from
            // that errorCode and the text "500".
            if (response.status == 200) {
                T data = response.data;
                if (data == null) {
                    // RxJava 2 rejects null items, so a missing payload is replaced by a bare
                    // Object; the cast is unchecked, so the emitted item is not an instance of T.
                    return Observable.just((T) new Object());
                }
                return Observable.just(response.data);
            } else {
                return Observable.error(new ApiException.ResultException(response.errorCode, response.status + ""));
            }
        }
    }

    /**
     * @Description: 处理接口返回的错误
     */
    private static class ErrorFunction<T> implements Function<Throwable, ObservableSource<? extends ApiResponse<T>>> {

        @Override
        public ObservableSource<? extends ApiResponse<T>> apply(Throwable throwable) {
            // Re-emitting the same throwable keeps network and parse failures as they are for the
            // subscriber.
            return Observable.error(throwable);
        }
    }
}
