package com.kwai.network.core

/** Reads the proto wire format from a byte array; malformed or truncated input throws. */
class CodedInputStream(private val bytes: ByteArray) {
    private var pos = 0
    /**
     * limit is the end of the message being read. delimited narrows it and then restores it.
     */
    private var limit = bytes.size
    private var depth = 0
    private var lastTag = 0

    /** The next tag, or 0 at the end of the input (or of the message being read). */
    fun readTag(): Int {
        if (pos == limit) {
            lastTag = 0
            return 0
        }
        lastTag = readRawVarint().toInt()
        // Field number 0 is invalid, so any tag below 8 throws.
        check(lastTag ushr 3 != 0) { "invalid tag $lastTag" }
        return lastTag
    }

    fun readBool() = readRawVarint() != 0L

    fun readInt32() = readRawVarint().toInt()

    fun readString(): String {
        val length = readLength()
        return String(bytes, pos, length, Charsets.UTF_8).also { pos += length }
    }

    /** Merges a length-delimited field into [msg]. */
    fun readMessage(msg: ProtoMessage) {
        delimited { msg.mergeFrom(this) }
    }

    /** Reads a message whose field 1 is a map<string, string> (entries: key 1, value 2) onto [map]. */
    fun readStringMap(map: Map<String, String>?): Map<String, String>? {
        var result = map
        while (true) {
            val tag = readTag()
            if (tag == 10) {
                // Entries go into a new map each time. A repeated key keeps the last value.
                result = (result ?: emptyMap()) + delimited { readEntry() }
            } else if (tag == 0 || !skipField(tag)) {
                return result
            }
        }
    }

    /** Skips the field of [tag], a whole group included; false at a group's end tag. */
    fun skipField(tag: Int): Boolean {
        // The low 3 bits are the wire type: 0 varint, 1 fixed 64-bit, 2 length-delimited, 5 fixed
        // 32-bit, 3 and 4 group start and end.
        when (tag and 7) {
            0 -> readRawVarint()
            1 -> skip(8)
            2 -> skip(readLength())
            5 -> skip(4)
            3 -> {
                while (true) {
                    val inner = readTag()
                    if (inner == 0 || !skipField(inner)) break
                }
                // The end tag must carry the same field number. Start tag 11 (field 1, type 3)
                // needs end tag 12.
                check(lastTag == tag + 1) { "unmatched group in tag $tag" }
            }
            // An end-group tag stops the caller's loop. The group's skipField checks that it
            // matches.
            4 -> return false
            else -> error("invalid wire type in tag $tag")
        }
        return true
    }

    private fun readEntry(): Pair<String, String> {
        // A missing key or value reads as an empty string.
        var key = ""
        var value = ""
        while (true) {
            when (val tag = readTag()) {
                0 -> return key to value
                10 -> key = readString()
                18 -> value = readString()
                else -> if (!skipField(tag)) return key to value
            }
        }
    }

    private inline fun <T> delimited(read: () -> T): T {
        val length = readLength()
        // Nesting is capped at 100, so deep input throws instead of overflowing the stack.
        check(++depth <= MAX_DEPTH) { "message nested too deeply" }
        val outerLimit = limit
        // Reads inside stop at this message's end, where readTag returns 0.
        limit = pos + length
        val result = read()
        // A message ends only at its limit, not on a group tag.
        check(lastTag == 0) { "message ended on tag $lastTag" }
        limit = outerLimit
        depth--
        return result
    }

    private fun readLength(): Int {
        val length = readRawVarint().toInt()
        // Also rejects negative lengths from oversized varints.
        check(length in 0..limit - pos) { "truncated input" }
        return length
    }

    private fun skip(count: Int) {
        check(count <= limit - pos) { "truncated input" }
        pos += count
    }

    private fun readRawVarint(): Long {
        var result = 0L
        var shift = 0
        // A varint has at most 10 bytes (shifts 0, 7, … 63). An eleventh continuation byte throws.
        while (shift < 64) {
            check(pos < limit) { "truncated input" }
            val b = bytes[pos++].toInt()
            result = result or ((b and 0x7f).toLong() shl shift)
            if (b and 0x80 == 0) return result
            shift += 7
        }
        error("malformed varint")
    }

    private companion object {
        const val MAX_DEPTH = 100
    }
}
