/*
 * Manages one vendor's extended user identifier. It exposes the identifier only while privacy
 * settings allow the vendor, and it restores the identifier from stored preferences when the SDK
 * state changes. It fetches new values through a request flow that subclasses supply, along with
 * parameters and timings. refreshIdentifier skips the request when the identifier is recent and
 * its parameters hash matches validParamsHash, and it accepts only responses from the latest
 * request. A lazily built interval runner calls refreshIdentifier again, and lifecycle callbacks
 * put refreshes off while the app is in the background.
 */
package com.renlarix.sdk.identity

import com.renlarix.sdk.StabilityHelper
import com.renlarix.sdk.concurrency.globalHandler
import com.renlarix.sdk.crypto.Crypto
import com.renlarix.sdk.exception.BaseError
import com.renlarix.sdk.exception.Either
import com.renlarix.sdk.exception.ErrorResult
import com.renlarix.sdk.exception.ExceptionHandlingStrategy
import com.renlarix.sdk.exception.SuccessResult
import com.renlarix.sdk.exception.catching
import com.renlarix.sdk.internal.IntervalTaskRunner
import com.renlarix.sdk.logDebug
import com.renlarix.sdk.network.client.HttpError
import com.renlarix.sdk.privacy.PrivacyCenter
import com.renlarix.sdk.rx.Flow

internal abstract class BaseProvider : ExtendedUserIdProvider, ApplicationLifecycle {

    protected abstract val TAG: String

    private var storedUserIdentifier: String? = null

    /**
     * The backing value is kept while the vendor is disabled and reads just return null, so
     * enabling the vendor again exposes the old value without reloading it.
     */
    var userIdentifier: String?
        get() = if (isEnabled()) storedUserIdentifier else null
        protected set(value) {
            storedUserIdentifier = value
        }

    /**
     * The setter is protected, and every change is logged with both the old and the new mode.
     */
    override var mode: ExtendedUserIdProviderMode = ExtendedUserIdProviderMode.MANAGED
        protected set(value) {
            logDebug(this, "Change $TAG Provider Mode from $mode to $value")
            field = value
        }

    /**
     * SHA-1 of the request parameters behind the current managed identifier; refreshIdentifier
     * treats an empty value as never matching.
     */
    var validParamsHash: String = ""
        private set

    protected abstract val refreshThresholdMillis: Long

    protected abstract fun isAllowedToSendRequest(): Boolean
    protected abstract val freshRequestParams: List<String>
    protected abstract fun identifierRequestUrl(requestParams: List<String>): String

    protected abstract val refreshTimerDelayMillis: Long

    protected abstract val httpParamName: String

    override fun isEnabled(): Boolean {
        // Both conditions must hold: the SDK must not be limited in sending user data, and this
        // provider's vendor partner must be enabled.
        return !PrivacyCenter.isSdkLimitedToSendUserData() && PrivacyCenter.isVendorEnabled(providerType.vendorPartner)
    }

    override fun toHttpParams(): Map<String, String> {
        // Gives a one-entry map keyed by httpParamName, or an empty map when the identifier is
        // null or the vendor is disabled.
        userIdentifier?.let {
            return mapOf(
                httpParamName to it
            )
        }
        return emptyMap()
    }

    override fun handleSdkStateChanged(signals: Set<IdentifierUpdateSignal>) {
        if (!isEnabled()) {
            logDebug(this, "Vendor $TAG is disabled and can't handle config change with signals: $signals")
            return
        }

        logDebug(this, "SDK config has been changed with signals: $signals, check a $TAG identifier.")

        // Preferences are read only when nothing is held in memory; the stored mode and params
        // hash are applied before listeners are notified, so a matching hash can later skip a
        // network request.
        if (userIdentifier == null) {
            loadExtUserIdFromPrefs()?.let { (mode, identifiers, params) ->
                this.mode = mode
                validParamsHash = params
                logDebug(this, "$TAG identifier has been loaded: ${identifiers.firstOrNull()} with params hash: $validParamsHash")
                userIdentifier = identifiers.firstOrNull()
                onIdentifierUpdated()
            }
        }

        if (!isAllowedToSendRequest()) {
            logDebug(this, "$TAG is not allowed to refresh identifier from server")
            return
        }

        if (!hasAtLeastOneTriggerSignal(signals)) {
            logDebug(this, "$TAG will not refresh identifier because requested signals are not a trigger signals. Requested signals: $signals, trigger signals: $triggerSignals")
            return
        }

        // In the background the refresh is only flagged; onApplicationInForeground posts it later.
        if (!isInForeground) {
            refreshWhenGoesToForeground = true
            return
        }

        refreshIdentifier()
    }

    protected var isInForeground = true
    protected var refreshWhenGoesToForeground: Boolean = false

