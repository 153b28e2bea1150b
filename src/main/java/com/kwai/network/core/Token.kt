package com.kwai.network.core

import org.json.JSONObject

/**
 * An operator or mark of the script language. assoc 1 groups from the left, 2 from the right and 0
 * marks a token that is no operator; flags bit 1 marks a call, name(args); evaluate takes argCount
 * operands.
 */
open class Token(val text: String, val priority: Int, val assoc: Int, val flags: Int = 0, val argCount: Int = 0) {

    /**
     * The operands come in source order and still as written: path nodes and blocks are read here,
     * so the right side of && and || and the branch of ?: that is not taken are never read.
     */
    open fun evaluate(context: EvalContext, args: List<Any?>): Any? {
        // Assignment is handled before the left operand is read, because the target has to stay a
        // path node to be written to.
        if (this == ASSIGN) {
            val target = args[0] as? AbstractPathNode ?: throw IllegalArgumentException("can't assign to ${args[0]}")
            // The assigned value is the result, so "a = b = 1" sets both, since "=" groups from
            // the right.
            return valueOf(context, args[1]).also { target.assignValue(context, it) }
        }
        val a = valueOf(context, args[0])
        // The right operand is a function so that it is read only on the paths that call it.
        fun b() = valueOf(context, args[1])
        return when (this) {
            NOT -> !isTrue(a)
            AND -> if (isTrue(a)) b() else a
            OR -> if (isTrue(a)) a else b()
            // "c ? x : y" runs as (c ? x) : y, where "?" gives NO_BRANCH when c is false.
            QUESTION -> if (isTrue(a)) b() else NO_BRANCH
            // Only NO_BRANCH picks the else side. A taken branch passes through even when its
            // value is false or null.
            COLON -> if (a === NO_BRANCH) b() else a
            else -> binary(a, b())
        }
    }

    private fun binary(a: Any?, b: Any?): Any {
        return when (this) {
            EQ -> equal(a, b)
            NE -> !equal(a, b)
            // Text is joined unless both sides are numbers, e.g. 1 + "2" gives "12" and null + "a"
            // gives "nulla".
            PLUS -> if (a is Number && b is Number) number(a.toDouble() + b.toDouble()) else "$a$b"
            LT, LE, GT, GE -> {
                // Two strings compare by character order, so "10" < "9". Otherwise the values
                // compare as numbers, and a NaN difference makes every comparison false.
                val c = if (a is String && b is String) a.compareTo(b).toDouble() else toDouble(a) - toDouble(b)
                when (this) {
                    LT -> c < 0
                    LE -> c <= 0
                    GT -> c > 0
                    else -> c >= 0
                }
            }
            else -> {
                val x = toDouble(a)
                val y = toDouble(b)
                number(
                    when (this) {
                        MINUS -> x - y
                        MULTIPLY -> x * y
                        // The math is on doubles, so dividing by zero gives Infinity or NaN
                        // instead of throwing.
                        DIVIDE -> x / y
                        MOD -> x % y
                        else -> throw IllegalArgumentException("not an operator: $text")
                    }
                )
            }
        }
    }

    override fun toString() = text

    companion object {
        private val NO_BRANCH = Any()

        val MULTIPLY = Token("*", 9, 1, 0, 2)
        val DIVIDE = Token("/", 9, 1, 0, 2)
        val MOD = Token("%", 9, 1, 0, 2)
        val PLUS = Token("+", 8, 1, 0, 2)
        val MINUS = Token("-", 8, 1, 0, 2)
        val LT = Token("<", 7, 1, 0, 2)
        val LE = Token("<=", 7, 1, 0, 2)
        val GT = Token(">", 7, 1, 0, 2)
        val GE = Token(">=", 7, 1, 0, 2)
        val EQ = Token("==", 6, 1, 0, 2)
        val NE = Token("!=", 6, 1, 0, 2)
        val AND = Token("&&", 5, 1, 0, 2)
        val OR = Token("||", 4, 1, 0, 2)
        /**
         * "?" binds tighter than ":" and both group from the right, so "a ? b : c ? d : e" reads
         * as (a ? b) : ((c ? d) : e).
         */
        val QUESTION = Token("?", 3, 2, 0, 2)
        val COLON = Token(":", 2, 2, 0, 2)
        /**
         * Lowest priority, so "x = c ? 1 : 2" assigns the whole conditional.
         */
        val ASSIGN = Token("=", 1, 2, 0, 2)
        val NOT = Token("!", 10, 2, 0, 1)
        val OPEN_PAREN = Token("(", 0, 0)
        val CLOSE_PAREN = Token(")", 0, 0)
        val OPEN_BRACKET = Token("{", 0, 0)
        val CLOSE_BRACKET = Token("}", 0, 0)
        val COMMA = Token(",", 0, 0)
        val SEMICOLON = Token(";", 0, 0)

        /** Reads a path node against the root and runs a block; JSON null reads as null. */
        fun valueOf(context: EvalContext, x: Any?): Any? {
            val v = when (x) {
                is AbstractPathNode -> x.evaluate(context, context.root)
                is Evaluable -> x.evaluate(context, null)
                else -> x
            }
            return if (v == JSONObject.NULL) null else v
        }

        fun isTrue(x: Any?): Boolean = when (x) {
            null -> false
            is Boolean -> x
            is Number -> x.toDouble().let { it != 0.0 && !it.isNaN() }
            is String -> x.isNotEmpty()
            else -> x !== NO_BRANCH
        }

        /**
         * When either side is a number both are compared as doubles, so "2" == 2 and 2 == 2.0.
         * Text that does not parse becomes NaN and never equals anything.
         */
        private fun equal(a: Any?, b: Any?) =
            if (a is Number || b is Number) toDouble(a) == toDouble(b) else a == b

        private fun toDouble(x: Any?) = (x as? Number)?.toDouble() ?: x?.toString()?.toDoubleOrNull() ?: Double.NaN

        /**
         * Whole results within the Int range come back as Int, e.g. 1.5 + 2.5 gives 4 but 7 / 2
         * gives 3.5. NaN and Infinity stay Double because their % 1.0 is NaN.
         */
        private fun number(d: Double): Number =
            if (d % 1.0 == 0.0 && d >= Int.MIN_VALUE && d <= Int.MAX_VALUE) d.toInt() else d
    }
}
