/*
 * Captures one doProcess call as a no-argument function so the chain can run it later on an
 * executor thread.
 */
package com.kwai.network.core

internal class ProcessingTask<T : AdData, R>(
    private val processor: AdProcessChain<T, R>,
    private val context: AdContext<T>,
    private val callback: ResultCallback<T, ProcessResult<R?>>,
    private val iterator: MutableIterator<AdProcessor<T, R>>
) : () -> Unit {
    override fun invoke() {
        processor.doProcess(context, callback, iterator)
    }
}
