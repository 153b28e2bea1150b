package com.kwai.network.core

/** One statement in postfix order: operands are pushed, each token takes its operands off the stack. */
class RpnNode(val items: List<Any>, val src: String) : Evaluable {

    override fun evaluate(context: EvalContext, defaultValue: Any?): Any? {
        val stack = ArrayList<Any?>()
        for (item in items) {
            if (item is Token) {
                // A negative argCount, or more operands than the stack holds, is a syntax error.
                if (item.argCount !in 0..stack.size) {
                    throw IllegalArgumentException("syntax error: $src")
                }
                // Example: items [1, 2, +] with + taking 2 give args [1, 2], which are replaced by
                // their sum.
                val args = stack.subList(stack.size - item.argCount, stack.size)
                val result = item.evaluate(context, args.toList())
                // args is a view, so clear removes the operands from the stack; toList above
                // copied them for the token.
                args.clear()
                stack.add(result)
            } else {
                stack.add(item)
            }
        }
        // Exactly one value must remain, or the statement was malformed.
        if (stack.size != 1) {
            throw IllegalArgumentException("syntax error: $src")
        }
        return Token.valueOf(context, stack[0]) ?: defaultValue
    }

    override fun toString() = src
}
