/*
 * SDK init task that starts IDC configuration at most once per process state and registers
 * NetworkHttpClient as the HttpClient service.
 */
package com.kwai.network.core

import android.content.Context

import com.kuaishou.commercial.utility.ioc.ServiceManager
import com.kwai.network.sdk.api.KwaiInitMode

@Priority(KwaiInitMode.MAX, KwaiInitMode.SAFE)
open class NetInitTask : SdkInitTask() {

    override fun taskName(): String =
        "NetInitTask"

    override fun taskCode(): Int =
        1002004

    override fun run(context: Context) {
        AdLogger.info("NetIdcManager", "initNetIdcConfig initializeCompleted = ${NetIdcManager.isInitialized} isInitializing = ${NetIdcManager.isInitializing}")
        // Skips when setup has finished or is running; isInitializing is set before IdcInitTask is
        // queued, so a repeated run sees it.
        if (!NetIdcManager.isInitialized && !NetIdcManager.isInitializing) {
            NetIdcManager.isInitializing = true
            NetIdcManager.appContext = context.applicationContext
            ServiceProvider.execute(IdcInitTask(context))
        }
        // This registration happens on every run, even when IDC setup is skipped.
        ServiceManager.register(
            HttpClient::class.java,
            NetworkHttpClient()
        )
    }

    override fun errorMessage(e: Throwable?): String =
        "网络库始化失败。t = ${e ?: ""}"
}
