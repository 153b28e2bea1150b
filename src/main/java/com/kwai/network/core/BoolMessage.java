/*
 * Parses a message holding a single boolean from a CodedInputStream into enabled, skipping any
 * other field.
 */
package com.kwai.network.core;

public final class BoolMessage extends ProtoMessage {

    public boolean enabled;

    @Override
    public ProtoMessage mergeFrom(CodedInputStream input) {
        for (;;) {
            int tag = input.readTag();
            switch (tag) {
                case 0:
                    return this;
                // Tag 8 is field 1 as a varint; if it appears again, the later value overwrites
                // enabled.
                case 8:
                    enabled = input.readBool();
                    break;
                default:
                    if (!input.skipField(tag)) {
                        return this;
                    }
                    break;
            }
        }
    }

    public BoolMessage() {
        clear();
    }

    public BoolMessage clear() {
        enabled = false;
        return this;
    }
}
