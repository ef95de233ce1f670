/*
 * Unwraps streams of API responses into their payload through the shared result transformer,
 * working on the IO scheduler and delivering on the main thread.
 */
package app.api

import com.alroza.xinfeng.common.http.ApiResponse
import com.briroza.core.net.ApiTransformer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import io.reactivex.Observable

fun <T> Observable<ApiResponse<T>>.applyApiTransform(): Observable<T> {
    return this.compose(ApiTransformer.apiResultTransformer())
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
}
