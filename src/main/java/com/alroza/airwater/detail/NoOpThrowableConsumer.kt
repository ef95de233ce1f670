/*
 * RxJava Consumer that swallows every error, giving subscriptions a do-nothing error handler.
 */
package com.alroza.airwater.detail

import io.reactivex.functions.Consumer

internal class NoOpThrowableConsumer : Consumer<Throwable> {
    override fun accept(t: Throwable) {
    }
}
