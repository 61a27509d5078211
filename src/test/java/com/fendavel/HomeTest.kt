/*
 * Robolectric tests of the signed-in home screen. Each test launches as the driver member and
 * waits for the home destination and its role fragment. It then checks the toolbar texts, the
 * profile fields, a failed profile load retried with Refresh, or the push token reaching the
 * backend. Every test builds a fresh harness and stops it in tearDown.
 */
package com.fendavel

import android.view.View
import android.widget.TextView
import com.fendavel.crew.R
import com.fendavel.crew.fragment.CrewAppHomeFragment
import com.fendavel.driverimpl.view.fragment.DriverHomeFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HomeTest {
    private val app = AppHarness()

    @After
    fun tearDown() = app.stop()

    /**
     * Takes the primary navigation fragment inside the nav_host container. The hard cast throws if
     * another destination is current, so call this only after home has been reached.
     */
    private fun home(activity: androidx.fragment.app.FragmentActivity): CrewAppHomeFragment =
        activity.supportFragmentManager.findFragmentById(R.id.nav_host)!!.childFragmentManager.primaryNavigationFragment as CrewAppHomeFragment

    @Test
    fun homeShowsTheMemberHubRoleAndTheRoleContent() {
        val activity = app.launch(app.driver)
        app.waitUntil("home") { app.destination(activity) == R.id.crewAppHomeFragment }
        // Reaching home is not enough, because the fields read below belong to the role fragment
        // placed in flContent. This wait must therefore come before any of them is read.
        app.waitUntil("the role content") {
            home(activity).childFragmentManager.findFragmentById(R.id.flContent) is DriverHomeFragment
        }
        val toolbar = activity.findViewById<View>(R.id.crewToolbar)
        val toolbarTexts = (toolbar as android.view.ViewGroup).allTexts()
        assertTrue(toolbarTexts.toString(), "Hub Kemang" in toolbarTexts && "driver" in toolbarTexts)
        assertEquals("081200000001", activity.findViewById<TextView>(R.id.tvPhone).text)
        assertEquals("Mitra", activity.findViewById<TextView>(R.id.tvEmploymentType).text)
    }

    @Test
    fun aFailedLoadShowsTheErrorAndRefreshLoadsAgain() {
        // The path is marked before launch, so the very first profile request fails. It is cleared
        // again before Refresh is clicked, so the retry can succeed and fill in the name.
        app.backend.unavailable += "/profile"
        val activity = app.launch(app.driver)
        app.waitUntil("the error") {
            app.shows(activity, "Refresh") &&
                activity.findViewById<TextView>(R.id.tvStringEmpty)?.text == "Layanan sedang tidak tersedia"
        }
        assertTrue(activity.findViewById<android.widget.ImageView>(R.id.ivImage).drawable != null)

        app.backend.unavailable.clear()
        app.click(activity, "Refresh")
        app.waitUntil("the error to go") { activity.findViewById<View>(R.id.composeView).visibility != View.VISIBLE }
        assertEquals("Dewi Lestari", activity.findViewById<TextView>(R.id.tvName).text)
    }

    @Test
    fun homeSendsThisInstallsPushToken() {
        val activity = app.launch(app.driver)
        app.waitUntil("the token at the backend") { app.driver.fcmToken != null }
        assertEquals(AppPreference(activity).fcmToken, app.driver.fcmToken)
    }

    /**
     * Collects texts depth-first in child order, and views that are neither TextView nor ViewGroup
     * add nothing. A title plus a subtitle nested in a layout therefore both land in the list.
     */
    private fun android.view.ViewGroup.allTexts(): List<String> = (0 until childCount).flatMap {
        when (val child = getChildAt(it)) {
            is TextView -> listOf(child.text.toString())
            is android.view.ViewGroup -> child.allTexts()
            else -> emptyList()
        }
    }
}
