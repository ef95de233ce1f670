/*
 * Shared RxJava error consumer that shows one fixed toast for every failure.
 */
package com.alroza.airwater.setting

import com.alroza.xinfeng.common.widgets.ToastUtils
import io.reactivex.functions.Consumer

internal object ToastErrorConsumer : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        ToastUtils.show("获取用户设置失败")
    }
}
