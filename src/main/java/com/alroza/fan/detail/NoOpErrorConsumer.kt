/*
 * Silently ignores every Throwable passed to it, so any error is dropped.
 */
package com.alroza.fan.detail

import io.reactivex.functions.Consumer

internal object NoOpErrorConsumer : Consumer<Throwable> {
    override fun accept(t: Throwable) {}
}
