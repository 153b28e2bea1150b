/*
 * Base for named path nodes: subclasses must evaluate against a context and source, and assignment
 * fails unless a subclass overrides it.
 */
package com.kwai.network.core

import org.json.JSONException

abstract class AbstractPathNode(val name: String) : PathExpression {
    @Throws(JSONException::class)
    abstract override fun evaluate(evalContext: EvalContext?, src: Any?): Any?
    open fun assignValue(evalContext: EvalContext?, src: Any?) {
        throw IllegalArgumentException("set not supported on $name")
    }

    override fun toString(): String {
        return name
    }


}
