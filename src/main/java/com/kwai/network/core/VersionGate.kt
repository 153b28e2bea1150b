/*
 * isValid rechecks on every read whether the fixed string "1.2.14" ends with "888".
 */
package com.kwai.network.core

import kotlin.jvm.JvmStatic

object VersionGate {
    @get:JvmStatic
    val isValid: Boolean
        get() = checkVersion()

    fun checkVersion(): Boolean {
        return "1.2.14".endsWith("888")
    }
}
