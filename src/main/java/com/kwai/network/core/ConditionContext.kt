package com.kwai.network.core

import com.kwai.network.library.datamonitor.bean.CheckPointRuleMap
import org.json.JSONArray
import org.json.JSONObject
import org.json.JSONTokener
import kotlin.random.Random

/**
 * Runs one rule script over data. "$" paths read the data; assignments and what called rules match
 * go into resultHolder, which the result carries with the script.
 */
class ConditionContext(
    data: Any?,
    val commonRules: HashMap<String, CheckPointRuleMap>?,
    val resultCallback: ((subType: String, body: JSONObject?, result: JSONObject) -> Unit)?
) {
    /**
     * One holder per context. execute only adds to it, so reusing a context keeps earlier writes.
     */
    val resultHolder = JSONObject()

    private val root = object : PathNode {
        override fun resolve(path: String) = JsonPathResolver.getValueByPath(data, path)

        override fun isWritable() = true

        override fun setValue(path: String?, value: Any?) {
            val keys = path.orEmpty().split('.').filter { it.isNotEmpty() }
            // An empty path throws. Inside execute, that makes the script mismatch.
            require(keys.isNotEmpty()) { "can't set $" }
            var target = resultHolder
            for (key in keys.dropLast(1)) {
                // Missing or non-object intermediates become new objects. Setting "a.b" to 1 gives
                // {"a":{"b":1}}.
                target = target.optJSONObject(key) ?: JSONObject().also { target.put(key, it) }
            }
            // null is stored as JSONObject.NULL, because put with null would remove the key.
            target.put(keys.last(), value ?: JSONObject.NULL)
        }
    }

    /** Matches when the last statement's value is true, non-zero or non-empty; a failing script mismatches. */
    fun execute(script: String): ScriptResult {
        resultHolder.put("script", script)
        return try {
            val factory = TokenFactory(TokenFactory.instance)
            factory.register(ConditionRuleScript(RULE_NAME, 2, ConditionHolder(this)))
            val result = RpnExpression.parse(TokenReader(script, 0, script.length, factory), null)
                .evaluate(EvalContext(root), null)
            if (Token.isTrue(result)) ScriptResult.Match(resultHolder) else ScriptResult.Mismatch(resultHolder)
        } catch (e: Exception) {
            AdLogger.warn(TAG, "execute failed: ${e.message}")
            ScriptResult.Mismatch(resultHolder)
        }
    }

    /** Parses JSON text; with splitArray a JSON array becomes a list, so each element is checked. */
    fun parseRuleData(text: String, splitArray: Boolean): Any? = try {
        val value = JSONTokener(text).nextValue()
        // "[1,2]" with splitArray gives the list [1, 2]. Without it, a JSONArray.
        if (splitArray && value is JSONArray) List(value.length()) { value.opt(it) } else value
    } catch (e: Exception) {
        AdLogger.warn(TAG, "parse rule data failed: ${e.message}")
        // Unparsable text gives null, which isEmptyData counts as empty.
        null
    }

    fun isEmptyData(data: Any?) = when (data) {
        // Other types, numbers and JSONArray included, never count as empty.
        null, JSONObject.NULL -> true
        is JSONObject -> data.length() == 0
        is Collection<*> -> data.isEmpty()
        is String -> data.isEmpty()
        else -> false
    }

    companion object {
        const val TAG = "ConditionContext"

        /** The name scripts call ConditionRuleScript by: rule(jsonText, "ruleMapName"). */
        const val RULE_NAME = "rule"
    }
}

class ConditionHolder(val conditionContext: ConditionContext)

/** A script's outcome; value is the script with what it wrote and matched. */
sealed class ScriptResult(val value: JSONObject) {
    class Match(value: JSONObject) : ScriptResult(value)

    class Mismatch(value: JSONObject) : ScriptResult(value)
}

object SamplingRate {
    /**
     * A var, so the random source can be swapped.
     */
    var random: Random = Random.Default
}
