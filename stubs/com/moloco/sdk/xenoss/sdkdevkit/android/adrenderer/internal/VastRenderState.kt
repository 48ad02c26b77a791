// Stands in for the VAST video renderer's render state: here it records what the player was handed.
package com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal

import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.ad.VastAd
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.compose.VastCallbacks

class VastRenderState {
    var vastAd: VastAd? = null
    var callbacks: VastCallbacks? = null
    var modifier: Modifier? = null
    var backgroundColor: Color? = null
    var renders = 0
}
