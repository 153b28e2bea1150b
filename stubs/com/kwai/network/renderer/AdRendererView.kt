// Stands for the separate ad renderer library, which draws an ad's page from its decoded model.
package com.kwai.network.renderer

import android.content.Context
import android.graphics.SurfaceTexture
import android.view.Surface
import android.view.TextureView
import android.widget.FrameLayout
import android.widget.TextView
import com.kwai.network.core.ActionHandler
import com.kwai.network.core.ExtensionMessage
import com.kwai.network.core.LoopingCompletionListener
import com.kwai.network.core.MediaPlayerServiceImpl

/** Shows a short description of the model, loops the ad's video, and hands its actions on at a tap. */
class AdRendererView(
    context: Context,
    private val model: ExtensionMessage,
    videoUrl: String?,
    private val handlers: List<ActionHandler>,
) : FrameLayout(context) {

    private val player = videoUrl?.takeIf { it.isNotEmpty() }?.let { url ->
        MediaPlayerServiceImpl(context).apply {
            setDataSource(url, null)
            setOnPreparedListener { it.start() }
            setOnCompletionListener(LoopingCompletionListener(true, null))
            prepareAsync()
        }
    }

    init {
        if (player != null) addView(TextureView(context).apply {
            surfaceTextureListener = object : TextureView.SurfaceTextureListener {
                override fun onSurfaceTextureAvailable(texture: SurfaceTexture, width: Int, height: Int) =
                    player.setSurface(Surface(texture))
                override fun onSurfaceTextureSizeChanged(texture: SurfaceTexture, width: Int, height: Int) {}
                override fun onSurfaceTextureDestroyed(texture: SurfaceTexture) = true.also { player.setSurface(null) }
                override fun onSurfaceTextureUpdated(texture: SurfaceTexture) {}
            }
        })
        addView(TextView(context).apply {
            text = listOfNotNull(
                "Ad", model.actionEvent?.let { "event ${it.params}" }, model.actionParams?.let { "params ${it.parameters}" },
                model.conversionAction?.let { "conversion ${it.url}" },
            ).joinToString("\n")
        })
        setOnClickListener {
            model.actionEvent?.let { action -> handlers.forEach { it.handleAction(action) } }
            model.actionParams?.let { action -> handlers.forEach { it.handleAction(action) } }
            model.conversionAction?.let { action -> handlers.forEach { it.onConversion(action) } }
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        player?.release()
    }
}
