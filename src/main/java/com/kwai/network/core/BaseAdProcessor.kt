/*
 * Provides a template for ad processors: process wraps the caller's callback and runs doProcess.
 * On any throwable other than AssertionError, it logs the error, gives onError a chance to react,
 * then reports failure.
 */
package com.kwai.network.core

import android.util.Log

abstract class BaseAdProcessor<T : AdData, O, R>
@JvmOverloads constructor(outputInterface: O? = null) : AdProcessor<T, R> {
    var currentCallback: ResultCallbackWrapper<T, ProcessResult<R>>? = null

    abstract fun doProcess(context: AdContext<T>, callback: ResultCallbackWrapper<T, ProcessResult<R>>)

    abstract fun onError(e: Throwable)
    override fun process(context: AdContext<T>, callback: ResultCallback<T, ProcessResult<R>>) {
        Log.d(tag, "start processing." )
        // Every process call replaces the wrapper, so currentCallback refers to the latest run.
        currentCallback = ResultCallbackWrapper(callback)
        try {
            doProcess(context, currentCallback!!)
            Log.i(tag, "$tag  processed.")
        } catch (e: Throwable) {
            // AssertionError is rethrown, so it propagates to the caller instead of becoming an
            // onFailed call.
            if (e is AssertionError) {
                throw e
            }
            Log.e(tag, "processing error. $e")
            try {
                onError(e)
            } catch (e2: Throwable) {
                Log.e(tag, e2.toString())
            }
            // onFailed is called on the raw callback, not on the wrapper, and it runs even when
            // onError itself throws.
            callback.onFailed()
        }
    }
}
