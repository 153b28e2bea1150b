package com.kwai.network.core

/** Registered once the image loader is initialised; its presence tells that images can be loaded. */
interface ImageLoadService
