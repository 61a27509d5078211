/*
 * Bundles a signature string with a timestamp and that timestamp's isNTP flag.
 */
package com.calveria.android.shieldsignature

data class ShieldSignature(val timestamp: Long, val isNTP: Boolean, val signature: String) {
    override fun toString(): String {
        return "ShieldSignature(timestamp=$timestamp, isNTP=$isNTP, signature=$signature)"
    }
}
