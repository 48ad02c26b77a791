package com.moloco.sdk.internal.publisher.nativead.ui

import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.compose.VastAdStyle

internal object NativeAdComposables {
    // The native ad lays out its own views around the video, so the player's ad slot stays empty.
    private val emptySlot: (Modifier, Composer, Int) -> Unit = { _, _, _ -> }

    /**
     * composer and changed are not used.
     */
    fun adSlot(composer: Composer, changed: Int): (Modifier, Composer, Int) -> Unit = emptySlot
}

internal object NativeAdStyles {
    fun defaultStyle() = VastAdStyle()
}
