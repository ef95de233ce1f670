/*
 * Four shared LoadState instances that mark loading, success, empty and error outcomes.
 */
package com.alroza.xinfeng

object LoadStates {

    val successState = LoadState()
    val emptyState = LoadState()
    val errorState = LoadState()
    val loadingState = LoadState()

    class LoadState {
        var value: Long = 0
    }
}
