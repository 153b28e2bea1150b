package com.kwai.network.core

import org.json.JSONObject

object ActionUtils {
    fun isAdEnabled(biz: String, model: ExtensionMessage?): Boolean = isRiaidValid(biz, model)

    /**
     * A null or non-numeric type parses as 0.
     */
    fun parseActionType(s: String?): Int = toInt(s)

    fun dispatch(action: Runnable?) {
        // A null action is skipped.
        action?.run()
    }

    fun merge(target: JSONObject, src: JSONObject?) = target.mergeJson(src)

    /** 0 when s is not a number. */
    fun toInt(s: String?): Int = s?.trim()?.toIntOrNull() ?: 0
}

/** Copies other's keys into this one, replacing same-named keys. */
fun JSONObject.mergeJson(other: JSONObject?) {
    // A null other leaves this object unchanged.
    other?.keys()?.forEach { put(it, other.opt(it)) }
}
