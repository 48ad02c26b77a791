package coil.request

import androidx.annotation.MainThread
import androidx.lifecycle.DefaultLifecycleObserver

/** A base class for delegates responsible for managing a request's lifecycle. */
internal sealed class RequestDelegate : DefaultLifecycleObserver {

    /** Assert the calling thread is the main thread and the request is not completed. */
    @MainThread
    open fun assertActive() {}

    /** Mark the request as started. */
    @MainThread
    open fun start() {}

    /** Clear resources associated with this request and mark it as complete. */
    @MainThread
    open fun complete() {}
}
