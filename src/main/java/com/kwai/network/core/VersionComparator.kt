package com.kwai.network.core

import kotlin.math.sign

internal object VersionComparator {

    /**
     * 比较两个版本号字符串
     *
     * @param v1 版本号1 (例如: "1.2.3")
     * @param v2 版本号2 (例如: "1.2.4")
     * @return 正数表示v1大于v2，负数表示v1小于v2，0表示相等
     */
    fun compareVersion(v1: String, v2: String): Int {
        // Trailing empty segments are dropped, so "1.2." compares equal to "1.2".
        val parts1 = v1.split("\\.".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        val parts2 = v2.split("\\.".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()

        var i = 0
        while (i < parts1.size && i < parts2.size) {
            if (parts1[i] == parts2[i]) {
                i++
                continue
            }

            // 尝试数值比较
            try {
                val num1 = parts1[i].toInt()
                val num2 = parts2[i].toInt()
                // Numeric parts are compared by value, so "10" is above "9" and "01" equals "1";
                // a non-numeric part falls back to string order.
                if (num1 != num2) return num1.compareTo(num2).sign
            } catch (e: NumberFormatException) {
                // 如果不是数字，则进行字符串比较
                return parts1[i].compareTo(parts2[i])
            }
            i++
        }

        // 如果所有比较的部分都相等，但版本号长度不同
        return (parts1.size - parts2.size).sign
    }
}
