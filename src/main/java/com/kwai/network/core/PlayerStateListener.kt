package com.kwai.network.core

fun interface PlayerStateListener {
    /**
     * State codes are plain ints; a completion is reported as 4.
     */
    fun onStateChanged(state: Int)
}
