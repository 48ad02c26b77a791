package com.renlarix.sdk.crypto

import java.security.MessageDigest

object Crypto {
    /** Hex SHA-1 of [value]; null if hashing fails. */
    fun sha1(value: String): String? = try {
        // toByteArray uses UTF-8. Each byte becomes two lowercase hex digits, 40 in all.
        MessageDigest.getInstance("SHA-1").digest(value.toByteArray()).joinToString("") { "%02x".format(it) }
    } catch (e: Exception) {
        null
    }
}
