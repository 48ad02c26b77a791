/*
 * Either holds an error as ErrorResult or a value as SuccessResult. catching runs a block and,
 * under LogAndIgnore, logs whatever it throws and carries on.
 */
package com.renlarix.sdk.exception

import com.renlarix.sdk.StabilityHelper

open class BaseError(open val message: String?)

sealed class Either<out E, out V>
class ErrorResult<out E>(val value: E) : Either<E, Nothing>()
class SuccessResult<out V>(val value: V) : Either<Nothing, V>()

enum class ExceptionHandlingStrategy { LogAndIgnore }

/** Runs [block]; what it throws is handled by [strategy]. */
inline fun catching(strategy: ExceptionHandlingStrategy, block: () -> Unit) {
    try {
        block()
    } catch (e: Throwable) {
        when (strategy) {
            // The strategy is passed as the source, so the log tag is the enum's class name, not
            // the caller's.
            ExceptionHandlingStrategy.LogAndIgnore -> StabilityHelper.logException(strategy, e)
        }
    }
}
