package com.kwai.network.core

import android.util.Base64

/** Decodes an ad's base64 page model; null when empty or malformed. */
fun String?.toRiaidModel(): ExtensionMessage? {
    // Null and empty both give null, without a log.
    if (isNullOrEmpty()) return null
    return try {
        // Bad base64 or a malformed message is logged and gives null.
        ExtensionMessage().apply { mergeFrom(CodedInputStream(Base64.decode(this@toRiaidModel, Base64.DEFAULT))) }
    } catch (e: Exception) {
        AdLogger.error("RiaidModel", "decode failed", e)
        null
    }
}

fun isRiaidValid(biz: String, model: ExtensionMessage?): Boolean {
    if (model == null) AdLogger.warn("RiaidModel", "$biz riaid model is not valid")
    return model != null
}
