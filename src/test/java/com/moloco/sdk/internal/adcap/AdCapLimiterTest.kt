/*
 * Checks AdCapLimiter's remaining-show count against daily and hourly caps, with counts stored
 * through AdCapDao in an SdkDatabase on the Robolectric application. The limiter and the DAO share
 * state only through that database; the last test reads the stored entity to see how each window
 * restarts.
 */
package com.moloco.sdk.internal.adcap

import com.moloco.sdk.internal.db.AdCapDao
import com.moloco.sdk.internal.db.AdCapEntity
import com.moloco.sdk.internal.db.SdkDatabase
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

private const val HOUR = 3600000L

@RunWith(RobolectricTestRunner::class)
class AdCapLimiterTest {
    private fun dao() = AdCapDao(SdkDatabase(RuntimeEnvironment.getApplication()))

    @Test
    fun countsShowsPerPlacementUnderItsCaps() = runBlocking {
        val dao = dao()
        val daily = AdCapLimiter("a", 5, null, dao)
        repeat(3) { daily.updateAdCapTimeStamp() }
        val hourly = AdCapLimiter("b", null, 2, dao)
        hourly.updateAdCapTimeStamp()
        // Cap 5 minus 3 shows leaves 2; hourly cap 2 minus 1 show leaves 1.
        assertEquals(2, daily.getRemainingCount())
        assertEquals(1, hourly.getRemainingCount())
        // A new limiter on a new handle of the same database sees the counts; the tighter cap wins.
        assertEquals(0, AdCapLimiter("a", 10, 2, dao()).getRemainingCount())
        // Placement c has no shows, so the tighter cap 4 remains; with no caps at all the count is
        // null.
        assertEquals(4, AdCapLimiter("c", 4, 6, dao).getRemainingCount())
        assertNull(AdCapLimiter("b", null, null, dao).getRemainingCount())
    }

    @Test
    fun passedAndFutureWindowsCountFromZero() = runBlocking {
        val dao = dao()
        val now = System.currentTimeMillis()
        dao.updateTimestamp("old", now - 24 * HOUR)
        dao.updateTimestamp("future", now + HOUR)
        assertEquals(1, AdCapLimiter("old", 1, 1, dao).getRemainingCount())
        assertEquals(1, AdCapLimiter("future", 1, 1, dao).getRemainingCount())
    }

    @Test
    fun updateStartsPassedAndFutureWindowsAtTheCall() {
        val dao = dao()
        val t = 100 * HOUR
        dao.updateTimestamp("p", t)
        dao.updateTimestamp("p", t + HOUR)
        // One hour later the hourly window restarts at t + HOUR with count 1, while the day counts
        // 2 from t.
        assertEquals(AdCapEntity("p", 2, t, 1, t + HOUR), dao.getAdCap("p"))
        // A call earlier than the stored starts resets both windows to 1 at the call.
        dao.updateTimestamp("p", t - 1)
        assertEquals(AdCapEntity("p", 1, t - 1, 1, t - 1), dao.getAdCap("p"))
    }
}
