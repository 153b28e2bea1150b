/*
 * Tests the script language: RpnExpression.parse with EvalContext for expressions over a fixed
 * JSON object, and ConditionContext for statements with assignments. check evaluates each script
 * with a null default and uses the script text as the failure message.
 */
package com.kwai.network.core

import org.json.JSONException
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ScriptTest {
    private val data = JSONObject("""{"a":{"b":{"c":4}},"s":"x","n":3}""")

    private fun parse(s: String) = RpnExpression.parse(TokenReader(s, 0, s.length, TokenFactory.instance), null)

    private fun check(vararg cases: Pair<String, Any?>) =
        cases.forEach { (s, v) -> assertEquals(s, v, parse(s).evaluate(EvalContext(data), null)) }

    @Test
    fun evaluatesScriptsOverJson() {
        // 0 && $.zz short-circuits. $.n * 2 is 6, above 5, and s is x, so the ternary gives big.
        check("""{ 0 && $.zz; $.n * 2 > 5 && $.s == "x" ? "big" : null }""" to "big", "nil == null && !false" to true)
        // The assignment builds $.out and joins x with 3 into x3; the final comparison makes the
        // result a Match.
        val r = ConditionContext(data, null, null).execute("""$.out.k = $.s + $.n; $.n >= 3""")
        assertTrue(r is ScriptResult.Match)
        assertEquals("x3", r.value.getJSONObject("out")["k"])
    }

    /**
     * Logical operators yield operands, so 0 || (1 && 0) is 0, and ternaries group to the right.
     * $.n -1 subtracts to 2, and 7/2 gives 3.5, so division is not integer.
     */
    @Test
    fun precedenceGroupingAndMinus() = check(
        "1 + 2 * 3" to 7, "(1 + 2) * 3" to 9, "10 - 4 - 3" to 3, "8 / 2 / 4" to 1, "7 % 4 * 2" to 6,
        "0 || 1 && 0" to 0, "0 ? 1 : 0 ? 2 : 3" to 3, "1 < 2 == 2 > 1" to true,
        "$.n -1" to 2, "$.n - -1" to 4, "(-1) * -2" to 2, "-1 - 1" to -2, "7/2" to 3.5
    )

    @Test
    fun nestedPathsMissingKeysAndEscapes() {
        check("$.a.b.c" to 4, "$.s.x" to null, "\"\\u0041\\u00e9\\\"\\n\"" to "A\u00e9\"\n")
        assertEquals("""{"c":4}""", parse("$.a.b").evaluate(EvalContext(data), null).toString())
        // A missing key in the middle of a path throws, while a key looked up on a string value
        // gives null.
        assertThrows(JSONException::class.java) { parse("$.a.x.c").evaluate(EvalContext(data), null) }
        // nil evaluates to the default passed to evaluate.
        assertEquals("d", parse("nil").evaluate(EvalContext(data), "d"))
    }

    /**
     * Each message is checked only by prefix.
     */
    @Test
    fun rejectsMalformedScripts() = listOf(
        "(1 + 2" to "parentheses mismatched", "1 + 2)" to "parentheses mismatched",
        "1, 2" to "comma misplaced", "if (1) 2" to "syntax error", "1 + var" to "syntax error",
        "\"abc" to "string not closed", "\"\\u12\"" to "unicode error"
    ).forEach { (s, m) -> assertTrue(s, assertThrows(IllegalArgumentException::class.java) { parse(s) }.message!!.startsWith(m)) }
}
