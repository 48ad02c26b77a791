/*
 * Keeps daily and hourly counters of shown ads for each placement in the ad_cap table.
 * updateTimestamp reads the row inside a write transaction, then restarts each window that is
 * missing, in the future or at least its span old. Otherwise it adds one to that window's count,
 * and it replaces the whole row by placement ID.
 */
package com.moloco.sdk.internal.db

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase

/** Shown-ad counts of one placement, each window measured from its timestamp. */
internal data class AdCapEntity(
    val placementId: String,
    val dailyCount: Int = 0,
    val dailyTimestamp: Long? = null,
    val hourlyCount: Int = 0,
    val hourlyTimestamp: Long? = null
)

internal class AdCapDao(private val database: SdkDatabase) {

    /**
     * Column indexes follow the table's creation order: placement_id, daily_count,
     * daily_timestamp, hourly_count, hourly_timestamp.
     */
    fun getAdCap(placementId: String): AdCapEntity? =
        database.readableDatabase.query("ad_cap", null, "placement_id = ?", arrayOf(placementId), null, null, null)
            .use { c ->
                if (!c.moveToFirst()) null
                else AdCapEntity(placementId, c.getInt(1), c.long(2), c.getInt(3), c.long(4))
            }

    /** Counts one shown ad at [now]; a window that has passed or lies in the future starts anew at [now]. */
    fun updateTimestamp(placementId: String, now: Long) {
        val db = database.writableDatabase
        // endTransaction in finally commits only if setTransactionSuccessful was reached, so a
        // throw before the insert leaves the stored row as it was.
        db.beginTransaction()
        try {
            val old = getAdCap(placementId) ?: AdCapEntity(placementId)
            // With an hour window started at 1000 and now = 1000 + HOUR_MS, the difference equals
            // the span, so the hour restarts at count 1 while the day keeps counting.
            fun fresh(timestamp: Long?, span: Long) = timestamp == null || timestamp > now || now - timestamp >= span
            val newDay = fresh(old.dailyTimestamp, DAY_MS)
            val newHour = fresh(old.hourlyTimestamp, HOUR_MS)
            val row = ContentValues().apply {
                put("placement_id", placementId)
                put("daily_count", if (newDay) 1 else old.dailyCount + 1)
                put("daily_timestamp", if (newDay) now else old.dailyTimestamp)
                put("hourly_count", if (newHour) 1 else old.hourlyCount + 1)
                put("hourly_timestamp", if (newHour) now else old.hourlyTimestamp)
            }
            // CONFLICT_REPLACE on the primary key lets one statement insert the first row for a
            // placement or overwrite the existing one.
            db.insertWithOnConflict("ad_cap", null, row, SQLiteDatabase.CONFLICT_REPLACE)
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
    }

    private fun Cursor.long(i: Int): Long? = if (isNull(i)) null else getLong(i)

    private companion object {
        const val DAY_MS = 86400000L
        const val HOUR_MS = 3600000L
    }
}
