/*
 * Checks that the signature generator takes its timestamp from the configured NTP server rather
 * than the device clock. A local UDP socket on a free port answers one request with a time an hour
 * ahead. The test points NtpTimeProvider at it, initializes the generator and polls for up to five
 * seconds until the reported time is marked as NTP.
 */
package com.calveria.android

import com.calveria.android.sheildsignature.NtpTimeProvider
import com.calveria.android.shieldsignature.ShieldSignatureGenerator
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import java.nio.ByteBuffer
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import kotlin.concurrent.thread
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ShieldSignatureTest {
    private val hourAhead = 3_600_000L

    @Test
    fun signsWithTheNtpTimeOfTheConfiguredServer() {
        val server = DatagramSocket(0, InetAddress.getByName("127.0.0.1"))
        thread { answerOnce(server) }
        NtpTimeProvider.host = "127.0.0.1"
        NtpTimeProvider.port = server.localPort

        ShieldSignatureGenerator.initialize(RuntimeEnvironment.getApplication(), "secret")
        val deadline = System.currentTimeMillis() + 5_000
        while (!ShieldSignatureGenerator.getNTPTime().isNTP && System.currentTimeMillis() < deadline) Thread.sleep(10)

        val signature = ShieldSignatureGenerator.getShieldSignature("site-1")
        assertTrue(signature.isNTP)
        // The signed timestamp must sit within two seconds of the device clock plus the server's
        // hour.
        assertTrue(Math.abs(signature.timestamp - System.currentTimeMillis() - hourAhead) < 2_000)
        // The expected signature nests two HMAC-SHA256 calls: the timestamp under the secret gives
        // a hex string, which then keys the HMAC of the site id.
        assertEquals(hmac("site-1", hmac(signature.timestamp.toString(), "secret")), signature.signature)
        server.close()
    }

    /** An NTP server whose clock is an hour ahead. */
    private fun answerOnce(socket: DatagramSocket) {
        val request = DatagramPacket(ByteArray(48), 48)
        socket.receive(request)
        val now = System.currentTimeMillis() + hourAhead
        val seconds = now / 1000 + 2_208_988_800L
        // Scales the milliseconds to units of 2^-32 seconds: 500 ms gives 2_147_483_648.
        val fraction = (now % 1000) * 0x100000000L / 1000
        val reply = ByteBuffer.allocate(48).put(0, 0x1C)
        // toInt keeps the low 32 bits, so seconds above Int.MAX_VALUE still go out as the right
        // unsigned bytes; both offsets carry the same shifted time.
        for (at in intArrayOf(32, 40)) reply.putInt(at, seconds.toInt()).putInt(at + 4, fraction.toInt())
        socket.send(DatagramPacket(reply.array(), 48, request.socketAddress))
    }

    private fun hmac(data: String, key: String): String {
        val mac = Mac.getInstance("HmacSHA256")
        mac.init(SecretKeySpec(key.toByteArray(), "HmacSHA256"))
        return mac.doFinal(data.toByteArray()).joinToString("") { "%02x".format(it) }
    }
}
