package com.kwai.network.core

import android.content.Context

/** The MediaService registered at init: each player is an android.media.MediaPlayer. */
class RiaidMediaService : MediaService {
    /**
     * A new player on every call; none is shared.
     */
    override fun createPlayer(context: Context): MediaService.Player = RiaidPlayer()
}
