/*
 * Composes VideoContainerContent through ComposeHost against the VastRenderState class, which
 * keeps the last arguments handed to renderPlayer and counts its calls.
 */
package com.moloco.sdk.internal.publisher.nativead

import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.VastRenderState
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.ad.VastAd
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class VideoContainerContentTest {
    @Test
    fun rendersAdIntoStateAndSkipsUnchangedRecomposition() {
        val state = VastRenderState()
        val ad = VastAd()
        var actions = 0
        val compose = ComposeHost.host(VideoContainerContent({ actions++ }, ad, state))
        compose.accept(Modifier)
        assertSame(ad, state.vastAd)
        assertSame(Modifier, state.modifier)
        assertEquals(Color.Black, state.backgroundColor)
        // The onComplete callback handed to the player runs the action lambda given to
        // VideoContainerContent.
        state.callbacks!!.onComplete()
        assertEquals(1, actions)
        compose.accept(Modifier)
        // Recomposing with the same Modifier skips renderPlayer; a new Modifier.Element, not equal
        // to Modifier, renders again.
        assertEquals(1, state.renders)
        val other = object : Modifier.Element {}
        compose.accept(other)
        assertEquals(2, state.renders)
        assertSame(other, state.modifier)
    }
}
