/*
 * A track id is the tag id, an underscore and a random UUID.
 */
package com.kwai.network.core

import java.util.UUID

object TrackIdGenerator {
    fun generate(tagId: String?): String = "${tagId}_${UUID.randomUUID()}"
}
