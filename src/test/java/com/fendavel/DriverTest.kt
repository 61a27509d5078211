/*
 * Covers the driver's order screens against StubBackend: the home and the lock-sequence order
 * list, a list that fails to load, deep links into an order and into the scan, an in-app call to a
 * customer, and a waybill check at drop-off. Screens are reached either by launching with a member
 * or through NavController deep links on the nav host. The call test is order-dependent: the
 * session is saved and the app stores its call flags before InAppCallInitializer runs, and only
 * after that does the participant carry the saved token.
 */
package com.fendavel

import android.net.Uri
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import androidx.navigation.fragment.NavHostFragment
import com.fendavel.audiochat.impl.screen.CrewCallActivity
import com.fendavel.crew.R
import com.fendavel.crew.fragment.CrewAppHomeFragment
import com.fendavel.crew.initializer.InAppCallInitializer
import com.fendavel.driverimpl.presentation.fragment.DriverOrderListFragment
import com.fendavel.driverimpl.view.fragment.DriverHomeFragment
import com.fendavel.stub.StubBackend
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class DriverTest {
    private val app = AppHarness()
    private val application = RuntimeEnvironment.getApplication()
    /**
     * Order d1 belongs to m1 as driver and is in state ready. It is added at construction so every
     * launch sees it, and the drop-off test reads its status from this same object.
     */
    private val order = app.backend.addOrder(StubBackend.Order("d1", "m1", "driver", "ORD-D1", "Rani", "Jl. Anggrek 4", "ready"))

    @After
    fun tearDown() = app.stop()

    /**
     * Returns whatever fragment sits in flContent, or null while the home is not shown; callers
     * check its type.
     */
    private fun content(activity: FragmentActivity) =
        (activity.supportFragmentManager.findFragmentById(R.id.nav_host)!!.childFragmentManager.primaryNavigationFragment as? CrewAppHomeFragment)
            ?.childFragmentManager?.findFragmentById(R.id.flContent)

    /**
     * Deep links go through the nav host's NavController, so they land on the destination
     * registered for the URI.
     */
    private fun navigate(activity: FragmentActivity, link: String) =
        (activity.supportFragmentManager.findFragmentById(R.id.nav_host) as NavHostFragment).navController.navigate(Uri.parse(link))

    @Test
    fun theDriverHomeAndTheLockSequenceListShowTheDriversOrders() {
        val activity = app.launch(app.driver)
        app.waitUntil("the driver home") { content(activity) is DriverHomeFragment && app.shows(activity, "ORD-D1") }

        // Turning the flag on and reloading the profile through the home's view model swaps the
        // content from the driver home to the order list without a relaunch.
        app.driver.isLockSequenceEnabled = true
        (content(activity)!!.parentFragment as CrewAppHomeFragment).viewModel.getUserProfile()
        app.waitUntil("the order list") { content(activity) is DriverOrderListFragment && app.shows(activity, "ORD-D1") }
        app.click(activity, "ORD-D1")
        app.waitUntil("the order") { app.shows(activity, "Jl. Anggrek 4") }
    }

    @Test
    fun aListThatFailsToLoadShowsItsErrorAlone() {
        // With /orders failing, the home shows only the error text, never the empty-list text
        // beside it.
        app.backend.unavailable += "/orders"
        val activity = app.launch(app.driver)
        app.waitUntil("the error") { content(activity) is DriverHomeFragment && app.shows(activity, "Layanan sedang tidak tersedia") }
        assertFalse(app.shows(activity, "Belum ada pesanan"))
    }

    @Test
    fun aDeepLinkToAnOrderIsForwardedToItsScreen() {
        val activity = app.launch(app.driver)
        app.waitUntil("home") { app.destination(activity) == R.id.crewAppHomeFragment }
        // The order link lands on the order list destination with the order's detail on top. No
        // Telepon button shows, because no call was set up for this launch.
        navigate(activity, "astro://driver/order/d1")
        app.waitUntil("the order") { app.destination(activity) == R.id.driverOrderListFragment && app.shows(activity, "Jl. Anggrek 4") }
        assertFalse("no call was set up", app.shows(activity, "Telepon"))
        activity.onBackPressedDispatcher.onBackPressed()
        app.waitUntil("the list under it") { app.shows(activity, "Pesanan") && !app.shows(activity, "Jl. Anggrek 4") }
        // The link is followed once: the list made again after another screen stays the list.
        navigate(activity, "astro://driver/scan-resi?isPackageDropOff=false")
        app.waitUntil("the scan") { app.shows(activity, "Masukkan atau pindai kode resi pesanan") }
        activity.onBackPressedDispatcher.onBackPressed()
        app.waitUntil("the list again") { app.destination(activity) == R.id.driverOrderListFragment && app.shows(activity, "ORD-D1 Rani") }
        // The order must not reopen. waitUntil with a limit of 1_000 is expected to fail, and
        // runCatching turns that failure into an unsuccessful Result.
        assertFalse(runCatching { app.waitUntil("the order again", 1_000) { app.shows(activity, "Jl. Anggrek 4") } }.isSuccess)
    }

    /**
     * A driver with audio calls enabled and an order in delivery calls the customer from the
     * order, hangs up, and opens the chat link from a second call screen. A different member who
     * signs in afterwards sees no call button.
     */
    @Test
    fun aDriverWithOrdersCallsTheCustomerFromTheOrder() {
        app.driver.isAudioCallEnabled = true
        app.backend.addOrder(
            StubBackend.Order("d8", "m1", "driver", "ORD-D8", "Nina", "Jl. Kemang 8", "delivering", phoneNumber = "6281200000008", chatMessage = "Halo Nina"),
        )
        // The second value saved with the login is the token that the participant must later
        // carry.
        UserSession(application).saveLogin(app.backend.signIn(app.driver), "call-order-d8", app.driver.id)
        val activity = app.launch()
        app.waitUntil("the driver's orders") { app.shows(activity, "ORD-D8 Nina") }
        // Waits until the running app has stored both flags; only then is the initializer run.
        app.waitUntil("the call's conditions kept") { AppPreference(application).run { audioCallCapability && driverOrderExists } }
        // The next start sets the call up.
        InAppCallInitializer().create(application)
        app.waitUntil("the call set-up") { AstroCallManager.participant?.token == "call-order-d8" }

        navigate(activity, "astro://driver/order/d8")
        app.waitUntil("the order") { app.shows(activity, "Jl. Kemang 8") }
        app.click(activity, "Telepon")
        // Telepon starts the call screen by intent. The test takes that intent and starts
        // CrewCallActivity with it by hand, here and again below, to get two separate screens.
        val screen = shadowOf(activity).nextStartedActivity
        val call = app.start(CrewCallActivity::class.java, screen)
        // The customer's side of the audio_call for order-d8; it lists m1 once the driver's screen
        // has joined.
        val customer = Call.get("audio_call", "order-d8", "customer")
        app.waitUntil("the order's call") { customer.participants.value == listOf("m1") }
        customer.join()
        app.waitUntil("the connection") { app.shows(call, "Terhubung") }
        app.click(call, "Tutup")
        // Hanging up finishes the screen and leaves only the customer in the call.
        app.waitUntil("the hang-up") { call.isFinishing && customer.participants.value == listOf("customer") }

        val again = app.start(CrewCallActivity::class.java, screen)
        app.waitUntil("the call screen") { app.shows(again, "Chat") }
        app.click(again, "Chat")
        // Chat opens a link built from the order's phone number and its chat message, with the
        // space encoded as %20.
        assertEquals("https://wa.me/6281200000008?text=Halo%20Nina", shadowOf(again).nextStartedActivity.dataString)

        // Another driver signs in on the same phone: the call set up at start is not his.
        val other = app.backend.addMember(StubBackend.Member("m5", "Hendra", "081200000005", "Mitra", "Hub Kemang", listOf("driver"), "driver", pin = "123456"))
        app.backend.addOrder(StubBackend.Order("d5", "m5", "driver", "ORD-D5", "Tono", "Jl. Cikini 5", "delivering"))
        // Launched with no member, so this launch relies on the session already saved above.
        val home = app.launch()
        app.waitUntil("home") { app.destination(home) == R.id.crewAppHomeFragment }
        app.clickView(home, "Logout")
        (ShadowAlertDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        app.waitUntil("sign-in") { app.shows(home, "Nomor HP") }
        app.type(home, "Nomor HP", other.phoneNumber)
        app.type(home, "PIN", "123456")
        app.click(home, "Masuk")
        app.waitUntil("his home") { app.destination(home) == R.id.crewAppHomeFragment }
        navigate(home, "astro://driver/order/d5")
        app.waitUntil("his order") { app.shows(home, "Jl. Cikini 5") }
        assertFalse("the call is another member's", app.shows(home, "Telepon"))
    }

    /**
     * A wrong code is refused. The code made of RESI- and the order number is accepted, marks d1
     * delivered, and Tutup returns to the home.
     */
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
