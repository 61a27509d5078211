/*
 * Pairs a timestamp with a flag saying whether it came from NTP.
 */
package com.calveria.android.shieldsignature

data class NTPTimestamp(val isNTP: Boolean, val timestamp: Long) {
    override fun toString(): String {
        return "NTPTimestamp(isNTP=$isNTP, timestamp=$timestamp)"
    }
}
