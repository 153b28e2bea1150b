/*
 * Names a switch, which ConfigServiceImpl looks up by name.
 */
package com.kwai.network.core

class FeatureKey(val name: String)
