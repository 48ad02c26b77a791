package com.renlarix.sdk.identity

import android.app.Activity
import android.app.Application
import android.os.Bundle

/** SDK side of the extended user IDs: creates the providers and hands them the app's foreground/background and SDK state changes. */
object ExtendedUserIds {
    /** Base URL of the ID server; the app sets it. */
    var serverUrl = ""

    var providers: List<ExtendedUserIdProvider> = emptyList()
        private set

    fun init(app: Application) {
        val created = listOf(PartnerIdProvider(app))
        // Each call builds new providers and registers one more set of callbacks.
        providers = created
        app.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            // Counts started activities across the app.
            private var started = 0
            override fun onActivityStarted(activity: Activity) {
                // Foreground is signalled only when the count leaves 0.
                if (started++ == 0) created.forEach { it.onApplicationInForeground() }
            }
            override fun onActivityStopped(activity: Activity) {
                // Background is signalled only when the last started activity stops.
                if (--started == 0) created.forEach { it.onApplicationInBackground() }
            }
            override fun onActivityCreated(activity: Activity, state: Bundle?) {}
            override fun onActivityResumed(activity: Activity) {}
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, state: Bundle) {}
            override fun onActivityDestroyed(activity: Activity) {}
        })
    }

    /**
     * Reaches only the providers from the latest init; before init this does nothing.
     */
    fun onSdkStateChanged(signals: Set<IdentifierUpdateSignal>) = providers.forEach { it.handleSdkStateChanged(signals) }
}
