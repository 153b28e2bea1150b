/*
 * Splits src between start and end into tokens, one per nextToken call. A token is an Int or
 * Double, a string literal, a Token operator or keyword, or a path node from the TokenFactory. pos
 * is the cursor, and mark records where the last call began so that reset can rewind exactly one
 * token. lastToken decides whether a '-' starts a negative number. toString shows up to about 30
 * characters either side of pos with a caret, for error messages.
 */
package com.kwai.network.core

class TokenReader(src: String, val start: Int, val end: Int, tokenFactory: TokenFactory) {

    val src: String = src
    val chars = src.toCharArray()
    val factory: TokenFactory = tokenFactory

    var pos: Int = start
    var mark: Int = -1
    var lastToken: Any? = null

    /**
     * A name containing a dot skips the operator and keyword map and goes straight to the node
     * factories, so "a.b" can never match a keyword; an unknown name is rethrown with the source
     * position attached.
     */
    fun symbolToken(name: StringBuilder?, dotIndex: Int): Any {
        val idName = name.toString()
        if (dotIndex == -1) {
            val builtinOperator = factory.tokenMap[name.toString()]
            if (builtinOperator != null) {
                return builtinOperator
            }
        }
        try {
            return factory.findNode(idName)
        } catch (e: IllegalArgumentException) {
            throw IllegalArgumentException("${e.message}: $this")
        }
    }

    /**
     * A dotless literal is tried as an Int first; "3000000000" overflows Int, so it falls through
     * and becomes the Double 3.0E9.
     */
    private fun parseNumber(literal: String, dotIndex: Int): Any {
        if (dotIndex == -1) {
            try {
                return literal.toInt()
            } catch (e: NumberFormatException) {
            }
        }
        return literal.toDouble()
    }

