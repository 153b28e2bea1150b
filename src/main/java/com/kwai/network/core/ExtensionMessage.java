/*
 * Parses a message made of nineteen optional nested submessages from a CodedInputStream, one
 * public field per submessage. mergeFrom reads tags in a loop, creates the matching submessage on
 * first sight and reads into it, and skips unrecognized fields. It stops on a zero tag or when
 * skipping fails. The constructor calls clear so every field starts null, and clear can also reset
 * an instance before merging again. emptyArray hands out one shared zero-length array, created on
 * first use under a lock.
 */
package com.kwai.network.core;

public final class ExtensionMessage extends ProtoMessage {

    /**
     * Volatile so that a thread seeing a non-null reference outside the lock in emptyArray also
     * sees the fully published array.
     */
    public static volatile ExtensionMessage[] cachedEmptyArray;
    public static ExtensionMessage[] emptyArray() {
        // Lazily initializes the empty array
        if (cachedEmptyArray == null) {
            // The second null check inside the lock stops two threads that both saw null from each
            // creating an array; the first one in assigns it, and the others reuse it.
            synchronized (LockHolder.lock) {
                if (cachedEmptyArray == null) {
                    cachedEmptyArray = new ExtensionMessage[0];
                }
            }
        }
        // Every call after the first returns the same zero-length instance.
        return cachedEmptyArray;
    }

    /**
     * Each submessage field stays null until its tag is read, so a submessage absent from the
     * input leaves its field null.
     */
    public Message1 field1;
    public ActionEvent actionEvent;
    public Message3 field3;
    public Message4 field4;
    public Message5 field5;
    public Message6 field6;
    public ActionParams actionParams;
    public Message8 field8;
    public ConversionAction conversionAction;
    public Message10 field10;
    public Message11 field11;
    public Message12 field12;
    public Message13 field13;
    public Message14 field14;
    public Message15 field15;
    public Message16 field16;
    public Message17 field17;
    public Message18 field18;
    public Message19 field19;

    @Override
    public ProtoMessage mergeFrom(CodedInputStream input) {
        for (;;) {
            int tag = input.readTag();
            switch (tag) {
                // A zero tag ends the loop and returns the message built so far.
                case 0:
                    return this;
                // In the protobuf wire format a tag is field number * 8 + wire type, so 10 = 1 * 8
                // + 2 is field 1, length-delimited; each later case adds 8, ending at 154 = 19 * 8
                // + 2.
                case 10:
                    if (field1 == null) {
                        field1 = new Message1();
                    }
                    // An existing instance is reused, so when the same tag appears twice the
                    // second payload is read into the object already holding the first instead of
                    // replacing it.
                    input.readMessage(field1);
                    break;
                case 18:
                    if (actionEvent == null) {
                        actionEvent = new ActionEvent();
                    }
                    input.readMessage(actionEvent);
                    break;
                case 26:
                    if (field3 == null) {
                        field3 = new Message3();
                    }
                    input.readMessage(field3);
                    break;
                case 34:
                    if (field4 == null) {
                        field4 = new Message4();
                    }
                    input.readMessage(field4);
                    break;
                case 42:
                    if (field5 == null) {
                        field5 = new Message5();
                    }
                    input.readMessage(field5);
                    break;
                case 50:
                    if (field6 == null) {
                        field6 = new Message6();
                    }
                    input.readMessage(field6);
                    break;
                case 58:
                    if (actionParams == null) {
                        actionParams = new ActionParams();
                    }
                    input.readMessage(actionParams);
                    break;
                case 66:
                    if (field8 == null) {
                        field8 = new Message8();
                    }
                    input.readMessage(field8);
                    break;
                case 74:
                    if (conversionAction == null) {
                        conversionAction = new ConversionAction();
                    }
                    input.readMessage(conversionAction);
                    break;
                case 82:
                    if (field10 == null) {
                        field10 = new Message10();
                    }
                    input.readMessage(field10);
                    break;
                case 90:
                    if (field11 == null) {
                        field11 = new Message11();
                    }
                    input.readMessage(field11);
                    break;
                case 98:
                    if (field12 == null) {
                        field12 = new Message12();
                    }
                    input.readMessage(field12);
                    break;
                case 106:
                    if (field13 == null) {
                        field13 = new Message13();
                    }
                    input.readMessage(field13);
                    break;
                case 114:
                    if (field14 == null) {
                        field14 = new Message14();
                    }
                    input.readMessage(field14);
                    break;
                case 122:
                    if (field15 == null) {
                        field15 = new Message15();
                    }
                    input.readMessage(field15);
                    break;
                case 130:
                    if (field16 == null) {
                        field16 = new Message16();
                    }
                    input.readMessage(field16);
                    break;
                case 138:
                    if (field17 == null) {
                        field17 = new Message17();
                    }
                    input.readMessage(field17);
                    break;
                case 146:
                    if (field18 == null) {
                        field18 = new Message18();
                    }
                    input.readMessage(field18);
                    break;
                case 154:
                    if (field19 == null) {
                        field19 = new Message19();
                    }
                    input.readMessage(field19);
                    break;
                // Unrecognized tags are skipped; when skipField returns false, parsing stops and
                // the partly filled message is returned.
                default:
                    if (!input.skipField(tag)) {
                        return this;
                    }
                    break;
            }
        }
    }

    public ExtensionMessage() {
        clear();
    }

    /**
     * Returns this so calls can be chained, e.g. msg.clear().mergeFrom(input) to reuse an instance
     * for a new parse.
     */
    public ExtensionMessage clear() {
        field1 = null;
        actionEvent = null;
        field3 = null;
        field4 = null;
        field5 = null;
        field6 = null;
        actionParams = null;
        field8 = null;
        conversionAction = null;
        field10 = null;
        field11 = null;
        field12 = null;
        field13 = null;
        field14 = null;
        field15 = null;
        field16 = null;
        field17 = null;
        field18 = null;
        field19 = null;
        return this;
    }
}
