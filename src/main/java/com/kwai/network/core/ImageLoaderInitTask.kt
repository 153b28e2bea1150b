/*
 * Configures and starts the shared KsImageLoader during SDK initialization, then registers
 * ImageLoadServiceImpl as the ImageLoadService. run gives ImageLoaderConfig separate executors for
 * new and cached-image tasks, a dedicated distributor pool, an MD5-named disk cache under the SDK
 * base cache dir, and a downloader that opens its own connections. The loader is initialised
 * before the service is registered, so the service is never exposed with an uninitialised loader.
 */
package com.kwai.network.core

import android.content.Context
import android.net.Uri

import com.kuaishou.commercial.utility.ioc.ServiceManager
import com.kwai.network.sdk.api.KwaiInitMode
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator
import com.nostra13.universalimageloader.core.assist.QueueProcessingType
import com.nostra13.universalimageloader.core.download.BaseImageDownloader

import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

@Priority(KwaiInitMode.MAX)
open class ImageLoaderInitTask : SdkInitTask() {

    override fun run(application: Context) {
        val builder = ImageLoaderConfig.Builder(application.applicationContext)
        builder.taskExecutor(ExecutorHelper.taskExecutor())
        builder.taskExecutorForCachedImages(ExecutorHelper.cachedImageExecutor())
        // The distributor pool is only created after ExecutorHelper.sharedPool passes the not-null
        // check.
        SdkPreconditions.checkNotNull(ExecutorHelper.sharedPool, "forKsImageLoaderTaskDistributor")
        builder.taskDistributor(
            ExecutorHelper.createExecutor("imageLoaderDistributor", ExecutorHelper.PoolConfig())
        )
        builder.denyMultipleSizesInMemory()
        builder.diskCacheFileNameGenerator(Md5FileNameGenerator())
        // 52428800 bytes is 50 × 1024 × 1024, a 50 MiB disk cache limit.
        builder.diskCacheSize(52428800)
        // LIFO runs the most recently queued image load first.
        builder.tasksProcessingOrder(QueueProcessingType.LIFO)
        builder.diskCacheDir(SDKStoryUtils.getBaseCacheDir(application).path)
        builder.imageDownloader(object : BaseImageDownloader(application) {
            @Throws(IOException::class)
            override fun createConnection(
                imageUri: String,
                extra: Any?
            ): HttpURLConnection {
                // Characters in the allowed set, including '%', are left alone, so an already
                // percent-encoded URI is not encoded twice, while characters such as spaces are
                // escaped.
                val encodedUrl = Uri.encode(imageUri, "@#&=*+-_.,:!?()/~'%")
                return (URL(encodedUrl).openConnection() as HttpURLConnection).also {
                    SDKStoryUtils.setupConnection(it)
                    it.connectTimeout = connectTimeout
                    it.readTimeout = readTimeout
                }
            }
        })
        KsImageLoader.getInstance().init(builder.build())
        ServiceManager.register(ImageLoadService::class.java, ImageLoadServiceImpl())
    }

    override fun taskCode(): Int {
        return 1002002
    }

    override fun errorMessage(throwable: Throwable?): String {
        return "图片库初始化失败。t = ${throwable?.toString() ?: ""}"
    }

    override fun taskName(): String {
        return "ImageInitTask"
    }

}
