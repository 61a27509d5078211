/*
 * Sign-in and PIN flows, driven through what Compose shows. The tests cover creating a PIN as a
 * member without one, refusing an unknown number or a wrong PIN, changing the PIN from the
 * settings deep link, leaving on back, and the home offer that leads to PIN creation. Each test
 * gets its own harness and backend, with newcomer added beside the default driver, and stop runs
 * after each test.
 */
package com.fendavel

import android.net.Uri
import android.os.Looper
import java.time.Duration
import androidx.navigation.fragment.NavHostFragment
import com.fendavel.crew.R
import com.fendavel.stub.StubBackend
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AuthTest {
    private val app = AppHarness()
    /**
     * Created with no PIN, so signing in as this member leads to PIN creation.
     */
    private val newcomer = app.backend.addMember(
        StubBackend.Member("m2", "Budi Santoso", "081200000002", "Mitra", "Hub Kemang", listOf("picker"), "picker"),
    )

    @After
    fun tearDown() = app.stop()

    @Test
    fun aMemberWithoutPinSignsInCreatesOneAndReachesHome() {
        val activity = app.launch()
        app.waitUntil("sign-in") { app.shows(activity, "Nomor HP") }
        app.type(activity, "Nomor HP", newcomer.phoneNumber)
        app.click(activity, "Masuk")
        app.waitUntil("PIN creation") { app.shows(activity, "Ulangi PIN") }

        app.type(activity, "PIN baru", "654321")
        // The repeat differs in its last digit, so the mismatch message must appear.
        app.type(activity, "Ulangi PIN", "654329")
        app.click(activity, "Simpan")
        app.waitUntil("the mismatch") { app.shows(activity, "PIN tidak sama") }

        // Only the repeat is retyped; PIN baru keeps 654321 from before.
        app.type(activity, "Ulangi PIN", "654321")
        app.click(activity, "Simpan")
        app.waitUntil("home") { app.destination(activity) == R.id.crewAppHomeFragment }
        // The new PIN reaches the stub backend's member record.
        assertEquals("654321", newcomer.pin)
    }

    @Test
    fun anUnknownNumberOrAWrongPinIsRefused() {
        val activity = app.launch()
        app.waitUntil("sign-in") { app.shows(activity, "Nomor HP") }
        app.type(activity, "Nomor HP", "089999999999")
        app.click(activity, "Masuk")
        app.waitUntil("the unknown number") { app.shows(activity, "Nomor HP tidak terdaftar") }

        // Same sign-in screen: the number is replaced, and the label PIN matches by substring the
        // first settable field whose text contains it.
        app.type(activity, "Nomor HP", app.driver.phoneNumber)
        app.type(activity, "PIN", "000000")
        app.click(activity, "Masuk")
        app.waitUntil("the wrong PIN") { app.shows(activity, "PIN salah") }
        // A wrong PIN keeps the app on the auth destination.
        assertEquals(R.id.authFragment, app.destination(activity))
    }

    @Test
    fun pinSettingsChangeThePinAndGoBack() {
        val activity = app.launch(app.driver)
        app.waitUntil("home") { app.destination(activity) == R.id.crewAppHomeFragment }
        val navController = (activity.supportFragmentManager.findFragmentById(R.id.nav_host) as NavHostFragment).navController
        // Opens PIN settings through a deep link; entry=pin_settings leads to the form that asks
        // for the old PIN.
        navController.navigate(Uri.parse("astro://auth/pin?entry=pin_settings"))
        app.waitUntil("PIN settings") { app.shows(activity, "PIN lama") }

        app.type(activity, "PIN lama", "111111")
        app.type(activity, "PIN baru", "222222")
        app.click(activity, "Simpan")
        // 111111 isn't the driver's PIN 123456, so the change is refused.
        app.waitUntil("the wrong old PIN") { app.shows(activity, "PIN lama salah") }

        // Only the old PIN is retyped; the new one stays 222222.
        app.type(activity, "PIN lama", "123456")
        app.click(activity, "Simpan")
        app.waitUntil("home again") { app.destination(activity) == R.id.crewAppHomeFragment }
        assertEquals("222222", app.driver.pin)
    }

    @Test
    fun backOnSignInClosesTheApp() {
        val activity = app.launch()
        app.waitUntil("sign-in") { app.shows(activity, "Nomor HP") }
        activity.onBackPressedDispatcher.onBackPressed()
        // Back on the sign-in screen finishes the activity rather than navigating.
        assertTrue(activity.isFinishing)
    }

    @Test
    fun thePinOfferOpensPinCreation() {
        val activity = app.launch(newcomer)
        // Signed in without a PIN, the home offers to create one.
        app.waitUntil("the PIN offer") { app.shows(activity, "Amankan akunmu dengan PIN") }
        app.click(activity, "Buat PIN")
        app.waitUntil("PIN creation") { app.destination(activity) == R.id.authFragment && app.shows(activity, "Ulangi PIN") }
        app.type(activity, "PIN baru", "654321")
        app.type(activity, "Ulangi PIN", "654321")
        app.click(activity, "Simpan")
        // Ubah PIN is checked as a classic view through showsView, not through Compose.
        app.waitUntil("home with the PIN made") { app.destination(activity) == R.id.crewAppHomeFragment && app.showsView(activity, "Ubah PIN") }
        // An extra 100 ms of looper time lets the offer leave before the check that it is gone.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        assertFalse(app.shows(activity, "Amankan akunmu dengan PIN"))
    }
}
