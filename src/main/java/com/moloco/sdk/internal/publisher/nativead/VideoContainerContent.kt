/*
 * Wraps a VastAd and its VastRenderState as a function value with a composable's shape, so a
 * native ad layout can call it with a Modifier, a Composer and change bits to draw the video.
 * invoke forwards straight to renderVideoContainer, which follows the Compose skipping protocol.
 * It works out change flags for the modifier, then either skips the group or renders a
 * black-backed VastPlayerView with onAction wired to all three VastCallbacks slots.
 */
package com.moloco.sdk.internal.publisher.nativead

import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import com.moloco.sdk.internal.publisher.nativead.ui.NativeAdComposables
import com.moloco.sdk.internal.publisher.nativead.ui.NativeAdStyles
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.VastRenderState
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.ad.VastAd
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.compose.VastAdComposables
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.compose.VastCallbacks
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.compose.VastPlayerView

internal class VideoContainerContent(
    private val onAction: () -> Unit,
    private val vastAd: VastAd,
    private val renderState: VastRenderState
) : (Modifier, Composer, Int) -> Unit {

    /**
     * Bits 1 to 3 of changed describe modifier. When the caller leaves them zero,
     * composer.changed(modifier) decides: 0b0100 if the modifier differs from the last
     * composition, otherwise 0b0010.
     */
    fun renderVideoContainer(modifier: Modifier, composer: Composer, changed: Int) {
        var changedFlags: Int = changed
        if (changedFlags and 0b1110 == 0) {
            changedFlags = changedFlags or (if (composer.changed(modifier)) 0b0100 else 0b0010)
        }
        // Skip only when the inputs are unchanged and the composer allows skipping
        if (changedFlags and 0b0001011011 != 18 || !composer.skipping) {
            if (isTraceInProgress()) {
                // Trace events bracket the render only while a trace is recording, and each start
                // must be paired with the end below.
                traceEventStart(
                    326144304,
                    changedFlags,
                    -1,
                    "com.moloco.sdk.internal.publisher.nativead.VideoContainer.videoView.<anonymous> (NativeAdForMediationImpl.kt:252)"
                )
            }
            VastPlayerView.renderPlayer(
                vastAd = vastAd,
                modifier = modifier,
                backgroundColor = Color.Black,
                muteToggle = null,
                adSlot = NativeAdComposables.adSlot(composer, 0),
                videoPlayControls = null,
                videoOnClick = null,
                videoAlignment = null,
                callbacks = VastCallbacks(
                    onAction,
                    onAction,
                    onAction
                ),
                player = null,
                loadTimeoutMillis = null,
                adComposables = VastAdComposables.adComposables(
                    vastAdStyle = NativeAdStyles.defaultStyle(),
                    composer = composer,
                    changed = 0b0110,
                    mask = 0b0000
                ),
                renderState = renderState,
                composer = composer,
                changed = 0b00110000110110110000110110000000 or (changedFlags shl 3 and 0b01110000),
                changed1 = 0,
                defaultMask = 0b010000000000
            )
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            // Skipping keeps what was composed before and does not call renderPlayer again.
            composer.skipToGroupEnd()
        }
    }

    override operator fun invoke(modifier: Modifier, composer: Composer, changed: Int): Unit {
        return renderVideoContainer(modifier = modifier, composer = composer, changed = changed)
    }
}
