package app.api2

import com.alroza.xinfeng.common.http.ApiException
import com.alroza.xinfeng.model.FanReport
import io.reactivex.functions.Function
import io.reactivex.Observable
import io.reactivex.ObservableSource

// Emits the first report of the list, or an error when the list is empty.
internal object FirstReportMapper : Function<List<FanReport>, ObservableSource<out FanReport>> {
    override fun apply(it: List<FanReport>): ObservableSource<out FanReport> {
        // The same code -1 error as FirstDeviceMapper, so callers can handle both empty results
        // alike.
        return if (it.isEmpty()) {
            Observable.error(ApiException.ResultException(-1, "列表为空"))
        } else {
            Observable.just(it[0])
        }
    }
}
