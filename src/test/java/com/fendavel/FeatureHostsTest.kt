/*
 * Checks that the non-driver features hosted in the crew app read their data from StubBackend and
 * write back through it. The kitchen and WMS homes are opened by launching their members; putaway,
 * inbound quantity check, the first inbound version's fallback, VB and chat are opened by deep
 * link from the driver's home. Records are seeded per feature name before launch, and the tests
 * assert on both the screen text and the backend's record status or count.
 */
package com.fendavel

import android.net.Uri
import androidx.fragment.app.FragmentActivity
import androidx.navigation.fragment.NavHostFragment
import com.fendavel.crew.R
import com.fendavel.stub.StubBackend
import java.util.concurrent.CopyOnWriteArrayList
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FeatureHostsTest {
    private val app = AppHarness()

    @After
    fun tearDown() = app.stop()

    /**
     * Builds a member whose role list and current role are both the given role, with PIN 123456
     * and a phone number made distinct by the id.
     */
    private fun member(id: String, role: String) = app.backend.addMember(
        StubBackend.Member(id, "Staf $role", "0812000009$id", "Mitra", "Hub Kemang", listOf(role), role, pin = "123456"),
    )

    /**
     * Replaces the feature's record list rather than appending to it, using a CopyOnWriteArrayList
     * of the given records.
     */
    private fun records(feature: String, vararg records: StubBackend.Record) {
        app.backend.records[feature] = CopyOnWriteArrayList(records.toList())
    }

    /**
     * Launches as the driver and waits for the home plus an optional readiness check before
     * following the link. The caller waits for the target screen itself.
     */
    private fun open(link: String, ready: (FragmentActivity) -> Boolean = { true }): FragmentActivity {
        val activity = app.launch(app.driver)
        app.waitUntil("home") { app.destination(activity) == R.id.crewAppHomeFragment && ready(activity) }
        (activity.supportFragmentManager.findFragmentById(R.id.nav_host) as NavHostFragment).navController.navigate(Uri.parse(link))
        return activity
    }

    @Test
    fun theKitchenHomeShowsTheKitchensOrders() {
        val cook = member("k1", "kitchen")
        app.backend.addOrder(StubBackend.Order("k-1", cook.id, "kitchen", "ORD-K1", "Tono", "Dapur 1", "cooking"))
        val activity = app.launch(cook)
        app.waitUntil("the kitchen's orders") { app.shows(activity, "ORD-K1") }
    }

    @Test
    fun theWmsHomeShowsTheHubsMonitoring() {
        records("monitoring", StubBackend.Record("mo1", "Suhu chiller", "4°C", "normal"))
        val activity = app.launch(member("w1", "wms"))
        app.waitUntil("the monitoring list") { app.shows(activity, "Suhu chiller") }
    }

    @Test
    fun itemsArePutAwayAtTheHub() {
        records("putaway", StubBackend.Record("p1", "Rak A", "10 karton"))
        val activity = open("astro://wms/putaway-hub")
        app.waitUntil("the putaway list") { app.shows(activity, "Simpan Rak A") }
        app.click(activity, "Simpan Rak A")
        app.waitUntil("the answer") { app.shows(activity, "Rak A disimpan") }
        assertEquals("stored", app.backend.records["putaway"]!!.single().status)
    }

    @Test
    fun aCountedQuantityIsCheckedAtTheBackend() {
        // Expected 12: typing 10 gives the mismatch text, and typing 12 matches and marks the
        // single record checked.
        records("inbound", StubBackend.Record("i1", "Beras", "PO-1", expectedQuantity = 12))
        val activity = open("astro://inbound/check-quantity")
        app.waitUntil("the check") { app.shows(activity, "Cek Beras") }
        app.type(activity, "Jumlah Beras", "10")
        app.click(activity, "Cek Beras")
        app.waitUntil("the mismatch") { app.shows(activity, "Jumlah Beras tidak sesuai") }
        app.type(activity, "Jumlah Beras", "12")
        app.click(activity, "Cek Beras")
        app.waitUntil("the match") { app.shows(activity, "Jumlah Beras sesuai") }
        assertEquals("checked", app.backend.records["inbound"]!!.single().status)
    }

    @Test
    fun theFirstCheckQuantityFallsBackToTheInboundList() {
        records("inbound", StubBackend.Record("i1", "Gula", "PO-2", expectedQuantity = 3))
        // An unknown path under inbound-v1 lands on the inbound list, whose check button opens the
        // quantity check for the record.
        val activity = open("astro://inbound-v1/unknown")
        app.waitUntil("the inbound list") { app.shows(activity, "Inbound") && app.shows(activity, "Gula") }
        app.click(activity, "Cek jumlah")
        app.waitUntil("the check") { app.shows(activity, "Cek Gula") }
    }

    @Test
    fun vbListsItsRecords() {
        records("vb", StubBackend.Record("v1", "VB-001", "2 item"))
        val activity = open("astro://picker/vb")
        app.waitUntil("the VB list") { app.shows(activity, "VB-001") }
    }

    @Test
    fun chatMessagesAreSentThroughTheBackend() {
        app.driver.isAudioCallEnabled = true
        // The chat reads the capability that the home saves from the profile it loads.
        val activity = open("astro://chat/chat") { AppPreference(it).audioCallCapability }
        app.waitUntil("the chat") { app.shows(activity, "Kamu juga bisa menelepon lewat aplikasi.") }
        app.type(activity, "Pesan", "Sudah di depan")
        app.click(activity, "Kirim")
        // The send counts only once the backend's chat/messages list holds exactly one entry.
        app.waitUntil("the sent message") { app.shows(activity, "Sudah di depan") && app.backend.records["chat/messages"]?.size == 1 }
    }
}
