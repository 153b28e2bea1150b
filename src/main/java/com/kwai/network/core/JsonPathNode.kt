/*
 * Path node for expressions that start with "$". Reading resolves the path against the context's
 * root, and writing sets the path on that root when the root is a writable PathNode. The factory
 * maps "$" to a null path and "$.a.b" to "a.b".
 */
package com.kwai.network.core

import org.json.JSONException

class JsonPathNode(name: String, val path: String?) :
    AbstractPathNode(name) {
    @Throws(JSONException::class)
    override fun evaluate(
        evalContext: EvalContext?,
        src: Any?
    ): Any? {
        return JsonPathResolver.getValueByPath(evalContext?.root, path)
    }

    override fun assignValue(evalContext: EvalContext?, src: Any?) {
        // If there is no context or no root, assignment does nothing.
        val node = evalContext?.root ?: return
        val targetPath = path
        if (node is PathNode && node.isWritable()) {
            node.setValue(targetPath, src)
        } else {
            throw IllegalArgumentException("can't set path for $node")
        }
    }

    companion object {
        val FACTORY: PathNodeFactory = object : PathNodeFactory() {
            override fun priority(): Int {
                return 6
            }

            override fun create(s: String): AbstractPathNode? {
                // For example, "$x" starts with "$" but not with "$.", so the factory returns null
                // for it.
                if (s.startsWith("$")) {
                    if (s.length == 1) {
                        return JsonPathNode(s, null)
                    } else if (s.startsWith("$.")) {
                        val path = s.substring(2)
                        return JsonPathNode(s, path)
                    }
                }
                return null
            }
        }
    }
}
