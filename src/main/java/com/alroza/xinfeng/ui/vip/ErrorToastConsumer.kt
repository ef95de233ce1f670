/*
 * Shows one fixed failure toast for any RxJava error, ignoring the throwable itself.
 */
package com.alroza.xinfeng.ui.vip

import com.alroza.xinfeng.common.widgets.ToastUtils
import io.reactivex.functions.Consumer

object ErrorToastConsumer : Consumer<Throwable> {
    override fun accept(t: Throwable?) {
        ToastUtils.show("请求新风Airmx vip信息失败")
    }
}
