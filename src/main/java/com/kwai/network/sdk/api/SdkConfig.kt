package com.kwai.network.sdk.api

/**
 * What the host app gives at init. host is a comma-separated list of host[:port]; the first one is
 * the main host.
 */
class SdkConfig(val appId: String?, val token: String?, val host: String?)

/**
 * SAFE is set by SafeModeManager's callback during init.
 */
enum class KwaiInitMode { NORMAL, MAX, SAFE }
