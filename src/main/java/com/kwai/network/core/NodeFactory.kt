package com.kwai.network.core

/** Turns a name of a script into a node, or null when the name is not its kind. */
abstract class NodeFactory {
    abstract fun find(name: String): AbstractPathNode?

    abstract fun priority(): Int
}

/**
 * Name lookup is the same as creation, so every find builds a fresh node.
 */
abstract class PathNodeFactory : NodeFactory() {
    abstract fun create(s: String): AbstractPathNode?

    override fun find(name: String) = create(name)
}

/** Lower priority() is asked first. */
class NodeFactoryComparator : Comparator<NodeFactory> {
    /**
     * Sorting with this puts lower priority() first; a stable sort keeps equal priorities in input
     * order.
     */
    override fun compare(a: NodeFactory, b: NodeFactory) = a.priority().compareTo(b.priority())
}
