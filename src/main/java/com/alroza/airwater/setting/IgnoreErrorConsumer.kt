/*
 * Shared RxJava error consumer that drops every error it receives.
 */
package com.alroza.airwater.setting

import io.reactivex.functions.Consumer

internal object IgnoreErrorConsumer : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        // Errors are deliberately ignored
    }
}
