// Stands in for the VAST video renderer's compose player, its callbacks, style and ad composables.
// renderPlayer draws nothing: it records what it is handed in the VastRenderState.
package com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.compose

import androidx.compose.runtime.Composer
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.VastRenderState
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.ad.VastAd

class VastCallbacks(val onClick: () -> Unit, val onComplete: () -> Unit, val onReplay: () -> Unit)

class VastAdStyle

class VastAdComposables(style: VastAdStyle) {
    companion object {
        fun adComposables(vastAdStyle: VastAdStyle, composer: Composer, changed: Int, mask: Int) =
            VastAdComposables(vastAdStyle)
    }
}

object VastPlayerView {
    fun renderPlayer(
        vastAd: VastAd,
        modifier: Modifier,
        backgroundColor: Color,
        muteToggle: Any?,
        adSlot: (Modifier, Composer, Int) -> Unit,
        videoPlayControls: Any?,
        videoOnClick: (() -> Unit)?,
        videoAlignment: Alignment?,
        callbacks: VastCallbacks,
        player: Any?,
        loadTimeoutMillis: Long?,
        adComposables: VastAdComposables,
        renderState: VastRenderState,
        composer: Composer,
        changed: Int,
        changed1: Int,
        defaultMask: Int
    ) {
        renderState.vastAd = vastAd
        renderState.callbacks = callbacks
        renderState.modifier = modifier
        renderState.backgroundColor = backgroundColor
        renderState.renders++
    }
}
