package com.kwai.network.core

import android.view.Surface

/** The video player that an ad's page drives. */
interface MediaPlayerService {
    fun setDataSource(url: String, manifest: String?)
    fun setVolume(leftVolume: Float, rightVolume: Float)
    fun start()
    fun prepareAsync()
    fun setSurface(surface: Surface?)
    fun seekTo(msec: Long)
    fun getDuration(): Long
    fun getCurrentPosition(): Long
    fun getVideoWidth(): Int
    fun getVideoHeight(): Int
    fun isPlaying(): Boolean
    fun pause()
    fun release()
    fun setOnPreparedListener(listener: OnPreparedListener)
    fun setOnVideoSizeChangedListener(listener: OnVideoSizeChangedListener)
    fun setOnBufferingUpdateListener(listener: OnBufferingUpdateListener)
    fun setOnCompletionListener(listener: OnCompletionListener)
    fun setOnSeekCompleteListener(listener: OnSeekCompleteListener)
    fun setOnErrorListener(listener: OnErrorListener)
    fun setOnInfoListener(listener: OnInfoListener)

    fun interface OnPreparedListener {
        fun onPrepared(mp: MediaPlayerService)
    }

    fun interface OnVideoSizeChangedListener {
        fun onVideoSizeChanged(mp: MediaPlayerService, width: Int, height: Int)
    }

    interface OnBufferingUpdateListener

    interface OnCompletionListener

    interface OnSeekCompleteListener

    interface OnErrorListener

    interface OnInfoListener
}
