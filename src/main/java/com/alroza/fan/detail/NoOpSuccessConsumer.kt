/*
 * Silently ignores every value passed to it, so results are dropped.
 */
package com.alroza.fan.detail

import io.reactivex.functions.Consumer

internal object NoOpSuccessConsumer : Consumer<Any> {
    override fun accept(t: Any) {}
}
