/*
 * Makes a blocking GET with HttpURLConnection and returns an Either. A 2xx answer gives the body,
 * any other status gives a ConnectionError with its code and message, and a failed connection
 * gives a plain HttpError with the IOException's message.
 */
package com.renlarix.sdk.network.client

import com.renlarix.sdk.exception.BaseError
import com.renlarix.sdk.exception.Either
import com.renlarix.sdk.exception.ErrorResult
import com.renlarix.sdk.exception.SuccessResult
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

open class HttpError(message: String?) : BaseError(message) {
    /** The server answered with a status other than 2xx. */
    class ConnectionError(val statusCode: Int, message: String?) : HttpError(message)
}

object HttpClient {
    /** Blocking GET; the body on a 2xx answer. */
    fun get(url: String): Either<HttpError, String> = try {
        val connection = URL(url).openConnection() as HttpURLConnection
        try {
            if (connection.responseCode in 200..299) SuccessResult(connection.inputStream.bufferedReader().readText())
            else ErrorResult(HttpError.ConnectionError(connection.responseCode, connection.responseMessage))
        } finally {
            // disconnect runs in finally, so the connection is released whether the body was read
            // or an error was built.
            connection.disconnect()
        }
    } catch (e: IOException) {
        ErrorResult(HttpError(e.message))
    }
}
