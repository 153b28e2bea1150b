/*
 * Runs as a script rule that parses its string argument and returns 1 when the parsed data is
 * empty. Otherwise, if the path has a common rule, it runs ConditionDataParser with that rule and
 * loads the resulting JSON into the context's resultHolder.
 */
package com.kwai.network.core

class ConditionRuleScript(
    functionName: String,
    argCount: Int,
    val conditionHolder: ConditionHolder
) : ScriptRule(functionName, argCount) {
    // Yields 1 when the parsed data is rejected by isEmptyData, otherwise 0 after matching it against the path's rule.
    override fun evaluate(evalContext: EvalContext, args: Any, path: Any): Any = with(conditionHolder.conditionContext) {
        // A path or argument that is not a string becomes an empty string, so parsing still runs
        // on it.
        val pathString = path as? String ?: ""
        val text = args as? String
        val parsedData = parseRuleData(text ?: "", true)
        if (!isEmptyData(parsedData)) {
            commonRules?.get(pathString)?.let { rule ->
                AdLogger.info("ConditionScript", "start parseData")
                val parser = ConditionDataParser(resultCallback, commonRules)
                val parsedJSON = ConditionDataParser.parseData(parser, parsedData, rule)
                ServiceProvider.parseJSONForData(resultHolder, parsedJSON)
                AdLogger.info("ConditionScript", "end parseData")
            }
            0
        } else 1
    }
}
