/*
 * Logging helpers that tag error and debug messages with the simple class name of the source
 * passed in.
 */
package com.renlarix.sdk

import android.util.Log

object StabilityHelper {
    fun logException(source: Any, e: Throwable) {
        Log.e(source.javaClass.simpleName, e.message, e)
    }
}

fun logDebug(source: Any, message: String) {
    Log.d(source.javaClass.simpleName, message)
}
