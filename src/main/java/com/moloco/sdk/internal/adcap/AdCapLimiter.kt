/*
 * Works out how many more ads a placement may show under optional daily and hourly caps, using
 * counts and window-start timestamps stored through AdCapDao. updateAdCapTimeStamp records the
 * current AdClock time for the placement on the AdCapScopeProvider context. getRemainingCount
 * reads the stored entry through loadAdCap, which drops any expired window before the limits are
 * compared.
 */
package com.moloco.sdk.internal.adcap

import com.moloco.sdk.internal.db.AdCapDao
import com.moloco.sdk.internal.db.AdCapEntity
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.AdClock
import kotlinx.coroutines.withContext

internal class AdCapLimiter(
    private val placementId: String,
    private val dailyLimit: Int?,
    private val hourlyLimit: Int?,
    private val adCapDao: AdCapDao
) : AdCapChecker {

    /**
     * Updates the stored ad cap timestamp of this placement to now.
     */
    override suspend fun updateAdCapTimeStamp(): Unit = withContext(AdCapScopeProvider.scope().coroutineContext) {
        val now = AdClock.currentTimeMillis()
        adCapDao.updateTimestamp(placementId, now)
    }

    /**
     * Yields a default AdCapEntity when the placement has no stored row. Otherwise it copies the
     * stored counts and clears a window's count and timestamp when that timestamp is later than
     * now or the window has fully elapsed. Nothing is written back to the DAO here.
     */
    private suspend fun loadAdCap(): AdCapEntity {
        val cachedAdCapEntity = adCapDao.getAdCap(placementId)
            ?: return AdCapEntity(placementId)
        val now = AdClock.currentTimeMillis()
        var dailyCount = cachedAdCapEntity.dailyCount
        var dailyTimestamp = cachedAdCapEntity.dailyTimestamp
        var hourlyCount = cachedAdCapEntity.hourlyCount
        var hourlyTimestamp = cachedAdCapEntity.hourlyTimestamp

        // Check if daily cap count should be reset (one day = 86400000 ms)
        if (dailyTimestamp != null &&
            (dailyTimestamp > now || 86400000L - (now - dailyTimestamp) <= 0L)) {
            // Example: stored 1,000 and now 86,401,000 leave 86400000 - 86400000 = 0, so the day
            // is over and resets.
            dailyCount = 0
            dailyTimestamp = null
        }
        // Check if hourly cap count should be reset (one hour = 3600000 ms)
        if (hourlyTimestamp != null &&
            (hourlyTimestamp > now || 3600000L - (now - hourlyTimestamp) <= 0L)) {
            hourlyCount = 0
            hourlyTimestamp = null
        }

        return AdCapEntity(placementId, dailyCount, dailyTimestamp, hourlyCount, hourlyTimestamp)
    }

    override suspend fun getRemainingCount(): Int? {
        val adCapEntity = loadAdCap()
        val dailyCountRemaining = (dailyLimit ?: 0) - adCapEntity.dailyCount
        val hourlyCountRemaining = (hourlyLimit ?: 0) - adCapEntity.hourlyCount
        return when {
            // Example with both caps: dailyLimit 10, hourlyLimit 3 and counts 4 and 5 give min(6,
            // -2) = -2, clamped to 0.
            hourlyLimit != null && dailyLimit != null -> minOf(dailyCountRemaining, hourlyCountRemaining).coerceAtLeast(0)
            dailyLimit != null -> {
                dailyCountRemaining.coerceAtLeast(0)
            }
            hourlyLimit != null -> {
                hourlyCountRemaining.coerceAtLeast(0)
            }
            else -> {
                // When neither limit is set, the result is null instead of a count.
                null
            }
        }
    }
}
