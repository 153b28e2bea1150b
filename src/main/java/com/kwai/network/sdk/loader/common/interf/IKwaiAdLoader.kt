/*
 * Because T is declared in, a loader of the base request type can stand in for a loader of any
 * subclass.
 */
package com.kwai.network.sdk.loader.common.interf

import com.kwai.network.sdk.loader.common.KwaiAdRequest

interface IKwaiAdLoader<in T : KwaiAdRequest> {
    fun loadAd(request: T)

    fun release()
}
