package com.kwai.network.library.datamonitor.bean

import org.json.JSONObject

/**
 * The rules of one check point: {"rules": {subType: {"script", "sampleRate", "versionRule":
 * {"minVersion", "maxVersion"}, "ignoreResult"}}, "commonParamScript": script}.
 */
class CheckPointRuleMap(json: JSONObject) {
    /**
     * Null when "rules" is absent. Entries that are not objects are skipped.
     */
    val rules: Map<String, Rule>? = json.optJSONObject("rules")?.let { o ->
        buildMap { o.keys().forEach { key -> o.optJSONObject(key)?.let { put(key, Rule(it)) } } }
    }
    /**
     * A missing script reads as "".
     */
    val commonParamScript: String = json.optString("commonParamScript")

    class Rule(json: JSONObject) {
        val script: String = json.optString("script")
        // A missing sampleRate reads as 1.0.
        val sampleRate = json.optDouble("sampleRate", 1.0).toFloat()
        val versionRule = json.optJSONObject("versionRule")?.let { VersionRule(it) }
        // A missing value reads as false.
        val ignoreResult = json.optBoolean("ignoreResult")
    }

    /** An empty bound does not limit. */
    class VersionRule(json: JSONObject) {
        val minVersion: String = json.optString("minVersion")
        val maxVersion: String = json.optString("maxVersion")
    }
}

/** The check points by name: a data type such as "knAdInfo", or a rule map that rule() calls. */
class DataCheckRuleMap(json: JSONObject) : HashMap<String, CheckPointRuleMap>() {
    init {
        // Keys whose value is not an object are skipped.
        json.keys().forEach { key -> json.optJSONObject(key)?.let { put(key, CheckPointRuleMap(it)) } }
    }
}
