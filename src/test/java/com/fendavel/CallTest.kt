/*
 * Tests the crew call screen against the stub call service: an order call joined from both sides,
 * an unknown order, and the chat button's two targets. Each test saves the driver's session and
 * initializes AstroCallManager as participant m1. Only then does call start the activity, with the
 * order and chat extras, through the harness.
 */
package com.fendavel

import android.app.Application
import android.content.Intent
import com.fendavel.audiochat.impl.screen.CrewCallActivity
import com.fendavel.stub.StubBackend
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CallTest {
    private val app = AppHarness()
    private val application: Application = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        // Two delivering orders for m1; o7 is the one called, o1 the one chatted about.
        app.backend.addOrder(StubBackend.Order("o1", "m1", "driver", "ORD-001", "Sari", "Jl. Kemang Raya 1", "delivering"))
        app.backend.addOrder(StubBackend.Order("o7", "m1", "driver", "ORD-007", "Bayu", "Jl. Kemang Raya 7", "delivering"))
        UserSession(application).saveLogin(app.backend.signIn(app.driver), "call-m1", "m1")
        AstroCallManager.init(application, "key", CallParticipant("m1", "Dewi", "call-m1", ParticipantRole.DRIVER), "push")
    }

    @After
    fun tearDown() = app.stop()

    private fun call(vararg extras: Pair<String, String>): CrewCallActivity {
        val intent = Intent(application, CrewCallActivity::class.java)
        extras.forEach { (key, value) -> intent.putExtra(key, value) }
        return app.start(CrewCallActivity::class.java, intent)
    }

    @Test
    fun anOrderCallConnectsTheTwoSidesAndEndsWhenTheOtherLeaves() {
        val activity = call("key_order_id" to "o7")
        // The customer's side of the same call, keyed by the order id as order-o7.
        val customer = Call.get("audio_call", "order-o7", "cust")
        // The driver's side joins first; the customer joins only once m1 is listed.
        app.waitUntil("the order's call") { customer.participants.value == listOf("m1") }
        customer.join()
        app.waitUntil("the connection") { app.shows(activity, "Terhubung") }
        customer.leave()
        // The other side leaving finishes the activity and empties the participant list.
        app.waitUntil("the end") { activity.isFinishing }
        assertTrue(customer.participants.value.isEmpty())
    }

    @Test
    fun anUnknownOrderEndsTheCall() {
        val activity = call("key_order_id" to "o404")
        // o404 matches no stored order, so the call ends.
        app.waitUntil("the end") { app.shows(activity, "Panggilan berakhir") }
    }

    @Test
    fun chatOpensTheChatPageOrWhatsApp() {
        val withPage = call("key_order_id" to "o1", "key_chat_url" to "astro://chat/chat")
        app.waitUntil("the call screen") { app.shows(withPage, "Chat") }
        app.click(withPage, "Chat")
        // With a chat URL, the button opens that URL and closes the call screen.
        assertEquals("astro://chat/chat", shadowOf(withPage).nextStartedActivity.dataString)
        assertTrue(withPage.isFinishing)

        val withPhone = call("key_order_id" to "o1", "key_phone_number" to "6281200000009", "key_chat_message" to "Halo")
        app.waitUntil("the call screen") { app.shows(withPhone, "Chat") }
        app.click(withPhone, "Chat")
        // Without a URL, the button builds a WhatsApp link with the number in the path and the
        // message as the text parameter, addressed to the WhatsApp package.
        val whatsapp = shadowOf(withPhone).nextStartedActivity
        assertEquals("com.whatsapp", whatsapp.`package`)
        assertEquals("https://wa.me/6281200000009?text=Halo", whatsapp.dataString)
    }
}
