package com.draratix.android.sdk.banner

import com.draratix.android.sdk.placement.DraraTixLoadAdListener

/** Banner events: the banner shows a loaded ad. */
public fun interface DraraTixBannerListener {
    public fun onAdShown()
}

/** Ad size asked of the bid server, sent as "WxH". */
public class DraraTixBannerSize(public val width: Int, public val height: Int) {
    /**
     * For example, 320 by 50 gives "320x50".
     */
    override fun toString(): String = "${width}x$height"
}

/** Wraps [onResult] in a listener: true on success, false on failure. */
public fun adListenerFor(onResult: (Boolean) -> Unit): DraraTixLoadAdListener = object : DraraTixLoadAdListener {
    override fun onAdLoadSuccess() = onResult(true)
    // The reason is dropped, so only success or failure reaches onResult.
    override fun onAdLoadFailed(reason: String) = onResult(false)
}
