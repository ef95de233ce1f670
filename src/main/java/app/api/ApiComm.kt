package app.api

import com.alroza.xinfeng.common.http.ApiResponse
import com.briroza.core.net.ApiTransformer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.l

/**
 * Unwraps the API result envelope, runs the request off the main thread and delivers results on
 * the Android main thread.
 */
fun <T> l<ApiResponse<T>>.applyApiTransform(): l<T> {
    return this.compose(ApiTransformer.apiResultTransformer())
        .subscribeOn(io.reactivex.d0.a_2.b())
        .observeOn(AndroidSchedulers.mainThread())
}
