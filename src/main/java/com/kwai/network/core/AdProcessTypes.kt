package com.kwai.network.core

import android.content.Context
import com.kwai.network.sdk.api.SdkConfig

/** The ad data that a process chain works on; the chain drops its context and config at the end. */
open class AdData {
    var context: Context? = null
    var sdkConfig: SdkConfig? = null
}

/**
 * adData is null when the chain has no data.
 */
class AdContext<T>(private val adData: T?) {
    fun getAdData(): T? = adData
}

interface ResultCallback<T, R> {
    fun onComplete(data: T?, result: R?)
    fun onFailed()
}

/**
 * Every call is delegated to callback, so BaseAdProcessor can hold a fresh wrapper per run.
 */
class ResultCallbackWrapper<T, R>(callback: ResultCallback<T, R>) : ResultCallback<T, R> by callback

class ProcessResult<R>(val result: R)

/** When a chain has one, a step started on the main thread moves to the executor. */
interface Scheduler

/** A step's callback: on completion the chain goes on from the same iterator. */
internal class ProcessCallback<T : AdData, R>(
    private val chain: AdProcessChain<T, R>,
    private val callback: ResultCallback<T, ProcessResult<R?>>,
    private val context: AdContext<T>,
    private val iterator: MutableIterator<AdProcessor<T, R>>
) : ResultCallback<T, ProcessResult<R>> {
    /**
     * The step's own data and result are dropped. The chain goes on with the next processor.
     */
    override fun onComplete(data: T?, result: ProcessResult<R>?) = chain.processNext(iterator, context, callback)

    /**
     * One failing step fails the whole chain, and later steps are not started through this
     * callback.
     */
    override fun onFailed() = callback.onFailed()
}
