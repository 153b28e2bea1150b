package com.kwai.network.core

/** Counts completions; MediaPlayerServiceImpl tells [stateListener] state 4 on each and restarts when [looping]. */
class LoopingCompletionListener(
    @JvmField var looping: Boolean,
    @JvmField var stateListener: PlayerStateListener?
) : MediaPlayerService.OnCompletionListener {
    /**
     * Held here but counted by the completion handler, not by this class.
     */
    @JvmField var completionCount = 0
}
