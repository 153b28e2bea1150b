package com.kwai.network.core

/** A handler that BridgeHandlerRegistry calls for bridges of exactly [handlerClass]. */
class BridgeHandlerWrap<T>(@JvmField val handlerClass: Class<T>, @JvmField val handler: Handler<T>) {
    /**
     * Typed by T, so a handler gets its bridge without a cast.
     */
    interface Handler<T> {
        fun prepare(bridge: T)
        fun handle(bridge: T): Boolean
    }
}
