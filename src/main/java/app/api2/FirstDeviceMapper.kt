package app.api2

import com.alroza.xinfeng.common.http.ApiException
import com.alroza.xinfeng.model.Device
import io.reactivex.functions.Function
import io.reactivex.Observable
import io.reactivex.ObservableSource

// Emits the first device of the list, or an error when the list is empty.
internal object FirstDeviceMapper : Function<List<Device>, ObservableSource<out Device>> {
    override fun apply(it: List<Device>): ObservableSource<out Device> {
        // Code -1 with the message list-empty lets subscribers handle this case through the normal
        // API error path.
        return if (it.isEmpty()) {
            Observable.error(ApiException.ResultException(-1, "列表为空"))
        } else {
            Observable.just(it[0])
        }
    }
}
