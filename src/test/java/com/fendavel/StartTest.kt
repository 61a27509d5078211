/*
 * Robolectric tests of the first screen. With no member signed in, sign-in shows; with the driver
 * signed in, home loads and shows the member's name.
 */
package com.fendavel

import android.widget.TextView
import com.fendavel.crew.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartTest {
    private val app = AppHarness()

    @After
    fun tearDown() = app.stop()

    @Test
    fun signedOutOpensSignIn() {
        // Launched with no member, so the start must route to authFragment.
        val activity = app.launch()
        app.waitUntil("sign-in") { app.shows(activity, "Nomor HP") }
        assertEquals(R.id.authFragment, app.destination(activity))
    }

    @Test
    fun signedInLoadsThenShowsHome() {
        val activity = app.launch(app.driver)
        app.waitUntil("home") { app.destination(activity) == R.id.crewAppHomeFragment }
        app.waitUntil("the member's name") { activity.findViewById<TextView>(R.id.tvName)?.text == "Dewi Lestari" }
    }
}
