/*
 * Parses a message with an int value and an optional NestedMessage from a CodedInputStream; a
 * field 1 integer is consumed but not kept, and unknown fields are skipped.
 */
package com.kwai.network.core;

public final class IntMessage extends ProtoMessage {

    public int value;
    public NestedMessage nested;

    @Override
    public ProtoMessage mergeFrom(CodedInputStream input) {
        for (;;) {
            int tag = input.readTag();
            switch (tag) {
                case 0:
                    return this;
                case 8:
                    // field 1 is read and discarded
                    input.readInt32();
                    break;
                // Tag 16 is field 2 as a varint; a later occurrence overwrites value.
                case 16:
                    value = input.readInt32();
                    break;
                // The nested message is created on first sight and reused, so repeated occurrences
                // are read into the same instance.
                case 26:
                    if (nested == null) {
                        nested = new NestedMessage();
                    }
                    input.readMessage(nested);
                    break;
                default:
                    if (!input.skipField(tag)) {
                        return this;
                    }
                    break;
            }
        }
    }

    public IntMessage() {
        clear();
    }

    public IntMessage clear() {
        value = 0;
        nested = null;
        return this;
    }
}
