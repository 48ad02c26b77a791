/*
 * Repeats a task through a Handler. start clears any earlier run and posts the first tick after
 * the delay, and each tick runs the task and then re-posts itself through the current handler.
 * reset removes pending ticks and drops the handler, which ends the chain.
 */
package com.renlarix.sdk.internal

import android.content.Context
import android.os.Handler
import android.os.HandlerThread

/** Runs [task] every [delayMillis] on the main looper, or on a background one when [runInBackground]. */
class IntervalTaskRunner(
    private val context: Context,
    private val delayMillis: Long,
    var runInBackground: Boolean,
    private val task: () -> Unit,
) {
    private val backgroundLooper by lazy { HandlerThread("interval-task").apply { start() }.looper }
    private var handler: Handler? = null
    private val tick = object : Runnable {
        override fun run() {
            task()
            handler?.postDelayed(this, delayMillis)
        }
    }

    fun start() {
        reset()
        // runInBackground is read only here, so changing it takes effect at the next start.
        handler = Handler(if (runInBackground) backgroundLooper else context.mainLooper).apply { postDelayed(tick, delayMillis) }
    }

    fun reset() {
        handler?.removeCallbacks(tick)
        handler = null
    }
}
