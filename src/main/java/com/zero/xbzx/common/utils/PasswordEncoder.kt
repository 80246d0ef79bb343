package com.zero.xbzx.common.utils

import java.security.MessageDigest

/** The pay password as it is sent to the server: its SHA-256 digest in lowercase hex, never the plain text. */
object PasswordEncoder {
    @JvmStatic
    fun encode(password: String): String =
        MessageDigest.getInstance("SHA-256").digest(password.toByteArray(Charsets.UTF_8))
            .joinToString("") { "%02x".format(it) }
}
