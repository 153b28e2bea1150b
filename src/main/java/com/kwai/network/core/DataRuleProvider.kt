/*
 * Turns the data-monitor rules switch into a DataCheckRuleMap. A value stored as a JSON object is
 * used as it is, a string is parsed, and missing or unparsable rules give an empty map.
 */
package com.kwai.network.core

import com.kuaishou.commercial.utility.ioc.ServiceManager
import com.kwai.network.library.datamonitor.bean.DataCheckRuleMap
import org.json.JSONObject

/** The data-monitor rules that the server gives in the switch config. */
object DataRuleProvider {
    fun getRuleMap(): DataCheckRuleMap = try {
        val value = ServiceManager.get(ConfigService::class.java)?.getValue(SwitchKey.SWITCH_DATA_MONITOR_RULES)
        DataCheckRuleMap(value as? JSONObject ?: JSONObject(value?.toString() ?: "{}"))
    } catch (e: Exception) {
        AdLogger.warn("DataRuleProvider", "bad rules: ${e.message}")
        DataCheckRuleMap(JSONObject())
    }
}
