/*
 * Computes HMAC-SHA256 over the UTF-8 bytes of data, keyed with the UTF-8 bytes of key, and
 * renders the 32-byte digest as 64 hex characters. A new Mac is made on each call.
 */
package com.calveria.android.shieldsignature

import java.security.GeneralSecurityException
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

/**
 * Keyed hash of the signature: HMAC-SHA256 of data under key, as lowercase hex.
 */
object SignatureHasher {
    private const val ALGORITHM = "HmacSHA256"

    @Throws(GeneralSecurityException::class)
    fun hash(data: String, key: String): String {
        val mac = Mac.getInstance(ALGORITHM)
        mac.init(SecretKeySpec(key.toByteArray(Charsets.UTF_8), ALGORITHM))
        // %02x on a Byte treats it as unsigned, so -1 becomes ff.
        return mac.doFinal(data.toByteArray(Charsets.UTF_8)).joinToString("") { "%02x".format(it) }
    }
}
