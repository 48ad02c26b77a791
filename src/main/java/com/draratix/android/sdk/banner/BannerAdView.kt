package com.draratix.android.sdk.banner

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.widget.FrameLayout
import android.widget.TextView
import com.draratix.android.sdk.placement.DraraTixLoadAdListener
import java.net.URL
import java.net.URLEncoder
import java.util.concurrent.Executor
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.cancel
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * The banner view an app creates and adds to its layout. A bid is JSON holding the ad's text as "ad";
 * an empty one is no fill. Listener forms report on the main thread; call the suspend forms from it.
 */
public class BannerAdView(
    context: Context,
    override var placementName: String,
    override var adSize: DraraTixBannerSize? = null,
) : FrameLayout(context), DraraTixBannerAd {

    override var listener: DraraTixBannerListener? = null

    private val main = Handler(Looper.getMainLooper())
    /**
     * Posting each resume to the main looper keeps the view work on the main thread. Cancelling in
     * destroy stops every load launched here.
     */
    private val scope = CoroutineScope(SupervisorJob() + Executor { main.post(it) }.asCoroutineDispatcher())

    /**
     * A bid passed in is shown as it is, and no request is made.
     */
    override suspend fun loadAd(bidResponse: String): Boolean = show { bidResponse }.isSuccess

    override suspend fun loadAd(): Boolean = show(::requestBid).isSuccess

    override fun loadAd(listener: DraraTixLoadAdListener): Unit = launch(listener, ::requestBid)

    override fun loadAd(bidResponse: String, listener: DraraTixLoadAdListener): Unit = launch(listener) { bidResponse }

    override fun destroy() {
        scope.cancel()
        removeAllViews()
    }

    private fun launch(l: DraraTixLoadAdListener, bid: () -> String) {
        scope.launch {
            val result = show(bid)
            ensureActive() // destroyed meanwhile: no report
            // A failure with no message reports its toString instead.
            result.fold({ l.onAdLoadSuccess() }, { l.onAdLoadFailed(it.message ?: "$it") })
        }
    }

    private suspend fun show(bid: () -> String) = runCatching {
        val ad = withContext(Dispatchers.IO) {
            // A blank bid fails with "no fill". JSON without "ad" fails with the parser's message.
            bid().ifBlank { error("no fill") }.let { JSONObject(it).getString("ad") }
        }
        // A destroy during the IO step becomes a failure here, before the view is touched.
        scope.ensureActive()
        removeAllViews()
        addView(TextView(context).apply { text = ad })
        listener?.onAdShown()
    }

    /**
     * Example: placement "home top" with size 320x50 gives "/bid?placement=home+top&size=320x50".
     * With no size, that parameter is left out.
     */
    private fun requestBid() =
        URL("$bidServerUrl/bid?placement=${URLEncoder.encode(placementName, "UTF-8")}" + adSize?.let { "&size=$it" }.orEmpty()).readText()

    public companion object {
        /** Base URL of the bid server that client-side bidding asks. */
        public var bidServerUrl: String = ""
    }
}
