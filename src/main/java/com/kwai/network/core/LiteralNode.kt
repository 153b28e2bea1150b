/*
 * Path nodes that evaluate to a fixed value whatever the context or target. The companion
 * registers null, nil, true and false by name in a shared map. Its factory lets TokenFactory
 * resolve those names to these nodes, with priority 5.
 */
package com.kwai.network.core

class LiteralNode(name: String, val value: Any?) : AbstractPathNode(name) {

    override fun evaluate(context: EvalContext?, target: Any?) =
        value

    class Registry {

        fun register(c: LiteralNode) {
            // Registering the same name again replaces the earlier node.
            nodes[c.name] = c
        }

    }

    companion object {

        val registry = Registry()

        val nodes: HashMap<String, LiteralNode> = HashMap()

        val factory = object : NodeFactory() {
            override fun find(name: String): AbstractPathNode? =
                nodes[name]

            override fun priority(): Int = 5;
        }

        val nullNode = LiteralNode("null", null)
        val nilNode = LiteralNode("nil", null)
        val trueNode = LiteralNode("true", true)
        val falseNode = LiteralNode("false", false)

        init {
            registry.register(nullNode)
            registry.register(nilNode)
            registry.register(trueNode)
            registry.register(falseNode)
        }

    }

}
