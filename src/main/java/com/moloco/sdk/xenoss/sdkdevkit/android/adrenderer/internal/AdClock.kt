/*
 * Gives ad-rendering code the wall-clock time in milliseconds through one object.
 */
package com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal

internal object AdClock {
    fun currentTimeMillis(): Long = System.currentTimeMillis()
}
