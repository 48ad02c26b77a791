/*
 * Opens the SDK's SQLite database at schema version 1 and creates the ad_cap table the first time
 * it is opened. onUpgrade does nothing, and a null name gives an in-memory database.
 */
package com.moloco.sdk.internal.db

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

/** The SDK's SQLite database. */
internal class SdkDatabase(context: Context, name: String? = "sdk.db") : SQLiteOpenHelper(context, name, null, 1) {
    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL(
            "CREATE TABLE ad_cap (placement_id TEXT PRIMARY KEY NOT NULL, daily_count INTEGER NOT NULL," +
                " daily_timestamp INTEGER, hourly_count INTEGER NOT NULL, hourly_timestamp INTEGER)"
        )
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) = Unit
}
