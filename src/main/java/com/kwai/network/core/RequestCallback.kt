package com.kwai.network.core

fun interface RequestCallback<T> {
    /**
     * Single method, so Kotlin callers may pass a lambda.
     */
    fun onResult(result: T)
}
