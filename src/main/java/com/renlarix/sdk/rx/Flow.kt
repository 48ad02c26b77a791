package com.renlarix.sdk.rx

import com.renlarix.sdk.concurrency.globalHandler
import com.renlarix.sdk.exception.Either
import com.renlarix.sdk.exception.ErrorResult
import com.renlarix.sdk.exception.SuccessResult
import kotlin.concurrent.thread

/** A one-shot task: [collect] runs it on a background thread and hands its result (or what it threw) to the callback on the main looper. */
class Flow<out T>(private val block: () -> T) {
    fun collect(callback: (Either<Throwable, T>) -> Unit) {
        // Every collect starts a new thread and runs block again.
        thread {
            val result = try {
                SuccessResult(block())
            } catch (e: Throwable) {
                ErrorResult(e)
            }
            // The callback always runs on the main looper.
            globalHandler.post { callback(result) }
        }
    }
}
