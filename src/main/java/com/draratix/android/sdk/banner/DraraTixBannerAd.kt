package com.draratix.android.sdk.banner

import androidx.annotation.Keep
import com.draratix.android.sdk.placement.DraraTixLoadAdListener

/**
 * Interface representing a DraraTixBannerAd.
 */
@Keep
public interface DraraTixBannerAd {

    /** The listener for receiving banner ad events. */
    public var listener: DraraTixBannerListener?

    /** The friendly placement name for the banner ad. */
    public var placementName: String

    /** The DraraTixBannerSize for the banner ad. */
    public var adSize: DraraTixBannerSize?

    /** Loads an ad using server-to-server bidding. Pass in the [bidResponse]
     * generated from your backend.
     */
    public suspend fun loadAd(bidResponse: String): Boolean

    /** Loads an ad using client side bidding. */
    public suspend fun loadAd(): Boolean

    /**
     * Loads an ad using client side bidding and a listener.
     */
    public fun loadAd(listener: DraraTixLoadAdListener)

    /**
     * Loads an ad using server-to-server bidding and a listener.
     * Don't call this  method if you are using client-side bidding.
     */
    public fun loadAd(bidResponse: String, listener: DraraTixLoadAdListener)

    /**
     * Loads an ad using server-to-server bidding and a listener.
     */
    public fun loadAd(bidResponse: String, onResult: (Boolean) -> Unit) {
        // Wraps the callback in a listener so this overload shares the listener-based
        // server-to-server load path; the callback receives that load's success flag.
        loadAd(bidResponse, adListenerFor(onResult))
    }

    /**
     * Loads an ad using client-side bidding and a listener.
     */
    public fun loadAd(onResult: (Boolean) -> Unit) {
        // Same bridge for client-side bidding, so the callback form and the listener form always
        // take one load path.
        loadAd(adListenerFor(onResult))
    }

    /**
     * Make sure you call this to clean up DraraTixBannerAd.
     */
    public fun destroy()
}
