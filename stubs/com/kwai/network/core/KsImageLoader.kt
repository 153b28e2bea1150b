// Stands for the SDK's image loader: Universal Image Loader 1.9.5 under the SDK's name.
package com.kwai.network.core

import com.nostra13.universalimageloader.core.ImageLoader

class KsImageLoader private constructor() : ImageLoader() {

    @Synchronized
    fun init(config: ImageLoaderConfig) {
        init(config.configuration)
        // UIL builds its engine with a distributor of its own and has no setting for it.
        config.taskDistributor?.let { executor ->
            val engine = ImageLoader::class.java.getDeclaredField("engine").apply { isAccessible = true }.get(this)
            engine.javaClass.getDeclaredField("taskDistributor").apply { isAccessible = true }.set(engine, executor)
        }
    }

    companion object {
        private val instance = KsImageLoader()

        fun getInstance() = instance
    }
}
