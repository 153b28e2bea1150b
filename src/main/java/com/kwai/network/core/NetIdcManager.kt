/*
 * Keeps an ordered host list for each host type, whose first entry is the main host, along with
 * the host currently in use. trySwitchHost rotates to the next host in the list. tryBackToMainHost
 * probes the main host and returns to it when it answers. Both write through updateUsingHost,
 * which records the choice and then dispatches hostUpdateAction. getMainHost with a URL resolves
 * which host a request should use. isReady reports true only when the flags, the context, the host
 * lists and the in-use map are all set.
 */
package com.kwai.network.core

import android.content.Context
import android.net.Uri
import android.text.TextUtils
import com.kuaishou.commercial.utility.ioc.ServiceManager
import java.net.InetAddress
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean

object NetIdcManager {
    @JvmField
    var hostSwitchPending: Boolean = false
    @JvmField
    var idcSwitchEnabled: Boolean? = null
    private val currentUsingHostMap = ConcurrentHashMap<String, String>()
    private val hostListCache by lazy { ConcurrentHashMap<String, List<String>>() }
    private val hostInfoCache by lazy { ConcurrentHashMap<String, HostInfo>() }
    private val apiSwitchCache by lazy { mutableMapOf<String, AtomicBoolean>() }
    @JvmField
    var appContext: Context? = null

    @Volatile
    @JvmField
    var isInitialized = false

    @Volatile
    @JvmField
    var isInitializing = false

    @JvmField
    var hostUpdateAction = Runnable { AdLogger.log("NetIdcManager", "using hosts ${getCurrentUsingHostMap()}") }

    init {
        // Registers the "api" key, starting off false.
        getApiSwitchMap()["api"] = AtomicBoolean(false)
    }

    /**
     * 尝试返回主机，检查主机可用性
     * @param hostType 主机类型
     * @return 是否成功返回主机
     */
    fun tryBackToMainHost(hostType: String): Boolean {
        val mainHost = getMainHost(hostType)
        val usingHost = getCurrentUsingHostMap()[hostType] ?: ""

        // 检查是否需要切换主机
        var isReachable = false
        // The probe runs only when a main host is known and differs from the one in use; otherwise
        // isReachable stays false.
        if (mainHost.isNotEmpty() && !TextUtils.equals(usingHost, mainHost)) {
            isReachable = try {
                // 检测主机是否可达，超时3秒
                InetAddress.getByName(mainHost.substringBefore(':')).isReachable(3000)
            } catch (e: Exception) {
                e.printStackTrace()
                false
            }

            // 更新使用的主机
            if (isReachable) {
                updateUsingHost(hostType, mainHost)
            }
        }

        // 记录日志
        AdLogger.log(
            "NetIdcManager",
            "tryBack2MainHost hostType = $hostType usingHost = $usingHost mainHost = $mainHost pingSuccess = $isReachable"
        )

        // 返回主机切换状态
        return !(!isReachable && !TextUtils.equals(usingHost, mainHost))
    }

    /**
     * 获取主主机（列表中的第一个）
     */
    fun getMainHost(hostType: String): String {
        val hostList = getHostListMap()[hostType]
        return if (hostList.isNullOrEmpty()) "" else hostList[0]
    }

    /**
     * 解析URL的主机
     * @param hostType 主机类型
     * @param originalUrl 原始URL
     * @return 解析后的主机
     */
    fun getMainHost(hostType: String, originalUrl: String): String? {
        return try {
            val usingHost = getCurrentUsingHostMap()[hostType]
            // An in-use host for the type takes precedence over the URL's own authority, which may
            // itself be null.
            if (!usingHost.isNullOrEmpty()) return usingHost
            Uri.parse(originalUrl).authority
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /**
     * 检查网络IDC是否启用
     */
    fun isNetIdcEnabled(): Boolean {
        // Read from the config service once and then cached; a missing service or switch counts as
        // enabled.
        if (idcSwitchEnabled == null) {
            val configService = ServiceManager.get(ConfigService::class.java)
            idcSwitchEnabled =
                configService?.getBooleanSwitch(SwitchKey.SWITCH_ENABLE_FEATURE_NET_IDC, true)
                    ?: true
        }
        return idcSwitchEnabled!!
    }

    /**
     * 获取当前使用的主机映射
     */
    fun getCurrentUsingHostMap(): ConcurrentHashMap<String, String> {
        return currentUsingHostMap
    }

    /**
     * 同步更新使用的主机
     * @param hostType 主机类型
     * @param host 新主机地址
     */
    @Synchronized
    fun updateUsingHost(hostType: String, host: String) {
        // Runs under the object's lock, so concurrent switches record and announce one at a time,
        // and hostUpdateAction sees the new host already stored.
        getCurrentUsingHostMap()[hostType] = host
        ActionUtils.dispatch(hostUpdateAction)
    }

    /**
     * 把该类型切到它列表中的下一个主机（末尾回到主主机）
     */
    fun trySwitchHost(hostType: String, host: String?) {
        val hosts = getHostListMap()[hostType]
        if (hosts.isNullOrEmpty()) return
        AdLogger.log("NetIdcManager", "trySwitchHost hostType = $hostType from $host")
        // A host not in the list gives index -1 and so lands on the main host. With [a, b, c], b
        // moves to c and c wraps back to a.
        updateUsingHost(hostType, hosts[(hosts.indexOf(host) + 1) % hosts.size])
    }

    /**
     * 获取主机列表映射
     */
    fun getHostListMap(): MutableMap<String, List<String>> {
        return hostListCache
    }

    /**
     * 获取主机信息映射
     */
    fun getHostInfoMap(): MutableMap<String, HostInfo> {
        return hostInfoCache
    }

    /**
     * 获取API切换映射
     */
    fun getApiSwitchMap(): MutableMap<String, AtomicBoolean> {
        return apiSwitchCache
    }

    /**
     * 检查是否已初始化
     */
    fun isReady(): Boolean {
        return isInitialized && appContext != null && getHostListMap().isNotEmpty() && getCurrentUsingHostMap().isNotEmpty()
    }
}
