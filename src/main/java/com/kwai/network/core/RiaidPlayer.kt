package com.kwai.network.core

import android.media.MediaPlayer
import android.view.Surface
import java.io.IOException

/** A MediaService.Player over android.media.MediaPlayer; its fields are set from Java and read when the player calls back. */
class RiaidPlayer : MediaService.Player {
    /** Handed to the MediaPlayer at the next prepareAsync, since setting a field runs no code. */
    @JvmField var dataSource: DataSource? = null
    @JvmField var onPrepared: MediaService.Player.OnPrepared? = null
    @JvmField var onVideoSize: MediaService.Player.OnVideoSize? = null
    @JvmField var onBuffering: MediaService.Player.OnBuffering? = null
    @JvmField var onCompletion: MediaService.Player.OnCompletion? = null
    @JvmField var onSeekComplete: MediaService.Player.OnSeekComplete? = null
    @JvmField var onError: MediaService.Player.OnError? = null
    @JvmField var onInfo: MediaService.Player.OnInfo? = null
    private var appliedSource: DataSource? = null

    /**
     * The listeners read the fields at callback time, so fields set after construction still take
     * effect.
     */
    private val player = MediaPlayer().apply {
        setOnPreparedListener { onPrepared?.onPrepared(this@RiaidPlayer) }
        // MediaPlayer gives no sample aspect ratio here, so 1/1 is passed.
        setOnVideoSizeChangedListener { _, width, height -> onVideoSize?.onVideoSizeChanged(this@RiaidPlayer, width, height, 1, 1) }
        setOnBufferingUpdateListener { _, percent -> onBuffering?.onBufferingUpdate(this@RiaidPlayer, percent) }
        setOnCompletionListener { onCompletion?.onCompletion(this@RiaidPlayer) }
        setOnSeekCompleteListener { onSeekComplete?.onSeekComplete(this@RiaidPlayer) }
        // With no onError set, false is returned, so MediaPlayer goes on to its completion
        // callback.
        setOnErrorListener { _, what, extra -> onError?.onError(this@RiaidPlayer, what, extra) ?: false }
        // With no onInfo set, the info counts as not handled.
        setOnInfoListener { _, what, extra -> onInfo?.onInfo(this@RiaidPlayer, what, extra) ?: false }
    }

    override fun prepareAsync() {
        val source = dataSource
        // This is an identity check: the same DataSource object is applied once, while a new
        // object resets the player even if its url is equal.
        if (source != null && source !== appliedSource) {
            try {
                // A player that already has a source must be reset before setDataSource, or
                // MediaPlayer throws IllegalStateException.
                if (appliedSource != null) player.reset()
                player.setDataSource(source.url)
                appliedSource = source
            } catch (e: IOException) {
                AdLogger.error(TAG, "setDataSource failed: ${source.url}", e)
                // A source that cannot be set is reported as MEDIA_ERROR_IO through onError, and
                // prepare is skipped.
                onError?.onError(this, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO)
                return
            }
        }
        // With no dataSource set, prepare runs on the source applied before.
        player.prepareAsync()
    }

    override fun setVolume(leftVolume: Float, rightVolume: Float) = player.setVolume(leftVolume, rightVolume)

    override fun start() = player.start()

    override fun setSurface(surface: Surface?) = player.setSurface(surface)

    /**
     * MediaPlayer takes Int milliseconds, so only values up to Int.MAX_VALUE keep their meaning.
     */
    override fun seekTo(msec: Long) = player.seekTo(msec.toInt())

    override fun getDuration() = player.duration.toLong()

    override fun getCurrentPosition() = player.currentPosition.toLong()

    override fun getVideoWidth() = player.videoWidth

    override fun getVideoHeight() = player.videoHeight

    override fun isPlaying() = player.isPlaying

    override fun pause() = player.pause()

    override fun release() = player.release()

    private companion object {
        const val TAG = "RiaidPlayer"
    }
}
