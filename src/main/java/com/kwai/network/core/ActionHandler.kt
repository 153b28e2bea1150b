package com.kwai.network.core

/** Takes the actions that the ad renderer hands on; each handler overrides the forms it handles. */
interface ActionHandler {
    /**
     * The empty defaults let a handler ignore the forms it doesn't override.
     */
    fun handleAction(action: ActionEvent) {}

    fun handleAction(action: ActionParams) {}

    fun onConversion(action: ConversionAction) {}
}
