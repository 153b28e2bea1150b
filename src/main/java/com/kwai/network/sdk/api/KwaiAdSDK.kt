/*
 * Initialises the SDK in a fixed order. It stores the init config, sets up ServiceManager and
 * starts safe-mode monitoring. Then it registers each service implementation under its interface
 * and wires the log report service into EventReporter. Last, it runs the startup tasks allowed by
 * the init mode, refreshes the switch config and returns a new loader manager.
 */
package com.kwai.network.sdk.api

import android.content.Context
import com.kuaishou.commercial.utility.ioc.ServiceManager
import com.kwai.network.core.*
import com.kwai.network.sdk.loader.business.interstitial.service.IKwaiInterstitialAdService
import com.kwai.network.sdk.loader.business.reward.service.IKwaiRewardAdService

object KwaiAdSDK {
    private const val TAG = "KwaiAdSDK"

    @JvmStatic
    fun init(context: Context, config: SdkConfig): KwaiAdLoaderManager {
        val initConfig = InitConfig(context, config)
        // The config is stored before any service is registered.
        ServiceProvider.initConfig = initConfig
        ServiceManager.init(context)
        // When the monitor calls back, initMode becomes SAFE; if that happens before the loop
        // below, only tasks whose @Priority lists SAFE run.
        SafeModeManager.startMonitor(context) { initConfig.initMode = KwaiInitMode.SAFE }
        ServiceManager.register(TaskScheduler::class.java, TaskScheduler())
        ServiceManager.register(HttpService::class.java, HttpServiceImpl())
        ServiceManager.register(ConfigService::class.java, ConfigServiceImpl())
        ServiceManager.register(IKwaiInterstitialAdService::class.java, InterstitialAdServiceImpl())
        ServiceManager.register(IKwaiRewardAdService::class.java, RewardAdServiceImpl())
        ServiceManager.register(VideoPreloadService::class.java, VideoPreloadServiceImpl())
        ServiceManager.register(MediaService::class.java, RiaidMediaService())
        ServiceManager.register(AdReporter::class.java, DataMonitorAdReporter())
        val logReportService = LogReportServiceImpl()
        ServiceManager.register(LogReportService::class.java, logReportService)
        // The registered instance also serves as the recorder, so both paths share one object.
        EventReporter.state.recorder = logReportService
        // NORMAL runs every task; MAX and SAFE run only the tasks whose @Priority lists the mode.
        for (task in listOf(NetInitTask(), ImageLoaderInitTask())) {
            // A task without @Priority gets null modes.
            val modes = task.javaClass.getAnnotation(Priority::class.java)?.value
            // Example: in MAX mode a task whose @Priority lists only SAFE is skipped, and so is a
            // task without the annotation; in NORMAL mode both run.
            if (initConfig.initMode != KwaiInitMode.NORMAL && modes?.contains(initConfig.initMode) != true) continue
            try {
                task.run(context)
            } catch (e: Throwable) {
                // A failing task is logged, and the loop goes on to the next task.
                AdLogger.error(TAG, "${task.taskName()}: ${task.errorMessage(e)}", e)
            }
        }
        AllianceSwitchConfigManager.refresh()
        // Each init call returns a new manager.
        return AdLoaderManagerImpl()
    }
}
