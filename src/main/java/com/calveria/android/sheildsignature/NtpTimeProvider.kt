/*
 * Measures the gap between an NTP server's clock and the device clock once, on a daemon thread,
 * and adds it to the device time on every read. If that thread has not yet stored an offset, or it
 * failed, the offset is null. In that case the device time is returned unchanged and the
 * timestamp's first argument is false.
 */
package com.calveria.android.sheildsignature

import android.content.Context
import com.calveria.android.shieldsignature.NTPTimestamp
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import java.nio.ByteBuffer
import kotlin.concurrent.thread

/**
 * Time from an NTP server: initialize syncs once in the background; until a sync has succeeded,
 * currentTime is the device clock with isNTP false.
 */
object NtpTimeProvider {
    /** The NTP server, a setting. */
    var host: String = "pool.ntp.org"
    var port: Int = 123
    var timeoutMs: Int = 5_000

    @Volatile
    private var offsetMs: Long? = null

    fun initialize(context: Context) {
        thread(name = "ntp-sync", isDaemon = true) {
            try {
                offsetMs = requestOffset()
            } catch (e: Exception) {
                // No sync: the device clock stays in use.
            }
        }
    }

    fun currentTime(): NTPTimestamp {
        val offset = offsetMs
        return NTPTimestamp(offset != null, System.currentTimeMillis() + (offset ?: 0L))
    }

    private fun requestOffset(): Long = DatagramSocket().use { socket ->
        socket.soTimeout = timeoutMs
        val request = ByteArray(48).also { it[0] = 0x1B } // version 3, client mode
        val sent = System.currentTimeMillis()
        socket.send(DatagramPacket(request, request.size, InetAddress.getByName(host), port))
        val response = DatagramPacket(ByteArray(48), 48)
        socket.receive(response)
        val received = System.currentTimeMillis()
        val buffer = ByteBuffer.wrap(response.data)
        // The offset is ((t1 - t0) + (t2 - t3)) / 2, where t0 is sent, t1 serverReceived, t2
        // serverSent and t3 received; this cancels a network delay that is equal both ways. For
        // example, sent 1000, server times 1600 and 1602 and received 1010 give (600 + 592) / 2 =
        // 596 ms.
        val serverReceived = ntpMillis(buffer, 32)
        val serverSent = ntpMillis(buffer, 40)
        ((serverReceived - sent) + (serverSent - received)) / 2
    }

    /** An NTP timestamp (seconds since 1900 and a 32-bit fraction) in Unix milliseconds. */
    private fun ntpMillis(buffer: ByteBuffer, at: Int): Long {
        val seconds = buffer.getInt(at).toLong() and 0xFFFFFFFFL
        // The and-mask reads each 32-bit word as unsigned, and a fraction of 0x80000000 adds 500
        // ms.
        val fraction = buffer.getInt(at + 4).toLong() and 0xFFFFFFFFL
        return (seconds - 2_208_988_800L) * 1000 + fraction * 1000 / 0x100000000L
    }
}
