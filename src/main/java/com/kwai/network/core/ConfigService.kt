/*
 * Reads feature switches by key; each typed read takes a default for when no value is found.
 */
package com.kwai.network.core

interface ConfigService {
    fun isEnabled(key: FeatureKey, default: Boolean): Boolean
    fun getLong(key: FeatureKey, default: Long): Long
    fun getBooleanSwitch(key: FeatureKey, default: Boolean): Boolean
    fun getValue(key: FeatureKey): Any?
}
