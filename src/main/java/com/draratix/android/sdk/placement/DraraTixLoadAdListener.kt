package com.draratix.android.sdk.placement

/** What an ad load reports, once per load. */
public interface DraraTixLoadAdListener {
    public fun onAdLoadSuccess()

    /**
     * reason is the failure's message, such as "no fill".
     */
    public fun onAdLoadFailed(reason: String)
}
