package com.kwai.network.core

import android.content.Context

/** Fills NetIdcManager's host lists from SdkConfig.host (`host[:port]`, comma separated, first = main). */
class IdcInitTask(context: Context) : Runnable {
    override fun run() {
        try {
            // Blank entries are dropped, so "a.com, ,b.com" gives [a.com, b.com].
            val hosts = ServiceProvider.getSDKConfig().host.orEmpty().split(',').map { it.trim() }.filter { it.isNotEmpty() }
            if (hosts.isNotEmpty()) for (type in listOf("api", "white")) {
                NetIdcManager.getHostListMap()[type] = hosts
                NetIdcManager.updateUsingHost(type, hosts[0])
            }
            // With no hosts the lists stay unchanged, but initialization is still marked done.
            NetIdcManager.isInitialized = true
            AdLogger.info("NetIdcManager", "initNetIdcConfig hosts = $hosts")
        } finally {
            // Cleared even when a step above throws.
            NetIdcManager.isInitializing = false
        }
    }
}

class HostInfo
