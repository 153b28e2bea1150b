package com.kwai.network.core

/**
 * Has no members of its own; only its registration counts.
 */
class ImageLoadServiceImpl : ImageLoadService
