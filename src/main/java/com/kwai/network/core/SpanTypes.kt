package com.kwai.network.core

// What SpanClickHandler is built from and hands on.
class ClickContext

class HandlerInfo

class BridgeInfo(@JvmField val key: String?)

class SpanActionInfo(@JvmField val action: Any?)

class SpanInfo(@JvmField val info: SpanActionInfo)

fun interface ActionCallback {
    /**
     * Kotlin callers can pass a lambda, as this is a fun interface.
     */
    fun onAction(type: Int, bridgeInfo: BridgeInfo, action: Any)
}
