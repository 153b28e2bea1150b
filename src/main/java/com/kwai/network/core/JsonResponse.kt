package com.kwai.network.core

import org.json.JSONObject

/** The server's envelope: `{"status":200,"message":"ok","data":{...}}`. */
class JsonResponse<T> {
    /**
     * Only 200 counts as success; any other status becomes a JsonFailureTask.
     */
    var status = 0
    var message: String? = null
    var data: T? = null
}

/** A model that JsonResponseCallback builds with its no-arg constructor and fills from `data`. */
interface IJsonParse {
    fun parseJson(json: JSONObject)
}