    /**
     * Initiates the identifier refresh request.
     */
    internal fun refreshIdentifier() {
        if (!isInForeground) {
            return
        }
        logDebug(this, "---\n$TAG requested to refresh an identifier")
        // The runner is reset on every call that gets this far, including calls that return early
        // below.
        taskRunner.reset()
        if (!isAllowedToSendRequest()) {
            logDebug(this, "$TAG is not allowed to send http request. Current mode is $mode.")
            return
        }
        val requestParams = freshRequestParams
        val paramsHash = getParamsSha1(requestParams)
        // For example, when identifierIsOutdated reports false and ["a","b"] hash to the stored
        // validParamsHash, no request is sent and only the runner is restarted on the global
        // handler.
        if (!identifierIsOutdated(refreshThresholdMillis)) {
            if (validParamsHash.isNotEmpty() && validParamsHash == paramsHash) {
                logDebug(this, "$TAG has already valid identifier for params: $requestParams. Params hash matches and is: $validParamsHash")
                globalHandler.post {
                    taskRunner.start()
                }
                return
            }
        } else {
            logDebug(this, "$TAG identifier is outdated and will be forced to refresh")
        }
        val timestamp = System.currentTimeMillis()
        // Stamping each request lets the collector drop results from an earlier request that
        // finishes after a newer one has started.
        lastRequestTimestamp = timestamp

        logDebug(this, "Send $TAG Http Request")

        apiRequestFlow(requestParams)
                .collect { result ->
                    // A request that throws counts as a failed request, so the interval runner is
                    // started again below.
                    val requestResult = when (result) {
                        is SuccessResult -> result.value
                        is ErrorResult -> ErrorResult(BaseError(result.value.message))
                    }
                    // Ignore responses of outdated requests
                    if (timestamp == lastRequestTimestamp && isAllowedToSendRequest()) {
                        when (requestResult) {
                            is ErrorResult -> {
                                onNewUserIdentifierError(requestResult.value)
                            }
                            is SuccessResult -> {
                                // The hash is recorded before notifying, so a later refresh with
                                // unchanged parameters can be skipped.
                                validParamsHash = paramsHash
                                onNewUserIdentifierReceived(ExtendedUserIdProviderMode.MANAGED, requestResult.value, paramsHash)
                            }
                        }
                        // The runner restarts only in the foreground; otherwise the next
                        // foreground event triggers the refresh.
                        if (isInForeground) {
                            taskRunner.start()
                        } else {
                            refreshWhenGoesToForeground = true
                        }
                    }
                }
    }

    protected abstract fun apiRequestFlow(requestParams: List<String>): Flow<Either<BaseError, String>>

    private fun onNewUserIdentifierReceived(mode: ExtendedUserIdProviderMode, userIdentifier: String, paramsHash: String?) {
        // A failure in the update, the listener call or the store is logged and ignored, so it
        // does not reach the collector or setDirectUserIdValue.
        catching(ExceptionHandlingStrategy.LogAndIgnore) {
            logDebug(this, "Received new $TAG identifier in mode $mode. Identifier value: $userIdentifier")
            this.userIdentifier = userIdentifier
            onIdentifierUpdated()
            storeExtUserIdInPrefs(mode, userIdentifier, paramsHash)
        }
    }

    private fun onNewUserIdentifierError(e: BaseError) {
        // Branches are tried in order, so ConnectionError is matched before the general HttpError
        // branch and its status code is logged.
        when (e) {
            is HttpError.ConnectionError -> logDebug(this, "Can't update $TAG identifier due to network error with status code ${e.statusCode} and message: ${e.message}")
            is HttpError -> logDebug(this, "Can't update $TAG identifier due to network error: ${e.message}")
            else -> logDebug(this, "Can't update $TAG identifier due to error: ${e.message}")
        }
    }

    override fun setDirectUserIdValue(value: String) {
        if (!isEnabled()) {
            logDebug(this, "Vendor $TAG is disabled and can't be changed direct user ID to: $value")
            return
        }
        logDebug(this, "Set direct UserId value for $TAG: $value")
        try {
            if (value.isEmpty()) {
                // An empty value while already MANAGED does nothing; otherwise it clears the
                // memory and stored value, notifies listeners and fetches a managed identifier.
                if (mode == ExtendedUserIdProviderMode.MANAGED) {
                    return
                }
                logDebug(this, "A UserId value is an empty string. Switch Provider Mode to MANAGED")
                userIdentifier = null
                mode = ExtendedUserIdProviderMode.MANAGED
                clearExtUserIdFromPrefs()
                onIdentifierUpdated()
                refreshIdentifier()
            } else {
                logDebug(this, "Apply $TAG new identifier and switch to a DIRECT Mode. New identifier: $value")
                mode = ExtendedUserIdProviderMode.DIRECT
                taskRunner.reset()
                // An empty params hash is kept and stored with a direct value, so it never counts
                // as matching managed request params.
                validParamsHash = ""
                onNewUserIdentifierReceived(ExtendedUserIdProviderMode.DIRECT, value, "")
            }
        } catch (e: Throwable) {
            // Any exception from the steps above is logged here rather than passed to the caller.
            StabilityHelper.logException(this, e)
        }
    }

    override fun getUserIdValueOrNull(): String? = userIdentifier

    override fun onApplicationInBackground() {
        // Only the flag changes; a request already in flight still delivers its result, which then
        // sets refreshWhenGoesToForeground instead of restarting the runner.
        isInForeground = false
    }

    override fun onApplicationInForeground() {
        isInForeground = true
        if (!isEnabled()) {
            return
        }
        // The flag is cleared before posting, so repeated foreground events queue a single
        // refresh; a disabled vendor leaves the flag set for a later foreground event.
        if (refreshWhenGoesToForeground) {
            refreshWhenGoesToForeground = false
            globalHandler.post {
                refreshIdentifier()
            }
        }
    }

    /**
     * Built lazily so that the abstract refreshTimerDelayMillis is read after the subclass has
     * initialized, with refreshIdentifier as the task the runner calls.
     */
    protected val taskRunner: IntervalTaskRunner by lazy {
        IntervalTaskRunner(
                context,
                refreshTimerDelayMillis,
                false,
                ::refreshIdentifier
        ).apply {
            runInBackground = false
        }
    }

    private fun getParamsSha1(list: List<String>): String {
        val str = list.joinToString("&")
        // Parameters are joined with "&", so ["x","y"] becomes "x&y"; if Crypto.sha1 returns null,
        // the joined string itself serves as the hash.
        return Crypto.sha1(str) ?: str
    }

    /**
     * Null until the first request is sent; each send overwrites it, which invalidates results
     * still pending from older requests.
     */
    protected var lastRequestTimestamp: Long? = null
}
