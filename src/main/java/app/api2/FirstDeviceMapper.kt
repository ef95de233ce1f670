package app.api2

import com.alroza.xinfeng.common.http.ApiException
import com.alroza.xinfeng.model.Device
import io.reactivex.functions.Function
import io.reactivex.l
import io.reactivex.q

// Emits the first device of the list, or an error when the list is empty.
internal object FirstDeviceMapper : Function<List<Device>, q<out Device>> {
    override fun apply(it: List<Device>): q<out Device> {
        // Code -1 with the message list-empty lets subscribers handle this case through the normal
        // API error path.
        return if (it.isEmpty()) {
            l.error(ApiException.ResultException(-1, "列表为空"))
        } else {
            l.just(it[0])
        }
    }
}
