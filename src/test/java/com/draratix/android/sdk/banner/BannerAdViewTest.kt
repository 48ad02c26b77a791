/*
 * Robolectric tests for BannerAdView against a local BidServer built with the placements "home"
 * and "news feed". They load with a listener, a callback and a suspend call, both by letting the
 * banner request itself and by passing a bid fetched beforehand. They also cover two banners at
 * once, an empty bid, an unknown placement that gets no fill, and destroy. The shown ad is read as
 * the text of the banner's first child.
 */
package com.draratix.android.sdk.banner

import adserver.BidServer
import android.widget.TextView
import com.draratix.android.sdk.placement.DraraTixLoadAdListener
import java.net.URL
import java.net.URLEncoder
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class BannerAdViewTest {
    /**
     * Points BannerAdView's static bidServerUrl at this server when the test instance is created,
     * before any banner is built.
     */
    private val server = BidServer(setOf("home", "news feed")).also { BannerAdView.bidServerUrl = it.url }

    @After fun stop() = server.stop()

    private class Rec : DraraTixLoadAdListener {
        var result: String? = null
        override fun onAdLoadSuccess() { result = "ok" }
        override fun onAdLoadFailed(reason: String) { result = reason }
    }

    private fun banner(p: String = "home") = BannerAdView(RuntimeEnvironment.getApplication(), p, DraraTixBannerSize(320, 50))
    private fun BannerAdView.ad() = (getChildAt(0) as? TextView)?.text?.toString()
    // What the app's backend got from the bid server and passes on unchanged.
    private fun bid(p: String) = URL("${server.url}/bid?placement=${URLEncoder.encode(p, "UTF-8")}&size=300x250").readText()
    /**
     * Polls up to 300 times, idling the main looper and sleeping 10 ms between tries, about 3 s in
     * all; null means no value arrived.
     */
    private fun <T> await(get: () -> T?): T? {
        repeat(300) { get()?.let { return it }; ShadowLooper.idleMainLooper(); Thread.sleep(10) }
        return null
    }

    @Test fun clientListener() {
        val b = banner()
        var shown = 0
        b.listener = DraraTixBannerListener { shown++ }
        val r = Rec()
        b.loadAd(r)
        // On the listener path the result is "ok", and the banner listener's callback has run
        // once.
        assertEquals("ok", await { r.result })
        assertEquals("Ad for home 320x50", b.ad())
        assertEquals(1, shown)
    }

    @Test fun clientCallback() {
        val b = banner()
        var ok: Boolean? = null
        b.loadAd { ok = it }
        assertEquals(true, await { ok })
        assertEquals("Ad for home 320x50", b.ad())
    }

    @Test fun clientSuspend() = runBlocking {
        val b = banner()
        assertTrue(b.loadAd())
        assertEquals("Ad for home 320x50", b.ad())
    }

    @Test fun serverListener() {
        val b = banner()
        val r = Rec()
        b.loadAd(bid("home"), r)
        assertEquals("ok", await { r.result })
        assertEquals("Ad for home 300x250", b.ad())
    }

    @Test fun serverCallback() {
        val b = banner()
        var ok: Boolean? = null
        b.loadAd(bid("news feed")) { ok = it }
        assertEquals(true, await { ok })
        assertEquals("Ad for news feed 300x250", b.ad())
    }

    @Test fun serverSuspend() = runBlocking {
        val b = banner()
        assertTrue(b.loadAd(bid("home")))
        assertEquals("Ad for home 300x250", b.ad())
    }

    @Test fun twoPlacements() {
        val home = banner()
        val feed = banner("news feed")
        val r1 = Rec()
        val r2 = Rec()
        home.loadAd(r1)
        feed.loadAd(r2)
        assertEquals("ok", await { r1.result })
        assertEquals("ok", await { r2.result })
        assertEquals("Ad for home 320x50", home.ad())
        assertEquals("Ad for news feed 320x50", feed.ad())
    }

    @Test fun emptyBidResponseFails() {
        val b = banner()
        val r = Rec()
        // An empty bid response ends in onAdLoadFailed with "no fill" and adds no child view.
        b.loadAd("", r)
        assertEquals("no fill", await { r.result })
        assertEquals(0, b.childCount)
    }

    @Test fun noFillFails() = runBlocking {
        val b = banner("other")
        assertFalse(b.loadAd())
        assertEquals(0, b.childCount)
    }

    @Test fun destroyEndsPendingLoadAndClears() {
        val b = banner()
        // The first load must succeed so that destroy has a shown ad to clear.
        runBlocking { assertTrue(b.loadAd()) }
        val r = Rec()
        b.loadAd(r)
        b.destroy()
        // After destroy, the pending second load never reports to its listener, so await runs out
        // and returns null.
        assertNull(await<String> { r.result })
        assertEquals(0, b.childCount)
    }
}
