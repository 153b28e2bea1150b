/*
 * Runs an ad context through registered processors one at a time and reports the end through a
 * ResultCallback. process saves the context and starts processNext with a fresh iterator.
 * processNext stores the next handler in currentHandler and runs it through doProcess, either
 * directly or on a background executor via ProcessingTask. Handlers must be added before process,
 * because the list is cleared once it runs out.
 */
package com.kwai.network.core

import android.util.Log
import java.util.LinkedList

internal class AdProcessChain<T : AdData, R>(
    private val scheduler: Scheduler?,
) : AdProcessor<T, R> {
    @Volatile
    private var running = false
    private var context: AdContext<T>? = null
    private var currentHandler: AdProcessor<T, R>? = null
    private val handlers: MutableList<AdProcessor<T, R>> = LinkedList()

    fun doProcess(
        context: AdContext<T>,
        callback: ResultCallback<T, ProcessResult<R?>>,
        iterator: MutableIterator<AdProcessor<T, R>>
    ) {
        Log.d(
            getTag(),
            "doProcessing isMainThread:" +
                    if (null != scheduler) ThreadUtils.isMainThread().toString() else null
        )
        currentHandler?.process(
            context,
            ProcessCallback(this, callback, context, iterator)
        )
    }

    fun processNext(
        iterator: MutableIterator<AdProcessor<T, R>>,
        context: AdContext<T>,
        callback: ResultCallback<T, ProcessResult<R?>>
    ) {
        if (iterator.hasNext()) {
            currentHandler = iterator.next()
            if (null != scheduler) {
                val task = ProcessingTask<T, R>(
                    this,
                    context,
                    callback,
                    iterator
                )
                // The scheduler itself is never called. Its presence only decides whether a
                // main-thread call is moved to the executor; a call made off the main thread runs
                // inline.
                if (ThreadUtils.isMainThread()) {
                    ThreadUtils.getExecutor().submit(TaskRunnable(task))
                } else {
                    task.invoke()
                }
            } else {
                doProcess(context, callback, iterator)
            }
        } else {
            // When no handler is left, which includes an empty list, completion reports the ad
            // data of the context saved by process with a null result. It then drops the ad data's
            // context and config references.
            callback.onComplete(this@AdProcessChain.context?.getAdData(), null)
            context.getAdData()?.apply {
                // 释放持有的引用
                this.context = null
                this.sdkConfig = null
            }
            handlers.clear()
        }
    }

    override fun getTag(): String {
        return "AdProcess-AdProcessChained"
    }

    override fun process(context: AdContext<T>, callback: ResultCallback<T, ProcessResult<R?>>) {
        this.context = context
        processNext(handlers.iterator(), context, callback)
    }

    fun addHandler(handler: AdProcessor<T, R>?) {
        handler?.let {
            handlers.add(it)
        }
    }
}
