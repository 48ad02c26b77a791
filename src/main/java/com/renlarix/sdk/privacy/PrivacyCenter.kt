package com.renlarix.sdk.privacy

/** Answers from the privacy settings the app sets here. */
object PrivacyCenter {
    /** The user's consent string. */
    var consent = ""
    /** The app asks the SDK to send no user data (e.g. a child user or an opt-out). */
    var limitUserData = false
    /** Vendor partners the app turned off. */
    var disabledVendors = emptySet<String>()

    fun isSdkLimitedToSendUserData() = limitUserData

    /**
     * Matched against ProviderType.vendorPartner; a vendor stays enabled until it is listed.
     */
    fun isVendorEnabled(vendorPartner: String) = vendorPartner !in disabledVendors
}
