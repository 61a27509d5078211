/*
 * Smoke run that launches the app against the stub backend with one ready order for m1 and waits
 * up to a minute for the loading screen to go. It then prints the destination and every visible
 * text from Compose and from classic views.
 */
package com.fendavel

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.fendavel.crew.R
import com.fendavel.stub.StubBackend
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Starts the app under Robolectric against the stub backend on 127.0.0.1 and prints where it got
 * to: `mvn -B -q test -Dtest=AppStart [-Dcrew.signedIn=true]`.
 */
@RunWith(RobolectricTestRunner::class)
class AppStart {
    @Test
    fun start() {
        val app = AppHarness()
        app.backend.addOrder(StubBackend.Order("o1", "m1", "driver", "ORD-001", "Sari", "Jl. Kemang Raya 1", "ready"))
        // Signs in as the driver only when the crew.signedIn property is true; otherwise the app
        // starts signed out.
        val activity = app.launch(app.driver.takeIf { System.getProperty("crew.signedIn") == "true" })
        app.waitUntil("the app to leave the loading screen", timeoutMs = 60_000) { app.destination(activity) != R.id.loadingFragment }
        println("destination: ${app.destinationName(activity)}")
        println("texts: ${app.texts(activity) + viewTexts(activity.window.decorView)}")
        app.stop()
    }

    private fun viewTexts(view: View): List<String> = when {
        // Hidden views and all their children are left out.
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { viewTexts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
