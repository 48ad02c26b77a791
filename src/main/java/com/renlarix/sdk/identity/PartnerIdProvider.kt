/*
 * Sets up the partner-ID provider. It reacts to SDK start and consent changes, and it may request
 * only in managed mode when enabled. It builds a GET to the server's /id path carrying the app
 * package and consent, run as a Flow on a background thread. The threshold is 24 × 3,600,000 =
 * 86,400,000 ms.
 */
package com.renlarix.sdk.identity

import android.content.Context
import android.net.Uri
import com.renlarix.sdk.network.client.HttpClient
import com.renlarix.sdk.privacy.PrivacyCenter
import com.renlarix.sdk.rx.Flow

/** Gets a partner user ID from the ID server at [ExtendedUserIds.serverUrl], keyed by the app and the user's consent. */
internal class PartnerIdProvider(override val context: Context) : BaseProvider() {
    override val TAG = "PartnerId"
    override val providerType = ProviderType.PARTNER_ID
    override val triggerSignals = setOf(IdentifierUpdateSignal.SDK_STARTED, IdentifierUpdateSignal.CONSENT_CHANGED)
    override val refreshThresholdMillis = 24 * 3600_000L
    override val refreshTimerDelayMillis = 3600_000L
    override val httpParamName = "partner_uid"

    override fun isAllowedToSendRequest() = mode == ExtendedUserIdProviderMode.MANAGED && isEnabled()

    override val freshRequestParams get() = listOf(context.packageName, PrivacyCenter.consent)

    override fun identifierRequestUrl(requestParams: List<String>) =
        "${ExtendedUserIds.serverUrl}/id?app=${Uri.encode(requestParams[0])}&consent=${Uri.encode(requestParams[1])}"

    override fun apiRequestFlow(requestParams: List<String>) = Flow { HttpClient.get(identifierRequestUrl(requestParams)) }
}
