package com.kwai.network.core

import java.util.concurrent.ConcurrentHashMap

/** Keeps the data of shown ads under the string of their hash code, so their page can find them. */
object InterstitialTracker {
    private val store = ConcurrentHashMap<String, Any>()

    fun trackShow(data: Any) {
        store[data.hashCode().toString()] = data
    }

    /**
     * Null for an unknown key or a stored value of another type; untrack then keeps the entry.
     */
    fun <T> get(key: String, type: Class<T>): T? = store[key]?.takeIf { type.isInstance(it) }?.let { type.cast(it) }

    fun <T> untrack(key: String, type: Class<T>): T? = get(key, type)?.also { store.remove(key) }
}
