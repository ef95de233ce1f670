/*
 * RxJava Consumer that ignores every value, for results nobody needs.
 */
package com.alroza.airwater.detail

import io.reactivex.functions.Consumer

internal class NoOpObjectConsumer : Consumer<Any> {
    override fun accept(t: Any) {
    }
}
