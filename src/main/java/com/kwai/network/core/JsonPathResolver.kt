package com.kwai.network.core

import org.json.JSONObject

/**
 * JsonPath 路径解析器
 *
 * 支持点号分隔的路径语法，用于从 JSONObject 中提取嵌套的数据。
 *
 * 支持的路径格式：
 * - 单层：`"body"`
 * - 嵌套：`"body.response"`
 * - 深层：`"body.response.response.data"`
 *
 * 特性：
 * - 自动处理中间节点为 null 的情况
 * - 中间节点遇到 PathNode 时委托 resolve 剩余路径
 * - 路径为空时返回原对象
 *
 * 使用示例：
 * ```kotlin
 * val data = JSONObject("""{"user": {"name": "John"}}""")
 * val name = JsonPathResolver.getValueByPath(data, "user.name")
 * // 返回 "John"
 * ```
 */
internal object JsonPathResolver {
    /**
     * 根据路径字符串从数据对象中提取值
     *
     * @param data 数据对象，通常是 JSONObject
     * @param path 使用点号分隔的路径字符串，如 "body.response.data"
     * @return 路径指向的值，途中遇到 null 时返回 null
     */
    fun getValueByPath(data: Any?, path: String?): Any? {
        // Null data gives null even when the path is empty.
        if (data == null) {
            return null
        }
        if (path.isNullOrEmpty()) {
            return data
        }

        var currentObject: Any? = data
        var start = 0
        val pathLength = path.length

        while (start < pathLength && currentObject != null) {
            val curNode = currentObject

            // A PathNode resolves the whole rest of the path itself, dots included.
            if (curNode is PathNode) {
                return curNode.resolve(path.substring(start))
            }

            val dotIndex = path.indexOf('.', start)
            val key: String
            if (dotIndex < 0) {
                key = path.substring(start)
                start = pathLength // 结束循环
            } else {
                key = path.substring(start, dotIndex)
                start = dotIndex + 1
            }

            // Empty segments from doubled, leading or trailing dots are skipped, so "a..b" reads
            // like "a.b".
            if (key.isNotEmpty()) {
                currentObject = when {
                    // JSONObject.get throws when the key is absent, unlike the Map branch, which
                    // gives null.
                    curNode is JSONObject -> curNode.get(key)
                    curNode is Map<*, *> -> curNode[key]
                    else -> null // 中间节点不是对象，返回 null
                }
            }
        }

        return currentObject
    }
}
