/*
 * Drives the driver's hub pickup end to end under Robolectric against StubBackend. Each test
 * starts the app as the harness's driver, has the backend request a pickup at one hub, accepts it
 * and waits for the pickup detail. The tests then move the swipe control to its end and check what
 * the screen does for a driver who is too far away, on a fake location, or when the arrive
 * endpoint fails. Location reaches the app only through the shadow LocationManager, so the
 * fine-location grant in the initializer has to precede every launch.
 */
package com.fendavel

import android.Manifest
import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.net.Uri
import android.widget.SeekBar
import androidx.fragment.app.FragmentActivity
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import com.fendavel.crew.R
import com.fendavel.stub.StubBackend
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class DriverPickupTest {
    /**
     * A new harness for each test instance; tearDown stops it after every test, so no app state
     * carries into the next one.
     */
    private val app = AppHarness()
    private val application = RuntimeEnvironment.getApplication()
    /**
     * Hub 31 sits at -6.25, 106.81. The fix passed to stand is 0.0001 degrees off on each axis,
     * which the tests treat as arrival, while the first swipe, made before any fix, is refused.
     */
    private val megahub = StubBackend.Hub(31, "Megahub Kemang", "MEGAHUB", latitude = -6.25, longitude = 106.81)

    init {
        // Granted in the constructor, before any test launches the app, because stand feeds fixes
        // that the app can only read with this permission.
        shadowOf(application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        // The only order the pickup counts, which the first test checks as an order count of one;
        // its waybill code is the one the scan later accepts.
        app.backend.addOrder(StubBackend.Order("501", "m1", "driver", "ORD-501", "Rani", "Jl. Anggrek 4", "ready"))
    }

    @After
    fun tearDown() = app.stop()

    /**
     * Launches as the driver and waits until the backend holds a message list for that driver
     * before requesting the pickup. It then accepts and returns only once the detail destination
     * shows the requested time slot.
     */
    private fun openPickup(): FragmentActivity {
        val activity = app.launch(app.driver)
        app.waitUntil("the driver's socket") { app.backend.driverMessages[app.driver.id] != null }
        app.backend.requestPickup(app.driver, "10:00 - 11:00", megahub)
        app.clickView(activity, "Terima")
        app.waitUntil("the pickup detail") { app.destination(activity) == R.id.driverDetailHubFragment && app.showsView(activity, "Jadwal tiba: 10:00 - 11:00") }
        return activity
    }

    /**
     * The swipe control is a ViewGroup whose first child is a SeekBar; setting its progress to max
     * is how the tests complete a swipe.
     */
    private fun swipe(activity: FragmentActivity) {
        (activity.findViewById<android.view.ViewGroup>(R.id.btn_swipe).getChildAt(0) as SeekBar).apply { progress = max }
    }

    /**
     * True when the SeekBar is back at zero, which every refused arrival must produce.
     */
    private fun swipeIsReset(activity: FragmentActivity) =
        (activity.findViewById<android.view.ViewGroup>(R.id.btn_swipe).getChildAt(0) as SeekBar).progress == 0

    /**
     * Pushes one GPS fix through the shadow LocationManager, stamped with the current time so that
     * the fix is recent.
     */
    private fun stand(latitude: Double, longitude: Double) {
        val locationManager = application.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        shadowOf(locationManager).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            this.latitude = latitude
            this.longitude = longitude
            time = System.currentTimeMillis()
        })
    }

    /**
     * A swipe made too far away is refused and reset. After a fix near the hub reaches the
     * backend, the swipe opens the package scan, and the waybill code marks order 501 picked up.
     * Back then leads to the driver home rather than to the pickup detail.
     */
    @Test
    fun arrivingAtTheHubReturnsHomeAndOpensThePackageScan() {
        val activity = openPickup()
        assertEquals(true, app.showsView(activity, "Megahub Kemang") && app.showsView(activity, "Jumlah pesanan: 1"))

        swipe(activity)
        // With no simulated fix yet the driver has not arrived, so the notice shows and the
        // SeekBar returns to 0.
        app.waitUntil("the not-yet-arrived notice") { app.showsView(activity, "Kamu belum sampai di hub") && swipeIsReset(activity) }
        app.clickView(activity, "OK")

        stand(-6.2501, 106.8101)
        // Waits for the fix to reach the backend's copy of the driver, so the second swipe is
        // judged on the new position.
        app.waitUntil("the location at the backend") { app.driver.lastLocation?.first == -6.2501 }
        swipe(activity)
        app.waitUntil("the package scan") { app.shows(activity, "Masukkan atau pindai kode resi pesanan") }
        app.type(activity, "Kode resi", "RESI-ORD-501")
        app.click(activity, "Cek resi")
        app.waitUntil("the pickup of the package") { app.shows(activity, "Paket diambil") }
        // The backend's order record, not only the screen, must show the pickup.
        assertEquals("picked up", app.backend.orders.getValue("501").status)
        activity.onBackPressedDispatcher.onBackPressed()
        app.waitUntil("the driver home") { app.destination(activity) == R.id.crewAppHomeFragment }
    }

    /**
     * A scan opened over the pickup and closed again leaves the detail's list as it was. Then a
     * Maps tap with no maps app, a fake location and a failing arrive endpoint each leave the
     * driver on the pickup detail, with the swipe reset.
     */
    @Test
    fun aReturnToThePickupKeepsItsRowsAndRefusalsResetTheSwipe() {
        val activity = openPickup()
        // Row count taken before the detour, to compare against after coming back.
        val rows = activity.findViewById<RecyclerView>(R.id.rv_detail_hub).adapter!!.itemCount
        (activity.supportFragmentManager.findFragmentById(R.id.nav_host) as NavHostFragment).navController
            .navigate(Uri.parse("astro://driver/scan-resi?isPackageDropOff=false"))
        // The scan opened by deep link sits on top of the pickup detail, so one back returns to
        // it.
        app.waitUntil("the scan over it") { app.shows(activity, "Masukkan atau pindai kode resi pesanan") }
        activity.onBackPressedDispatcher.onBackPressed()
        app.waitUntil("the pickup detail again") { app.showsView(activity, "Jadwal tiba: 10:00 - 11:00") }
        // An equal count means that coming back neither emptied nor duplicated the rows.
        assertEquals(rows, activity.findViewById<RecyclerView>(R.id.rv_detail_hub).adapter!!.itemCount)

        // With checkActivities(true), the shadow application checks that a started intent resolves
        // to an activity. Because no maps app resolves, the button shows its install toast
        // instead.
        shadowOf(application).checkActivities(true)
        app.clickView(activity, "Maps")
        app.waitUntil("the missing Maps") { ShadowToast.getTextOfLatestToast() == "Install aplikasi google maps terlebih dahulu" }

        // A fake location inside the hub's radius is no arrival.
        stand(-6.2501, 106.8101)
        app.waitUntil("the location at the backend") { app.driver.lastLocation?.first == -6.2501 }
        // Set only after the near fix reached the backend, so the fake-GPS flag, not distance, is
        // what causes the refusal.
        app.driver.isFakeGps = true
        swipe(activity)
        app.waitUntil("the fake GPS notice") { app.showsView(activity, "Aplikasi lokasi palsu terdeteksi") && swipeIsReset(activity) }
        assertEquals(R.id.driverDetailHubFragment, app.destination(activity))
        app.clickView(activity, "OK")
        app.waitUntil("the notice to close") { !app.showsView(activity, "Aplikasi lokasi palsu terdeteksi") }

        // Listing the path in unavailable makes the backend fail the arrive call; the error toast
        // shows, the swipe resets and the destination stays the same.
        app.backend.unavailable += "/driver/arrive"
        swipe(activity)
        app.waitUntil("the backend's error") { ShadowToast.getTextOfLatestToast() == "Layanan sedang tidak tersedia" && swipeIsReset(activity) }
        assertEquals(R.id.driverDetailHubFragment, app.destination(activity))
    }
}
