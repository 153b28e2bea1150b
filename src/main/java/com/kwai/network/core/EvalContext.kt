package com.kwai.network.core

/** What a script runs against: root is the data that "$" paths read and write. */
open class EvalContext(val root: Any?)

/** A parsed statement or block that runs against a context. */
interface Evaluable {
    fun evaluate(context: EvalContext, defaultValue: Any?): Any?
}

/** A name in a script that reads a value, such as a path or a literal. */
interface PathExpression {
    fun evaluate(evalContext: EvalContext?, src: Any?): Any?
}

/** Data that resolves a dotted path itself and, when writable, takes values at a path. */
interface PathNode {
    fun resolve(path: String): Any?

    fun isWritable(): Boolean = false

    /**
     * Writes to a read-only node throw, so check isWritable first.
     */
    fun setValue(path: String?, value: Any?): Unit = throw UnsupportedOperationException("read only")
}
