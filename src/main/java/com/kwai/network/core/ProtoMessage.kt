package com.kwai.network.core

/** Base of the decoded model messages; one without fields skips every field it meets. */
abstract class ProtoMessage {
    open fun mergeFrom(input: CodedInputStream): ProtoMessage {
        while (true) {
            val tag = input.readTag()
            // Ends at tag 0 or at a field it cannot skip, returning this without error.
            if (tag == 0 || !input.skipField(tag)) return this
        }
    }
}

object LockHolder {
    @JvmField
    val lock = Any()
}
