/*
 * Writes lowercase hex, two digits per byte: bytes 0x0A and 0xFF give "0aff".
 */
package com.kwai.network.core

object HexEncoder {
    fun encode(bytes: ByteArray): String = bytes.joinToString("") { "%02x".format(it) }
}
