package com.kwai.network.core

import android.content.Context
import com.kwai.network.sdk.api.KwaiInitMode

interface Config

/**
 * One step of SDK start, identified by taskCode and taskName.
 */
abstract class SdkInitTask {
    abstract fun run(context: Context)

    abstract fun taskCode(): Int

    /**
     * e may be null; a message must still be returned.
     */
    abstract fun errorMessage(e: Throwable?): String

    abstract fun taskName(): String
}

/**
 * The init modes besides NORMAL (which runs every task) in which the task runs.
 */
@Target(AnnotationTarget.CLASS)
@Retention(AnnotationRetention.RUNTIME)
annotation class Priority(vararg val value: KwaiInitMode)
