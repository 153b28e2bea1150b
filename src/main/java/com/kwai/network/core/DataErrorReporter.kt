/*
 * Checks a data object against the rules kept for its data type and reports each violation as a
 * monitoring event. check() hands those rules to ConditionDataParser, whose callback sends every
 * match to reportError, which builds the payload and passes it to the data monitor logger.
 */
package com.kwai.network.core

import com.kwai.network.library.datamonitor.bean.DataCheckRuleMap
import org.json.JSONObject

class DataErrorReporter(
    private val data: Any?, private val dataType: String,
    private val listener: ((JSONObject) -> Unit)?
) {
    private val ruleMap: DataCheckRuleMap = DataRuleProvider.getRuleMap()

    /** Runs the rules of dataType over data and reports each match, its sub-type as the event id. */
    fun check() {
        // If there are no rules for this data type, nothing is checked or reported.
        val rules = ruleMap[dataType] ?: return
        val parser = ConditionDataParser({ subType, body, result -> reportError(this, subType, body, result) }, ruleMap)
        ConditionDataParser.parseData(parser, data, rules)
    }

    companion object {
        fun reportError(
            reporter: DataErrorReporter,
            eventId: String,
            rules: JSONObject?,
            dataError: JSONObject?
        ) {
            val requestParamJo = JSONObject()
            // The listener fills the payload first, so data_type and data_error, which are put
            // afterwards, replace any keys of the same name that it set.
            reporter.listener?.invoke(requestParamJo)

            requestParamJo.also {
                it.mergeJson(rules)
                it.put("data_type", reporter.dataType)
            }
            requestParamJo.put("data_error", dataError)
            AdLogger.info("AdDataMonitor", "onErrorDetected eventId:$eventId, message:$requestParamJo")
            Loggers.dataMonitorLogger.reportEvent(eventId, requestParamJo)
        }
    }
}
