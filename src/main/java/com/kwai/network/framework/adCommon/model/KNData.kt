/*
 * Parses the data of an ad answer into a list of KNAdInfo. It also defines optModel and optModels,
 * which the model classes use to build nested objects and arrays.
 */
package com.kwai.network.framework.adCommon.model

import com.kwai.network.core.IJsonParse
import org.json.JSONObject

/** The `data` of an ad answer. */
class KNData : IJsonParse {
    var adInfoList: List<KNAdInfo>? = null

    override fun parseJson(json: JSONObject) {
        adInfoList = json.optModels("adInfoList") { KNAdInfo() }
    }
}

/**
 * Returns null and creates nothing when the key is missing or is not an object.
 */
internal inline fun <T : IJsonParse> JSONObject.optModel(key: String, create: () -> T): T? =
    optJSONObject(key)?.let { create().apply { parseJson(it) } }

/**
 * Returns null when the key is not an array. Entries that are not objects are skipped, so [{..},
 * 3] gives one model.
 */
internal inline fun <T : IJsonParse> JSONObject.optModels(key: String, create: () -> T): List<T>? =
    optJSONArray(key)?.let { array ->
        (0 until array.length()).mapNotNull { array.optJSONObject(it) }.map { create().apply { parseJson(it) } }
    }
