/*
 * Runs monitoring rule scripts against data and gathers the matches into one JSONObject. In
 * parseData, a collection is checked element by element, with each result stored under an index
 * key; any other value is checked once. verifyRules goes through every sub-type rule of a
 * CheckPointRuleMap and drops a rule by sampling or by SDK version bounds. For each remaining rule
 * it runs the script through ConditionContext. A match is reported to resultCallback and merged
 * into the returned object.
 */
package com.kwai.network.core

import com.kwai.network.library.datamonitor.bean.CheckPointRuleMap
import org.json.JSONObject
import kotlin.math.max

internal class ConditionDataParser(
    private val resultCallback: ((subType: String, body: JSONObject?, result: JSONObject) -> Unit)?,
    private val ruleMaps: HashMap<String, CheckPointRuleMap>
) {

    companion object {
        const val SDK_VERSION = "1.2.14"

        fun parseData(
            instance: ConditionDataParser,
            data: Any?,
            ruleMap: CheckPointRuleMap,
            commonParam: JSONObject? = null
        ): JSONObject {
            return when (data) {
                // Every branch returns a JSONObject, so a null input gives an empty object rather
                // than null.
                null -> JSONObject()
                is Collection<*> -> {
                    val resultList: MutableList<JSONObject?> = mutableListOf()
                    data.forEachIndexed { _, element ->
                        AdLogger.logDebug("ConditionDataParser", "start parseDataObject data:$element")
                        resultList.add(instance.verifyRules(element, ruleMap, commonParam))
                        AdLogger.logDebug("ConditionDataParser", "end parseDataObject data:$element")
                    }
                    // toJsonObject is a private member extension, so the companion must call it
                    // inside with(instance).
                    with(instance) { resultList.toJsonObject() }
                }
                else -> instance.verifyRules(data, ruleMap, commonParam)
            }
        }
    }

    private fun List<JSONObject?>.toJsonObject(): JSONObject {
        val jsonObject = JSONObject()
        // Keys follow list position, and null or empty results are dropped without renumbering:
        // for three elements where the second matched nothing, the keys are Object0 and Object2.
        forEachIndexed { index, element ->
            if (element != null && element.length() != 0) {
                jsonObject.put("Object$index", element)
            }
        }
        return jsonObject
    }

    private fun verifyRules(
        data: Any?,
        ruleMap: CheckPointRuleMap,
        commonParam: JSONObject? = null,
    ): JSONObject {
        // Collection elements can be null, so this guard is reached even though parseData handles
        // a null top-level value.
        if (data == null) {
            return JSONObject()
        }
        val resultList = mutableListOf<JSONObject?>()
        ruleMap.rules?.forEach { (subType, rule) ->
            val commonParamScript = ruleMap.commonParamScript
            // The common parameters are built for each rule, before sampling and version checks.
            // commonParamScript is run on the data without rule maps or callback, its script key
            // is removed, and the result is combined with the caller's commonParam. With no
            // script, the caller's object is used as is.
            val ruleCommonParam = if (commonParamScript.isNotEmpty()) {
                ConditionContext(data, null, null).execute(commonParamScript).value.apply {
                    remove("script")
                    ActionUtils.merge(this, commonParam)
                }
            } else commonParam
            var returnResult: JSONObject? = null
            AdLogger.logDebug("ConditionDataParser", "start verify:$data, script:${rule.script}")

            // nextFloat lies in [0, 1), so a sampleRate of 1 never skips. With a sampleRate of
            // 0.3, a draw of 0.5 skips the rule.
            val notEffective = (SamplingRate.random.nextFloat() > rule.sampleRate)
            val skip = if (notEffective) {
                AdLogger.logDebug("ConditionDataParser", "$subType not hit data monitor")
                true
            } else
                when (val versionRule = rule.versionRule) {
                    null -> false
                    else -> {
                        // The rule runs only when SDK_VERSION is at least minVersion and
                        // maxVersion is at least SDK_VERSION. For 1.2.14: a minVersion of 1.3
                        // skips (2 < 3), a maxVersion of 1.2.14 runs (equal), and a maxVersion of
                        // 1.2.9 skips (9 < 14).
                        when {
                            // compareVersion returns 1 whenever either side is null or empty, so
                            // an empty bound never skips a rule.
                            compareVersion(SDK_VERSION, versionRule.minVersion) < 0 -> {
                                AdLogger.logDebug("ConditionDataParser", "$subType not in version control")
                                true
                            }
                            compareVersion(versionRule.maxVersion, SDK_VERSION) >= 0 -> false
                            else -> {
                                AdLogger.logDebug("ConditionDataParser", "$subType not in version control")
                                true
                            }
                        }
                    }
                }
            if (!skip) {
                val startTime = System.currentTimeMillis()
                val scriptResult = ConditionContext(data, ruleMaps, resultCallback)
                    .execute(rule.script)
                // A Mismatch, or a rule flagged ignoreResult, leaves returnResult null, so the
                // rule adds nothing to the merge.
                if (scriptResult !is ScriptResult.Mismatch && !rule.ignoreResult) {
                    returnResult = JSONObject()
                    val result = JSONObject().apply {
                        put("use_time", (System.currentTimeMillis() - startTime).toString())
                        put("script_value", scriptResult.value)
                    }
                    AdLogger.logDebug("ConditionDataParser", "end verify Match:$result")
                    // The callback fires once per matching sub-type, with the common parameters
                    // rather than the data.
                    resultCallback?.invoke(subType, ruleCommonParam, result)
                    returnResult.put(subType, result)
                } else {
                    AdLogger.logDebug("ConditionDataParser", "end verify MisMatch")
                }
            }
            resultList.add(returnResult)
        }
        AdLogger.logDebug("ConditionDataParser", "start mergeResult")
        // Null entries from skipped or mismatched rules are passed over; the rest are merged into
        // one object keyed by sub-type.
        val result = JSONObject().apply {
            resultList.forEach {
                if (it == null) {
                    return@forEach
                }
                ActionUtils.merge(this@apply, it)
            }
        }
        AdLogger.logDebug("ConditionDataParser", "end mergeResult :$result")
        return result
    }

    private fun compareVersion(version1: String?, version2: String?): Int {
        if (version1.isNullOrEmpty() || version2.isNullOrEmpty()) {
            return 1
        }

        val v1 = version1.split(".")
        val v2 = version2.split(".")
        // Missing parts count as 0, so 1.2 and 1.2.0 compare equal; the result is only 1, -1 or 0.
        val length = max(v1.size, v2.size)
        for (i in 0 until length) {
            val number1 = if (v1.size > i) ActionUtils.toInt(v1[i]) else 0
            val number2 = if (v2.size > i) ActionUtils.toInt(v2[i]) else 0
            if (number1 == number2) {
                continue
            }
            return if (number1 > number2) 1 else -1
        }
        return 0
    }

}
