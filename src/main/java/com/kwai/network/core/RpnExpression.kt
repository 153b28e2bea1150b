/*
 * Parses a token stream into a sequence of reverse Polish statements and evaluates them in order.
 * RpnParser.parse runs a shunting-yard conversion on each statement. Operands and zero-argument
 * tokens go straight to the output list, and operators wait on a stack until priority and
 * associativity pop them. A braced block is parsed recursively into a nested RpnExpression that
 * becomes one operand. Each non-empty statement becomes an RpnNode, and evaluate runs the nodes in
 * order and returns the last result.
 */
package com.kwai.network.core

import java.util.Stack

import org.json.JSONException

/**
 * Holds one RPN node per statement of a parsed script; statements are separated by semicolons and
 * a block ends at the closing brace.
 */
class RpnExpression(
    val nodes: List<RpnNode>,
    src: String
) : Evaluable {

    @Throws(JSONException::class)
    override fun evaluate(context: EvalContext, defaultValue: Any?): Any? {
        // With no nodes the loop never runs and null is returned, not defaultValue.
        var r: Any? = null
        for (node in nodes) {
            // Earlier results are only visible through the context.
            r = node.evaluate(context, defaultValue)
        }
        return r
    }

    companion object RpnParser {

        fun parse(
            tokenReader: TokenReader,
            name: String?
        ): RpnExpression {
            // This is the start of the whole block; it is shadowed inside the loop, but the final
            // source slice still uses this one.
            val startPos = tokenReader.pos
            val nodes = mutableListOf<RpnNode>()

            // Outer loop reads one statement per pass until the reader is exhausted or reaches
            // the closing brace; stray semicolons yield no node.
            while (true) {
                val token = tokenReader.nextToken()
                if (token == null || token == Token.CLOSE_BRACKET) {
                    break
                } else if (token == Token.SEMICOLON) {
                    continue
                }
                // Rewinds over the first token of the statement so the inner loop reads it again.
                tokenReader.reset()
                // The name only labels error messages, so in a nested parse called with "block"
                // the third statement is "block.block[2]".
                val nodeName = if (!name.isNullOrEmpty()) {
                    "$name.block[${nodes.size}]"
                } else {
                    "root[${nodes.size}]"
                }

                // 解析元素
                var expressNode: RpnNode? = null
                // operands is the RPN output in order, and operators holds tokens not yet emitted.
                val operands = mutableListOf<Any>()
                val operators = Stack<Token>()
                val startPos = tokenReader.pos
                loop@ while (true) {
                    val value = tokenReader.nextToken() ?: break
                    when (value) {
                        is Number, is String, is AbstractPathNode -> {
                            operands.add(value)
                        }

                        is Token -> {
                            when {
                                // A token with the low flag bit set skips every case below and is
                                // pushed without popping anything; it is emitted later, when it is
                                // on top after a close paren has removed its open paren.
                                value.flags and 1 == 0 -> {
                                    when {
                                        // A comma flushes operators back to the nearest open
                                        // paren, which stays on the stack, and the comma itself is
                                        // never emitted; a comma outside parentheses throws.
                                        value == Token.COMMA -> {
                                            // 逗号，将运算符压入操作数列表
                                            while (operators.isNotEmpty() &&
                                                operators.peek() != Token.OPEN_PAREN
                                            ) {
                                                operands.add(operators.pop())
                                            }
                                            if (operators.isEmpty()) {
                                                throw IllegalArgumentException("comma misplaced or parentheses mismatched: $tokenReader ($nodeName)")
                                            }
                                            continue@loop
                                        }

                                        value == Token.OPEN_PAREN -> {
                                            // 左括号，在下面压入运算符栈
                                        }

                                        value == Token.CLOSE_PAREN -> {
                                            // 右括号
                                            while (operators.isNotEmpty() && operators.peek() != Token.OPEN_PAREN) {
                                                operands.add(operators.pop())
                                            }
                                            if (operators.isEmpty()) {
                                                throw IllegalArgumentException("parentheses mismatched: $tokenReader ($nodeName)")
                                            }
                                            // This drops the matching open paren; if the token
                                            // beneath it has the low flag bit set it is emitted
                                            // now, so f ( a , b ) with f flagged gives a b f.
                                            operators.pop()
                                            if (operators.isNotEmpty()) {
                                                val top = operators.peek()
                                                if (top.flags and 1 != 0) {
                                                    operands.add(operators.pop())
                                                }
                                            }
                                            continue@loop
                                        }

                                        // The semicolon ends the statement and is consumed here.
                                        value == Token.SEMICOLON -> {
                                            break@loop
                                        }

                                        // The closing brace is left unread, so the outer loop ends
                                        // this block's parse on it and the enclosing parse goes on.
                                        value == Token.CLOSE_BRACKET -> {
                                            tokenReader.reset()
                                            break@loop
                                        }

                                        value == Token.OPEN_BRACKET -> {
                                            // The recursive call consumes tokens up to and
                                            // including the matching close brace, and the whole
                                            // block becomes a single operand.
                                            operands.add(parse(tokenReader, "block"))
                                            continue@loop
                                        }

                                        // Tokens that take no arguments are emitted at once as
                                        // operands and never enter the stack.
                                        value.argCount == 0 -> {
                                            operands.add(value)
                                            continue@loop
                                        }

                                        else -> {
                                            // This pops the operators that must apply first: for
                                            // assoc 1 those of equal or higher priority, for assoc
                                            // 2 only strictly higher. With assoc 1, a - b - c
                                            // gives a b - c -, while an assoc 2 operator op in x
                                            // op y op z gives x y z op op.
                                            while (operators.isNotEmpty()) {
                                                var hasOperator = false
                                                val top = operators.peek()
                                                if (value.assoc == 1 && value.priority <= top.priority) {
                                                    hasOperator = true
                                                } else if (value.assoc == 2 && value.priority < top.priority) {
                                                    hasOperator = true
                                                }
                                                if (!hasOperator) {
                                                    break
                                                } else {
                                                    operands.add(operators.pop())
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            // 运算符，暂时放到运算符栈中
                            operators.push(value)
                        }

                        else -> {
                            throw IllegalArgumentException("unknown token $value: $tokenReader ($nodeName)")
                        }
                    }
                }
                // 将剩余的操作符依次加入操作数栈中
                while (operators.isNotEmpty()) {
                    val value = operators.pop()
                    // An open paren still on the stack was never closed.
                    if (value == Token.OPEN_PAREN) {
                        throw IllegalArgumentException("parentheses mismatched: $tokenReader ($nodeName)")
                    }
                    // 没有结合关系的运算符视为语法错误
                    if (value.assoc == 0) {
                        throw IllegalArgumentException("syntax error: $tokenReader ($nodeName)")
                    }
                    operands.add(value)
                }
                // A statement with no output, such as "()", adds no node.
                if (operands.isNotEmpty()) {
                    val src =
                        tokenReader.src.substring(startPos, tokenReader.pos).trim { it <= ' ' }
                    expressNode = RpnNode(operands, src)
                }
                if (expressNode != null) {
                    nodes.add(expressNode)
                }
            }
            val rpn = tokenReader.src.substring(startPos, tokenReader.pos)
            return RpnExpression(nodes, rpn)
        }
    }
}
