package com.renlarix.sdk.identity

import android.content.Context
import com.renlarix.sdk.logDebug

enum class ExtendedUserIdProviderMode { MANAGED, DIRECT }

/** SDK state changes passed to the providers. */
enum class IdentifierUpdateSignal { SDK_STARTED, CONSENT_CHANGED, CONFIG_UPDATED }

/** [vendorPartner] is the name the app's privacy settings use for the vendor. */
enum class ProviderType(val vendorPartner: String) { PARTNER_ID("partner") }

interface ApplicationLifecycle {
    fun onApplicationInForeground()
    fun onApplicationInBackground()
}

/** A source of an extended user ID; stores it per [providerType] in SharedPreferences. */
interface ExtendedUserIdProvider {
    val context: Context
    val providerType: ProviderType
    val mode: ExtendedUserIdProviderMode
    /** Signals that make the provider refresh its identifier. */
    val triggerSignals: Set<IdentifierUpdateSignal>

    fun isEnabled(): Boolean
    fun toHttpParams(): Map<String, String>
    fun handleSdkStateChanged(signals: Set<IdentifierUpdateSignal>)
    fun setDirectUserIdValue(value: String)
    fun getUserIdValueOrNull(): String?

    fun onIdentifierUpdated() = logDebug(this, "${providerType.name} identifier is now ${getUserIdValueOrNull()}")

    /**
     * True if any one of the given signals is a trigger; an empty set gives false.
     */
    fun hasAtLeastOneTriggerSignal(signals: Set<IdentifierUpdateSignal>) = signals.any { it in triggerSignals }

    /** True when no identifier was stored within the last [thresholdMillis]. */
    fun identifierIsOutdated(thresholdMillis: Long) =
        System.currentTimeMillis() - prefs.getLong(key(TIME), 0) > thresholdMillis

    /** The stored mode, identifiers and params hash, or null when none is stored. */
    fun loadExtUserIdFromPrefs(): Triple<ExtendedUserIdProviderMode, List<String>, String>? {
        // ID decides presence; MODE and HASH are read only when an ID exists.
        val id = prefs.getString(key(ID), null) ?: return null
        // !! throws if MODE is absent, and valueOf throws on a name that is not in the enum.
        return Triple(ExtendedUserIdProviderMode.valueOf(prefs.getString(key(MODE), null)!!), listOf(id), prefs.getString(key(HASH), "")!!)
    }

    fun storeExtUserIdInPrefs(mode: ExtendedUserIdProviderMode, identifier: String, paramsHash: String?) {
        prefs.edit().putString(key(MODE), mode.name).putString(key(ID), identifier).putString(key(HASH), paramsHash ?: "")
            .putLong(key(TIME), System.currentTimeMillis()).apply()
    }

    fun clearExtUserIdFromPrefs() {
        // Removes exactly the four keys that storeExtUserIdInPrefs writes.
        prefs.edit().apply { listOf(MODE, ID, HASH, TIME).forEach { remove(key(it)) } }.apply()
    }

    private val prefs get() = context.getSharedPreferences("renlarix_ext_user_ids", Context.MODE_PRIVATE)

    /**
     * The provider type prefixes every key, e.g. "PARTNER_ID_identifier", so all providers share
     * one prefs file.
     */
    private fun key(name: String) = "${providerType.name}_$name"

    private companion object {
        const val MODE = "mode"
        const val ID = "identifier"
        const val HASH = "params_hash"
        const val TIME = "stored_at"
    }
}
