/*
 * Funnels every typed read through getValue, and isEnabled is the same as getBooleanSwitch. Any
 * exception while reading storage is logged and yields null, so the typed reads fall back to their
 * default.
 */
package com.kwai.network.core

import org.json.JSONArray
import org.json.JSONObject

/**
 * Reads the switches that AllianceSwitchConfigManager.saveAll stored: the biz index, then each
 * biz's `{"biz":..,"values":{..}}` entry; the first biz whose values hold the key wins.
 */
class ConfigServiceImpl : ConfigService {

    override fun isEnabled(key: FeatureKey, default: Boolean): Boolean = getBooleanSwitch(key, default)

    /**
     * Only the exact strings "true" and "false" count, so a stored "1" or "TRUE" gives the
     * default.
     */
    override fun getBooleanSwitch(key: FeatureKey, default: Boolean): Boolean =
        getValue(key)?.toString()?.toBooleanStrictOrNull() ?: default

    /**
     * Numbers are truncated, so 2.9 gives 2; the string "30" gives 30 and "abc" gives the default.
     */
    override fun getLong(key: FeatureKey, default: Long): Long =
        when (val v = getValue(key)) {
            is Number -> v.toLong()
            else -> v?.toString()?.toLongOrNull() ?: default
        }

    override fun getValue(key: FeatureKey): Any? = try {
        val index = JSONArray(SharedPrefsHelper.getString(SP_FILE, SP_KEY_BIZ, null) ?: "[]")
        (0 until index.length()).firstNotNullOfOrNull { i ->
            val entry = SharedPrefsHelper.getString(SP_FILE, index.optString(i), null)
            val values = entry?.let { JSONObject(it).optJSONObject("values") }
            // A JSON null counts as absent, so a later biz can still supply the key, while a
            // malformed entry throws and ends the whole search with null.
            values?.opt(key.name)?.takeIf { it != JSONObject.NULL }
        }
    } catch (e: Exception) {
        AdLogger.warn(TAG, "getValue ${key.name}: $e")
        null
    }

    companion object {
        const val TAG = "ConfigServiceImpl"
        const val SP_FILE = "alliance_sp_switch"
        const val SP_KEY_BIZ = "key_alliance_sp_switch_biz"
    }
}
