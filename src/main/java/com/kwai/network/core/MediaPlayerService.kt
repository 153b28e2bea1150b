package com.kwai.network.core

/** The video player that an ad's page drives: a MediaService.Player with its data source and listeners. */
interface MediaPlayerService : MediaService.Player {
    fun setDataSource(url: String, manifest: String?)
    fun setOnPreparedListener(listener: OnPreparedListener)
    fun setOnVideoSizeChangedListener(listener: OnVideoSizeChangedListener)
    fun setOnBufferingUpdateListener(listener: OnBufferingUpdateListener)
    fun setOnCompletionListener(listener: OnCompletionListener)
    fun setOnSeekCompleteListener(listener: OnSeekCompleteListener)
    fun setOnErrorListener(listener: OnErrorListener)
    fun setOnInfoListener(listener: OnInfoListener)

    /**
     * These are fun interfaces, so a lambda can serve as the listener.
     */
    fun interface OnPreparedListener {
        fun onPrepared(mp: MediaPlayerService)
    }

    fun interface OnVideoSizeChangedListener {
        fun onVideoSizeChanged(mp: MediaPlayerService, width: Int, height: Int)
    }

    /**
     * This and the other listeners without methods are markers only; nothing can be called on
     * them.
     */
    interface OnBufferingUpdateListener

    interface OnCompletionListener {
        /**
         * The empty default body means implementers such as LoopingCompletionListener need not
         * override it.
         */
        fun onCompletion(mp: MediaPlayerService) {}
    }

    interface OnSeekCompleteListener

    interface OnErrorListener

    interface OnInfoListener
}
