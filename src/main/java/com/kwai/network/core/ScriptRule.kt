package com.kwai.network.core

import org.json.JSONObject

/**
 * A named token. With arguments it is a rule called as name(args, path); without (argCount -1) it
 * is a reserved word, which has no associativity, so the parser rejects it as a syntax error.
 */
open class ScriptRule(name: String, argCount: Int = -1) :
    Token(name, 0, 0, if (argCount > 0) 1 else 0, argCount) {

    /**
     * Only the first two arguments are used; missing or null ones become JSONObject.NULL, so the
     * three-argument form never sees null.
     */
    override fun evaluate(context: EvalContext, args: List<Any?>): Any? = evaluate(
        context,
        valueOf(context, args.getOrNull(0)) ?: JSONObject.NULL,
        valueOf(context, args.getOrNull(1)) ?: JSONObject.NULL
    )

    /**
     * Rules override this; any reserved word that reaches evaluation fails here.
     */
    open fun evaluate(evalContext: EvalContext, args: Any, path: Any): Any =
        throw IllegalArgumentException("reserved word: $text")

    companion object {
        // Each of these has argCount -1, so none is evaluated as a rule.
        val VAR = ScriptRule("var")
        val IF = ScriptRule("if")
        val ELSE = ScriptRule("else")
        val FOR = ScriptRule("for")
        val WHILE = ScriptRule("while")
        val DO = ScriptRule("do")
        val BREAK = ScriptRule("break")
        val CONTINUE = ScriptRule("continue")
        val RETURN = ScriptRule("return")
        val FUNCTION = ScriptRule("function")
        val NEW = ScriptRule("new")
        val TYPEOF = ScriptRule("typeof")
        val IN = ScriptRule("in")
        val INSTANCEOF = ScriptRule("instanceof")
        val DELETE = ScriptRule("delete")
        val VOID = ScriptRule("void")
        val THIS = ScriptRule("this")
        val SWITCH = ScriptRule("switch")
        val CASE = ScriptRule("case")
        val DEFAULT = ScriptRule("default")
        val TRY = ScriptRule("try")
        val CATCH = ScriptRule("catch")
        val FINALLY = ScriptRule("finally")
        val THROW = ScriptRule("throw")
        val LET = ScriptRule("let")
        val CONST = ScriptRule("const")
        val WITH = ScriptRule("with")
    }
}
