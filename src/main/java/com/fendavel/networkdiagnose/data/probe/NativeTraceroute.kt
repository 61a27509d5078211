/*
 * Loads a native traceroute library once and calls into it, returning null instead of a string
 * array when the library is missing or the call throws an Exception.
 */
package com.fendavel.networkdiagnose.data.probe

object NativeTraceroute {

    val isAvailable: Boolean by lazy {
        try {
            System.loadLibrary("traceroute")
            true
        } catch (e: UnsatisfiedLinkError) {
            false
        }
    }

    @JvmStatic
    external fun nativeTraceroute(ip: String, maxHops: Int, timeoutMs: Int): Array<String>?

    fun nativeTracerouteSafe(ip: String, maxHops: Int = 24, timeoutMs: Int = 3000): Array<String>? {
        if (!isAvailable) return null
        return try {
            nativeTraceroute(ip, maxHops, timeoutMs)
        } catch (e: Exception) {
            null
        }
    }

}
