package com.kwai.network.core

import android.content.Context
import android.view.Surface

/** Makes the players behind MediaPlayerService. */
interface MediaService {
    /**
     * RiaidMediaService returns a new RiaidPlayer on every call.
     */
    fun createPlayer(context: Context): Player

    interface Player {
        fun setVolume(leftVolume: Float, rightVolume: Float)
        fun start()
        fun prepareAsync()
        fun setSurface(surface: Surface?)
        /**
         * Takes milliseconds as a Long; RiaidPlayer narrows the value to Int.
         */
        fun seekTo(msec: Long)
        fun getDuration(): Long
        fun getCurrentPosition(): Long
        fun getVideoWidth(): Int
        fun getVideoHeight(): Int
        fun isPlaying(): Boolean
        fun pause()
        fun release()

        interface OnPrepared {
            fun onPrepared(mp: Player)
        }

        interface OnVideoSize {
            /**
             * sarNum/sarDen form the sample aspect ratio; RiaidPlayer always passes 1/1.
             */
            fun onVideoSizeChanged(mp: Player, width: Int, height: Int, sarNum: Int, sarDen: Int)
        }

        interface OnBuffering {
            fun onBufferingUpdate(mp: Player, percent: Int)
        }

        interface OnCompletion {
            fun onCompletion(mp: Player)
        }

        interface OnSeekComplete {
            /**
             * The empty default means only listeners that care need override it.
             */
            fun onSeekComplete(mp: Player) {}
        }

        interface OnError {
            /**
             * The result goes back to MediaPlayer as its handled flag; false lets MediaPlayer go
             * on to completion.
             */
            fun onError(mp: Player, what: Int, extra: Int): Boolean
        }

        interface OnInfo {
            fun onInfo(mp: Player, what: Int, extra: Int): Boolean
        }
    }
}
