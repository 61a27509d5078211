package com.fendavel

import android.net.Uri
import androidx.fragment.app.FragmentActivity
import androidx.navigation.fragment.NavHostFragment
import com.fendavel.crew.R
import com.fendavel.crew.fragment.CrewAppHomeFragment
import com.fendavel.driverimpl.presentation.fragment.DriverOrderListFragment
import com.fendavel.driverimpl.view.fragment.DriverHomeFragment
import com.fendavel.stub.StubBackend
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DriverTest {
    private val app = AppHarness()
    private val order = app.backend.addOrder(StubBackend.Order("d1", "m1", "driver", "ORD-D1", "Rani", "Jl. Anggrek 4", "ready"))

    @After
    fun tearDown() = app.stop()

    private fun content(activity: FragmentActivity) =
        (activity.supportFragmentManager.findFragmentById(R.id.nav_host)!!.childFragmentManager.primaryNavigationFragment as? CrewAppHomeFragment)
            ?.childFragmentManager?.findFragmentById(R.id.flContent)

    private fun navigate(activity: FragmentActivity, link: String) =
        (activity.supportFragmentManager.findFragmentById(R.id.nav_host) as NavHostFragment).navController.navigate(Uri.parse(link))

    @Test
    fun theDriverHomeAndTheLockSequenceListShowTheDriversOrders() {
        val activity = app.launch(app.driver)
        app.waitUntil("the driver home") { content(activity) is DriverHomeFragment && app.shows(activity, "ORD-D1") }

        app.driver.isLockSequenceEnabled = true
        (content(activity)!!.parentFragment as CrewAppHomeFragment).viewModel.getUserProfile()
        app.waitUntil("the order list") { content(activity) is DriverOrderListFragment && app.shows(activity, "ORD-D1") }
        app.click(activity, "ORD-D1")
        app.waitUntil("the order") { app.shows(activity, "Jl. Anggrek 4") }
    }

    @Test
    fun aListThatFailsToLoadShowsItsErrorAlone() {
        app.backend.unavailable += "/orders"
        val activity = app.launch(app.driver)
        app.waitUntil("the error") { content(activity) is DriverHomeFragment && app.shows(activity, "Layanan sedang tidak tersedia") }
        assertFalse(app.shows(activity, "Belum ada pesanan"))
    }

    @Test
    fun aDeepLinkToAnOrderIsForwardedToItsScreen() {
        val activity = app.launch(app.driver)
        app.waitUntil("home") { app.destination(activity) == R.id.crewAppHomeFragment }
        navigate(activity, "astro://driver/order/d1")
        app.waitUntil("the order") { app.destination(activity) == R.id.driverOrderListFragment && app.shows(activity, "Jl. Anggrek 4") }
        activity.onBackPressedDispatcher.onBackPressed()
        app.waitUntil("the list under it") { app.shows(activity, "Pesanan") && !app.shows(activity, "Jl. Anggrek 4") }
    }

    @Test
    fun aWaybillCodeIsCheckedAtDropOff() {
        val activity = app.launch(app.driver)
        app.waitUntil("home") { app.destination(activity) == R.id.crewAppHomeFragment }
        navigate(activity, "astro://driver/scan-resi?orderId=d1&isPackageDropOff=true")
        app.waitUntil("the scan screen") { app.shows(activity, "Masukkan atau pindai kode resi pesanan") }
        app.type(activity, "Kode resi", "RESI-ORD-XX")
        app.click(activity, "Cek resi")
        app.waitUntil("the refusal") { app.shows(activity, "Kode resi tidak sesuai") }
        app.type(activity, "Kode resi", "RESI-ORD-D1")
        app.click(activity, "Cek resi")
        app.waitUntil("the drop-off") { app.shows(activity, "Paket diantar") }
        assertEquals("delivered", order.status)
        app.click(activity, "Tutup")
        app.waitUntil("home again") { app.destination(activity) == R.id.crewAppHomeFragment }
    }
}
