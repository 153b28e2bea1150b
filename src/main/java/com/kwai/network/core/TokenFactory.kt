/*
 * Holds the lexer's lookup tables. Single-character tokens sit in an array indexed by char code,
 * and every token and keyword is mapped by its text. A priority-sorted list of NodeFactory objects
 * resolves all other identifiers to path nodes. The shared instance is filled at class load with
 * operators, script keywords and the literal and JSON-path factories. The copy constructor builds
 * new containers holding the same entries, so additions to a copy leave the shared instance
 * unchanged.
 */
package com.kwai.network.core

class TokenFactory {

    val tokenTable: Array<Token?>

    val tokenMap: HashMap<String, Token>

    val nodeFactories: ArrayList<NodeFactory>

    constructor() {
        // 127 slots cover char codes 0 to 126, so a single-character token must have a code below
        // 127.
        tokenTable = arrayOfNulls<Token>(127)
        tokenMap = hashMapOf()
        nodeFactories = arrayListOf()
    }

    constructor(copyFrom: TokenFactory) {
        this.tokenTable = copyFrom.tokenTable.copyOf()
        this.tokenMap = HashMap(copyFrom.tokenMap)
        this.nodeFactories = ArrayList(copyFrom.nodeFactories)
    }

    fun register(op: Token): Unit {
        // Only one-character texts go into the array; every text, one character or longer, goes
        // into the map.
        if (op.text.length == 1) {
            tokenTable[op.text[0].code] = op
        }
        tokenMap[op.text] = op
    }

    /**
     * Factories are tried in sorted order and the first non-null node wins; if none matches,
     * IllegalArgumentException is thrown.
     */
    fun findNode(name: String): AbstractPathNode {
        for (factory in nodeFactories) {
            val node = factory.find(name)
            if (node != null) {
                return node
            }
        }
        throw IllegalArgumentException("unknown ref: $name")
    }

    fun addFactories(vararg factory: NodeFactory) {
        for (item in factory) {
            // Duplicates are detected by equals and skipped.
            if (!nodeFactories.contains(item)) {
                nodeFactories.add(item)
            }
        }
        // The whole list is re-sorted after each call, so findNode always follows
        // NodeFactoryComparator's order.
        val list = nodeFactories.sortedWith(comparator)
        nodeFactories.clear()
        nodeFactories.addAll(list)
    }

    companion object {
        val instance = TokenFactory()

        val comparator = NodeFactoryComparator()

        init {
            val tokens = arrayOf(
                Token.MULTIPLY, Token.DIVIDE, Token.MINUS, Token.PLUS, Token.MOD, Token.NOT, Token.LT, Token.LE,
                Token.GT, Token.GE, Token.EQ, Token.NE, Token.AND, Token.OR, Token.ASSIGN, Token.OPEN_PAREN,
                Token.CLOSE_PAREN, Token.OPEN_BRACKET, Token.CLOSE_BRACKET, Token.COMMA, Token.SEMICOLON,
                Token.QUESTION, Token.COLON
            )
            for (token in tokens) {
                if (token.text.length == 1) {
                    instance.tokenTable[token.text[0].code] = token
                }
                instance.tokenMap[token.text] = token
            }
            val rules = arrayOf(
                ScriptRule.VAR, ScriptRule.IF, ScriptRule.ELSE, ScriptRule.FOR, ScriptRule.WHILE, ScriptRule.DO,
                ScriptRule.BREAK, ScriptRule.CONTINUE, ScriptRule.RETURN, ScriptRule.FUNCTION, ScriptRule.NEW,
                ScriptRule.TYPEOF, ScriptRule.IN, ScriptRule.INSTANCEOF, ScriptRule.DELETE, ScriptRule.VOID,
                ScriptRule.THIS, ScriptRule.SWITCH, ScriptRule.CASE, ScriptRule.DEFAULT, ScriptRule.TRY,
                ScriptRule.CATCH, ScriptRule.FINALLY, ScriptRule.THROW, ScriptRule.LET, ScriptRule.CONST,
                ScriptRule.WITH
            )
            for (rule in rules) {
                instance.register(rule)
            }
            // NodeFactoryComparator decides the order between these two factories.
            instance.addFactories(LiteralNode.factory, JsonPathNode.FACTORY)
        }
    }
}
