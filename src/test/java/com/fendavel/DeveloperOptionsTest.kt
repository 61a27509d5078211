/*
 * Checks the developer options screen, reached by deep link. It switches the base URL to a second
 * stub backend, then opens a typed deep link whose network probes must reach that backend.
 */
package com.fendavel

import android.net.Uri
import android.widget.EditText
import androidx.navigation.fragment.NavHostFragment
import com.fendavel.crew.R
import com.fendavel.stub.StubBackend
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class DeveloperOptionsTest {
    private val app = AppHarness()
    /**
     * A second backend to switch to; tearDown stops it beside the harness's own.
     */
    private val otherBackend = StubBackend().start()

    @After
    fun tearDown() {
        app.stop()
        otherBackend.stop()
    }

    @Test
    fun theBaseUrlAndATypedDeepLinkTakeEffect() {
        val activity = app.launch(app.driver)
        app.waitUntil("home") { app.destination(activity) == R.id.crewAppHomeFragment }
        (activity.supportFragmentManager.findFragmentById(R.id.nav_host) as NavHostFragment).navController
            .navigate(Uri.parse("astro://devoption"))
        app.waitUntil("developer options") { activity.findViewById<EditText>(R.id.etBaseUrl) != null }

        app.clickView(activity, "MQTT debug")
        // Clicking MQTT debug leaves the app on the same destination.
        assertEquals(R.id.developerOptionsFragment, app.destination(activity))

        activity.findViewById<EditText>(R.id.etBaseUrl).setText(otherBackend.baseUrl)
        app.clickView(activity, "Ganti URL")
        // The change writes the app-wide base URL and confirms with a toast.
        assertEquals(otherBackend.baseUrl, AppConfig.API_HRIS_URL)
        assertEquals("Url sukses diganti ${otherBackend.baseUrl}", ShadowToast.getTextOfLatestToast())

        activity.findViewById<EditText>(R.id.etDeeplink).setText("astro://network-diagnose")
        app.clickView(activity, "Buka deeplink")
        app.waitUntil("the probes against the new URL") {
            app.destination(activity) == R.id.networkDiagnoseFragment && app.shows(activity, "OK · Server")
        }
        // Exactly one request reached the new backend, made by the diagnose probes.
        assertEquals(1, otherBackend.requestCount)
    }
}
