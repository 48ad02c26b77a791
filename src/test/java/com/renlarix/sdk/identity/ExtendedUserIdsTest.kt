/*
 * Drives the ExtendedUserIds singleton against IdServerStub, which answers with an identifier
 * derived from the request query and counts requests. Each test resets the global PrivacyCenter
 * fields and serverUrl, calls init and takes its single provider. Signals then go through
 * onSdkStateChanged, and the main looper is idled until the provider holds an identifier;
 * server.requests shows whether a signal led to a request.
 */
package com.renlarix.sdk.identity

import android.app.Activity
import com.renlarix.sdk.identity.IdentifierUpdateSignal.CONFIG_UPDATED
import com.renlarix.sdk.identity.IdentifierUpdateSignal.CONSENT_CHANGED
import com.renlarix.sdk.identity.IdentifierUpdateSignal.SDK_STARTED
import com.renlarix.sdk.privacy.PrivacyCenter
import com.renlarix.stubs.IdServerStub
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class ExtendedUserIdsTest {
    private val server = IdServerStub()
    private lateinit var provider: ExtendedUserIdProvider

    @Before
    fun setUp() {
        // PrivacyCenter and ExtendedUserIds hold global state, so each test sets them back before
        // init.
        PrivacyCenter.consent = "c1"
        PrivacyCenter.limitUserData = false
        PrivacyCenter.disabledVendors = emptySet()
        ExtendedUserIds.serverUrl = server.url
        start()
    }

    @After
    fun tearDown() = server.close()

    private fun start() {
        ExtendedUserIds.init(RuntimeEnvironment.getApplication())
        provider = ExtendedUserIds.providers.single()
    }

    private fun id() = provider.getUserIdValueOrNull()

    private fun signal(s: IdentifierUpdateSignal) = ExtendedUserIds.onSdkStateChanged(setOf(s))

    /** Idles the main looper until [done], at most [rounds] times. */
    private fun idle(rounds: Int = 300, done: () -> Boolean = { false }) {
        // Each round runs due main-looper tasks, checks done, then sleeps 10 ms so the request's
        // own thread can answer; with the default done, every round runs.
        for (i in 0 until rounds) {
            ShadowLooper.idleMainLooper()
            if (done()) return
            Thread.sleep(10)
        }
    }

    private fun fetch(): String {
        signal(SDK_STARTED)
        idle { id() != null }
        // If 300 rounds pass without an identifier, !! throws and the test fails.
        return id()!!
    }

    private fun changeConsent() {
        PrivacyCenter.consent = "c2"
        signal(CONSENT_CHANGED)
    }

    @Test
    fun triggerSignalFetchesIdentifierForHttpParams() {
        assertEquals(mapOf("partner_uid" to fetch()), provider.toHttpParams())
        assertEquals(1, server.requests)
    }

    @Test
    fun freshIdentifierWithSameParamsIsReusedChangedParamsRequestAgain() {
        val first = fetch()
        signal(SDK_STARTED)
        // A second start with unchanged params reuses the fresh identifier, so there is still one
        // request.
        idle(30)
        assertEquals(1, server.requests)
        changeConsent()
        // The new consent changes the query, so the server answers with a different identifier.
        idle { id() != first }
        assertNotEquals(first, id())
        assertEquals(2, server.requests)
    }

    @Test
    fun nonTriggerSignalDisabledVendorAndLimitedDataDoNothing() {
        // CONFIG_UPDATED does not trigger a fetch; SDK_STARTED is blocked first by the disabled
        // partner vendor, then by limitUserData.
        signal(CONFIG_UPDATED)
        PrivacyCenter.disabledVendors = setOf("partner")
        signal(SDK_STARTED)
        PrivacyCenter.disabledVendors = emptySet()
        PrivacyCenter.limitUserData = true
        signal(SDK_STARTED)
        idle(30)
        assertEquals(0, server.requests)
        assertNull(id())
    }

    @Test
    fun disabledVendorHidesHeldIdentifier() {
        fetch()
        PrivacyCenter.disabledVendors = setOf("partner")
        assertEquals(emptyMap<String, String>(), provider.toHttpParams())
    }

    @Test
    fun refreshAskedInBackgroundRunsInForeground() {
        // Pausing and stopping the only activity puts the app in the background, where the refresh
        // waits until restart.
        val activity = Robolectric.buildActivity(Activity::class.java).setup().pause().stop()
        signal(SDK_STARTED)
        idle(30)
        assertEquals(0, server.requests)
        activity.restart()
        idle { id() != null }
        assertEquals(1, server.requests)
    }

    @Test
    fun intervalRefreshSeesChangedParams() {
        val first = fetch()
        PrivacyCenter.consent = "c2"
        // An hour of looper time runs the interval refresh, which reads consent c2 without any
        // signal.
        ShadowLooper.idleMainLooper(1, TimeUnit.HOURS)
        idle { id() != first }
        assertEquals(2, server.requests)
    }

    @Test
    fun storedIdentifierIsRestoredByNewProvider() {
        val stored = fetch()
        start()
        signal(CONFIG_UPDATED)
        assertEquals(stored, id())
        assertEquals(1, server.requests)
    }

    @Test
    fun directValueThenEmptyGoesBackToManagedWithNewRequest() {
        val managed = fetch()
        provider.setDirectUserIdValue("direct-1")
        assertEquals(ExtendedUserIdProviderMode.DIRECT, provider.mode)
        assertEquals(mapOf("partner_uid" to "direct-1"), provider.toHttpParams())
        // An empty direct value returns to managed mode, drops the identifier and requests again
        // by itself; the same params give back the same identifier.
        provider.setDirectUserIdValue("")
        assertEquals(ExtendedUserIdProviderMode.MANAGED, provider.mode)
        assertNull(id())
        idle { id() != null }
        assertEquals(managed, id())
        assertEquals(2, server.requests)
    }

    @Test
    fun serverErrorKeepsOldIdentifier() {
        val old = fetch()
        server.available = false
        changeConsent()
        // The 503 on the second request must leave the old identifier in place; idle(30) gives the
        // failure time to be handled.
        idle { server.requests == 2 }
        idle(30)
        assertEquals(old, id())
        assertEquals(2, server.requests)
    }
}