    fun nextToken(): Any? {
        // After the first significant character, exactly one of these builders is non-null, and
        // that builder decides how the loop reads each following char.
        var identName: StringBuilder? = null
        var numberLit: StringBuilder? = null
        var dotIndex: Int = -1
        var stringLit: StringBuilder? = null

        // Set before skipping whitespace, so reset rewinds to before any leading blanks as well.
        mark = pos

        scan@ while (pos < end) {
            val c = chars[pos]

            if (numberLit != null) {
                if ((c in '0'..'9') || c == '.') {
                    // For "1.5", dotIndex becomes 1, so parseNumber skips toInt and returns 1.5.
                    if (c == '.') {
                        dotIndex = numberLit.length
                    }
                    numberLit.append(c)
                } else {
                    // The terminating char is not consumed; pos stays on it, so the next call
                    // starts there.
                    return parseNumber(numberLit.toString(), dotIndex).also {
                        this.lastToken = it
                    }
                }
            } else if (identName != null) {
                if ((c in '0'..'9') || (c in 'a'..'z') || c == '_' || (c in 'A'..'Z') || c == '$') {
                    identName.append(c)
                } else if (c == '.') {
                    // The dot stays in the name and dotIndex marks it, so a name like "$.data"
                    // goes to the node factories.
                    dotIndex = identName.length
                    identName.append(c)
                } else {
                    return symbolToken(identName, dotIndex).also {
                        this.lastToken = it
                    }
                }
            } else if (stringLit != null) {
                if (c == '\\') {
                    // A backslash at the very end sees NUL, falls into the else branch and throws.
                    val nextChar = if (pos + 1 < end) chars[pos + 1] else 0.toChar()
                    when (nextChar) {
                        '\\' -> {
                            stringLit.append('\\')
                        }
                        '"' -> {
                            stringLit.append('"')
                        }
                        '\'' -> {
                            stringLit.append('\'')
                        }
                        'n' -> {
                            stringLit.append('\n')
                        }
                        'r' -> {
                            stringLit.append('\r')
                        }
                        'b' -> {
                            stringLit.append('\b')
                        }
                        'f' -> {
                            stringLit.append('\u000C')
                        }
                        't' -> {
                            stringLit.append('\t')
                        }
                        'u' -> {
                            if (pos + 5 >= end) {
                                throw IllegalArgumentException("unicode error: $this")
                            }
                            try {
                                stringLit.append(src.substring(pos + 2, pos + 6).toInt(16).toChar())
                            } catch (e: NumberFormatException) {
                                throw IllegalArgumentException("unicode error: $this")
                            }
                            // skip the backslash, the 'u' and the four hex digits
                            pos += 6
                            continue@scan
                        }
                        else -> {
                            // Any other escape letter is rejected.
                            throw IllegalArgumentException("unicode error: $this")
                        }
                    }
                    // Skips the backslash and the escaped character.
                    pos += 2
                    continue@scan
                }
                if (c == '"') { // end of string
                    // Only a double quote ends a string; a single quote is kept as an ordinary
                    // character.
                    pos++
                    return stringLit.toString().also {
                        this.lastToken = it
                    }
                }
                stringLit.append(c)
            } else {
                when {
                    (c in '0'..'9') || c == '.' -> {
                        // A leading dot also starts a number, so ".5" reads as 0.5.
                        numberLit = StringBuilder()
                        numberLit.append(c)
                    }
                    // Whitespace is skipped by the pos++ at the end of the loop.
                    c == ' ' || c == '\t' || c == '\n' || c == '\r' -> {
                    }
                    (c in 'a'..'z') || c == '_' || (c in 'A'..'Z') || c == '$' -> {
                        identName = StringBuilder()
                        identName.append(c)
                    }
                    c == '"' -> {
                        stringLit = StringBuilder()
                    }
                    // a minus where an operand is expected starts a negative number
                    c == '-' && (lastToken == null || (lastToken is Token && lastToken != Token.CLOSE_PAREN)) -> {
                        numberLit = StringBuilder()
                        numberLit.append(c)
                    }
                    else -> {
                        // One character of lookahead, with NUL standing in past the end.
                        val next = if (pos + 1 < end) chars[pos + 1] else 0.toChar()
                        if (next == '=') {
                            // Only >=, <=, != and == are two-character tokens; "+=" falls through,
                            // and '+' is read on its own.
                            when (c) {
                                '>' -> {
                                    pos += 2
                                    return Token.GE.also {
                                        this.lastToken = it
                                    }
                                }
                                '<' -> {
                                    pos += 2
                                    return Token.LE.also {
                                        this.lastToken = it
                                    }
                                }
                                '!' -> {
                                    pos += 2
                                    return Token.NE.also {
                                        this.lastToken = it
                                    }
                                }
                                '=' -> {
                                    pos += 2
                                    return Token.EQ.also {
                                        this.lastToken = it
                                    }
                                }
                            }
                        } else if (c == '&' && next == '&') {
                            pos += 2
                            return Token.AND.also {
                                this.lastToken = it
                            }
                        } else if (c == '|' && next == '|') {
                            pos += 2
                            return Token.OR.also {
                                this.lastToken = it
                            }
                        }
                        // Characters with a code of 127 or above are past the array and go
                        // straight to the syntax error.
                        if (c.code < factory.tokenTable.size) {
                            val op = factory.tokenTable[c.code]
                            if (op != null) {
                                pos++
                                return op.also {
                                    this.lastToken = it
                                }
                            }
                        }
                        // No builder or operator matched this character, so the input cannot be
                        // read here.
                        throw IllegalArgumentException("syntax error: $this")
                    }
                }
            }
            pos++
        }
        // At end of input an open number or identifier is completed, while an open string is an
        // error.
        if (numberLit != null) {
            return parseNumber(numberLit.toString(), dotIndex).also {
                this.lastToken = it
            }
        }
        if (stringLit != null) {
            throw IllegalArgumentException("string not closed: $this")
        }
        if (identName != null) {
            return symbolToken(identName, dotIndex).also {
                this.lastToken = it
            }
        }
        // null marks end of input and is also recorded as lastToken.
        return null.also {
            this.lastToken = it
        }
    }

    /**
     * Allows only one step back: a second reset without a nextToken in between throws, because
     * mark is cleared.
     */
    fun reset() {
        if (mark == -1) {
            throw IllegalStateException()
        }
        pos = mark
        mark = -1
        // Clearing lastToken means a '-' read right after the reset is treated as the start of a
        // negative number.
        lastToken = null
    }

    override fun toString(): String {
        // Steps back one character so the window is built around the last character consumed.
        var end = pos

        if (end > start) {
            end -= 1
        }

        var backPos = end
        val backLimit = maxOf(end - 30, start)
        // Walks back at most 30 characters, stopping just after a ';', '{' or '}'.
        while (backPos > backLimit) {
            val c = chars[backPos - 1]
            if (c == ';' || c == '{' || c == '}') {
                break
            }
            backPos--
        }

        var forwardPos = end
        val forwardLimit = minOf(end + 30, this.end)
        // Walks forward at most 30 characters and includes the first ';', '{' or '}' it meets.
        while (forwardPos < forwardLimit) {
            val c = chars[forwardPos]
            if (c == ';' || c == '{' || c == '}') {
                forwardPos++
                break
            }
            forwardPos++
        }

        // The caret sits at pos; trim strips spaces and control characters from both ends.
        return (src.substring(backPos, pos) + "^" + src.substring(pos, forwardPos)).trim { it <= ' ' }
    }
}
