/*
 * Checks how the driver home reacts to frames the stub backend pushes on the driver's socket:
 * delivery offers, withdrawn offers, socket errors, pickups across two hubs, cancellations,
 * out-of-stock notices, scan requests and an accept frame without items. Every test first goes
 * through connectedHome, which waits for both the DriverHomeFragment in the home's content and a
 * message list for the driver at the backend, so the frames sent afterwards reach the driver.
 * Results are read from the views, from toasts and from the backend's order map.
 */
package com.fendavel

import androidx.fragment.app.FragmentActivity
import com.fendavel.crew.R
import com.fendavel.crew.fragment.CrewAppHomeFragment
import com.fendavel.driverimpl.view.fragment.DriverHomeFragment
import com.fendavel.stub.StubBackend
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class DriverSocketTest {
    private val app = AppHarness()
    private val megahub = StubBackend.Hub(31, "Megahub Kemang", "MEGAHUB")
    private val hub = StubBackend.Hub(32, "Hub Cipete", "HUB")

    @After
    fun tearDown() = app.stop()

    /**
     * Walks from the nav host to its primary fragment as CrewAppHomeFragment, then to the
     * flContent child; the result is null at any step while the home is still being built.
     */
    private fun home(activity: FragmentActivity) =
        (activity.supportFragmentManager.findFragmentById(R.id.nav_host)!!.childFragmentManager.primaryNavigationFragment as? CrewAppHomeFragment)
            ?.childFragmentManager?.findFragmentById(R.id.flContent) as? DriverHomeFragment

    private fun connectedHome(): FragmentActivity {
        val activity = app.launch(app.driver)
        app.waitUntil("the driver's socket") { home(activity) != null && app.backend.driverMessages[app.driver.id] != null }
        return activity
    }

    @Test
    fun theDriverHomeShowsWhatTheOrderSocketSends() {
        // Added before connecting, so the home already has an order when the socket opens.
        app.backend.addOrder(StubBackend.Order("501", "m1", "driver", "ORD-501", "Rani", "Jl. Anggrek 4", "ready"))
        val activity = connectedHome()
        // single() asserts that the driver has sent exactly one message so far, and that message
        // is a refresh action.
        assertTrue(app.backend.driverMessages.getValue("m1").single().contains("\"action\":\"refresh\""))

        app.backend.assignDeliveries(app.driver, StubBackend.Order("502", "m1", "driver", "ORD-502", "Bima", "Jl. Melati 9", "ready"))
        app.waitUntil("the new orders") { app.shows(activity, "ORD-502 · Bima") }
        // Before acceptance the offer shows with a dot separator and the home's plain entry does
        // not exist; acceptance replaces one with the other.
        assertFalse(app.shows(activity, "ORD-502 Bima"))
        app.click(activity, "Terima pesanan")
        app.waitUntil("the accepted orders on the home") { !app.shows(activity, "ORD-502 · Bima") && app.shows(activity, "ORD-502 Bima") }
        assertTrue(app.backend.orders.containsKey("502"))

        // An offer that the backend has withdrawn is refused: its message shows and the sheet closes.
        app.backend.assignDeliveries(app.driver, StubBackend.Order("504", "m1", "driver", "ORD-504", "Tono", "Jl. Dahlia 1", "ready"))
        app.waitUntil("the new offer") { app.shows(activity, "ORD-504 · Tono") }
        // Removed only after the offer sheet shows, so the sheet is still open when acceptance is
        // tried.
        app.backend.offers.remove("504")
        app.click(activity, "Terima pesanan")
        app.waitUntil("the refusal") { ShadowToast.getTextOfLatestToast() == "Pesanan tidak ditemukan" && !app.shows(activity, "ORD-504 · Tono") }

        app.backend.refuseOnSocket(app.driver, "Lokasi tidak dikenal")
        app.waitUntil("the socket's error") { ShadowToast.getTextOfLatestToast() == "Lokasi tidak dikenal" }

        // Two hubs are listed on one sheet. Accepting opens the detail for the first one given,
        // and the second hub's name leaves the screen.
        app.backend.requestPickup(app.driver, "10:00 - 11:00", megahub, hub)
        app.waitUntil("the pickup sheet") { app.showsView(activity, "Hub Cipete") && app.showsView(activity, "10:00 - 11:00") }
        assertTrue(app.showsView(activity, "Megahub Kemang"))
        app.clickView(activity, "Terima")
        app.waitUntil("the first hub's pickup") { !app.showsView(activity, "Hub Cipete") && app.destination(activity) == R.id.driverDetailHubFragment }
    }

    @Test
    fun cancellationsOutOfStockAndScanRequestsShowTheirSheets() {
        // addOrder returns the order object, and its status is read on this same object after
        // cancelPickup.
        val order = app.backend.addOrder(StubBackend.Order("503", "m1", "driver", "ORD-503", "Sari", "Jl. Kenanga 2", "ready"))
        val activity = connectedHome()

        app.backend.cancelPickup(app.driver, hub, order)
        // The cancellation sheet shows the order's id.
        app.waitUntil("the cancelled order") { app.showsView(activity, "Pesanan dibatalkan") && app.showsView(activity, "503") }
        assertEquals("cancelled", order.status)
        app.clickView(activity, "Mengerti")
        app.waitUntil("the sheet to close") { !app.showsView(activity, "Pesanan dibatalkan") }

        // A cancellation that names no order still shows, without an order.
        app.backend.notifyDriver(app.driver, "SUPER_DRIVER_CANCEL_ORDER", mapOf("type" to "PICKUP"), emptyList())
        app.waitUntil("the cancellation") { app.showsView(activity, "Pesanan dibatalkan") }
        app.clickView(activity, "Mengerti")

        // Sent without data or items; the notice still shows.
        app.backend.notifyDriver(app.driver, "SUPER_DRIVER_OOS_MEGAHUB")
        app.waitUntil("the out-of-stock notice") { app.showsView(activity, "Barang di Megahub habis") }
        app.clickView(activity, "Mengerti")

        // A scan request with no pickup place still shows its tutorial, which opens the scan.
        app.backend.notifyDriver(app.driver, "SUPER_DRIVER_SCAN_PACKAGE_INSTANT", mapOf("type" to "PICKUP"), emptyList())
        app.waitUntil("the scan tutorial") { app.showsView(activity, "Pindai paket di hub") }
        app.clickView(activity, "Mulai pindai")
        app.waitUntil("the scan screen") { app.shows(activity, "Masukkan atau pindai kode resi pesanan") }
    }

    @Test
    fun anOrderFrameWithoutItemsIsAnError() {
        connectedHome()
        app.backend.notifyDriver(app.driver, "SUPER_DRIVER_ACCEPT_ORDER")
        app.waitUntil("the missing items as an error") { ShadowToast.getTextOfLatestToast() == "Websocket items is null" }
    }
}
