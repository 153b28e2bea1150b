// Stands for the SDK's image loader configuration: Universal Image Loader's configuration and the task distributor.
package com.kwai.network.core

import android.content.Context
import com.nostra13.universalimageloader.cache.disc.impl.ext.LruDiskCache
import com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration
import com.nostra13.universalimageloader.core.assist.QueueProcessingType
import com.nostra13.universalimageloader.core.download.ImageDownloader
import java.io.File
import java.util.concurrent.Executor

class ImageLoaderConfig(val configuration: ImageLoaderConfiguration, val taskDistributor: Executor?) {

    class Builder(context: Context) {
        private val builder = ImageLoaderConfiguration.Builder(context)
        private var distributor: Executor? = null
        private var fileNames: FileNameGenerator = HashCodeFileNameGenerator()
        private var diskCacheSize = 0
        private var diskCacheDir: File? = null

        fun taskExecutor(executor: Executor) = apply { builder.taskExecutor(executor) }

        fun taskExecutorForCachedImages(executor: Executor) = apply { builder.taskExecutorForCachedImages(executor) }

        fun taskDistributor(executor: Executor) = apply { distributor = executor }

        fun denyMultipleSizesInMemory() = apply { builder.denyCacheImageMultipleSizesInMemory() }

        fun diskCacheFileNameGenerator(generator: FileNameGenerator) = apply { fileNames = generator }

        fun diskCacheSize(bytes: Int) = apply { diskCacheSize = bytes }

        fun tasksProcessingOrder(order: QueueProcessingType) = apply { builder.tasksProcessingOrder(order) }

        fun diskCacheDir(path: String) = apply { diskCacheDir = File(path) }

        fun imageDownloader(downloader: ImageDownloader) = apply { builder.imageDownloader(downloader) }

        fun build(): ImageLoaderConfig {
            val dir = diskCacheDir
            if (dir != null) builder.diskCache(LruDiskCache(dir, fileNames, diskCacheSize.toLong()))
            else builder.diskCacheFileNameGenerator(fileNames).also { if (diskCacheSize > 0) it.diskCacheSize(diskCacheSize) }
            return ImageLoaderConfig(builder.build(), distributor)
        }
    }
}
