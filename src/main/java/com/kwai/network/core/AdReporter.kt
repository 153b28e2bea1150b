package com.kwai.network.core

import org.json.JSONObject

/** Hands each received ad to the data monitor. */
interface AdReporter {
    fun report(data: Any?, dataType: String, wrapper: AdInfoWrapper<*>)
}

/** Lets rule scripts read an ad model by path: fields by name, list items by index. */
class AdInfoWrapper<T>(val data: T) : PathNode {
    /**
     * Empty segments are dropped, so "a..b" reads like "a.b". Once a step yields null, the rest of
     * the path yields null.
     */
    override fun resolve(path: String): Any? = path.split('.').filter { it.isNotEmpty() }.fold(data as Any?) { obj, key ->
        when (obj) {
            null -> null
            is JSONObject -> obj.opt(key)
            is Map<*, *> -> obj[key]
            is List<*> -> key.toIntOrNull()?.let { obj.getOrNull(it) }
            else -> generateSequence<Class<*>>(obj.javaClass) { it.superclass }
                .firstNotNullOfOrNull { c -> c.declaredFields.firstOrNull { it.name == key } }
                ?.apply { isAccessible = true }?.get(obj)
        }
    }
}

/** Runs the data-monitor rules of the data type over each received ad, off the main thread. */
class DataMonitorAdReporter : AdReporter {
    override fun report(data: Any?, dataType: String, wrapper: AdInfoWrapper<*>) {
        // The rules run on ServiceProvider's executor, so report returns before they are checked.
        ServiceProvider.execute(Runnable { DataErrorReporter(wrapper, dataType, null).check() })
    }
}
