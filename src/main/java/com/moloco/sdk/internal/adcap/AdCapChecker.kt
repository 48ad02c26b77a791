/*
 * Declares suspend calls that record a shown ad's timestamp and read a remaining count, and a
 * shared IO-dispatcher scope to run them.
 */
package com.moloco.sdk.internal.adcap

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

internal interface AdCapChecker {
    suspend fun updateAdCapTimeStamp()
    suspend fun getRemainingCount(): Int?
}

internal object AdCapScopeProvider {
    // Storage work runs off the caller's thread.
    private val scope = CoroutineScope(Dispatchers.IO)
    fun scope(): CoroutineScope = scope
}
