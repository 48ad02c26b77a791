/*
 * One Handler on the main looper, shared for posting work to the UI thread.
 */
package com.renlarix.sdk.concurrency

import android.os.Handler
import android.os.Looper

val globalHandler = Handler(Looper.getMainLooper())
