/*
 * Test driver for the whole app under Robolectric. Building it starts a stub backend, points the
 * app's base URL at it, adds a default member with a PIN, and clears static state that would
 * otherwise leak between tests. Tests launch activities through it, and it records each controller
 * so stop can close them, cancel work and shut the backend down. waitUntil alternates main-looper
 * time with short real sleeps so the backend's threads can answer. The lookup helpers read both
 * Compose semantics trees and classic view hierarchies, in the activity window and in any shown
 * dialogs.
 */
package com.fendavel

import android.app.Activity
import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import androidx.core.content.FileProvider
import androidx.fragment.app.FragmentActivity
import androidx.work.WorkManager
import androidx.work.impl.WorkManagerImpl
import androidx.navigation.fragment.NavHostFragment
import android.content.Intent
import com.fendavel.crew.MainActivity
import com.fendavel.crew.R
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import com.fendavel.stub.StubBackend
import java.time.Duration
import org.junit.Assert.fail
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer

/** Drives the running app in tests: the stub backend, the main looper, and what Compose shows. */
class AppHarness {
    /**
     * Started when the harness is built, so its base URL exists before the init block below reads
     * it.
     */
    val backend = StubBackend().start()

    init {
        AppConfig.API_HRIS_URL = backend.baseUrl
        // A static flag; a forced logout in one test would otherwise carry into the next.
        SessionManager.isForceLogoutTriggered = false
        // Frames come only as the clock moves, so an endless animation can't keep the looper busy.
        ShadowChoreographer.reset()
        ShadowChoreographer.setPaused(true)
        // Frames fall due every 16 ms of looper time, so idling for a span advances animations by
        // that span.
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16))
        // Each test has a new application: WorkManager starts again on it, not on the last one's.
        for (field in listOf("sDelegatedInstance", "sDefaultInstance")) {
            WorkManagerImpl::class.java.getDeclaredField(field).apply { isAccessible = true }.set(null, null)
        }
        // The call is set up once per process, but each test starts with none.
        AstroCallManager::class.java.getDeclaredField("participant").apply { isAccessible = true }.set(null, null)
        // FileProvider keeps the folders it found in a static map, but each test has new folders.
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
    }

    /**
     * The member tests sign in as by default; it is created with PIN 123456, which AuthTest types
     * as the right old PIN.
     */
    val driver = backend.addMember(
        StubBackend.Member("m1", "Dewi Lestari", "081200000001", "Mitra", "Hub Kemang", listOf("driver", "picker"), "driver", pin = "123456"),
    )

    /**
     * Every controller started, in order; stop closes them all and leaveAndReturn uses the last.
     */
    private val launched = mutableListOf<ActivityController<out Activity>>()

    /** Starts the app as the launcher does, signed in as [member] if one is given. */
    fun launch(member: StubBackend.Member? = null, intent: Intent? = null): MainActivity {
        // The session is saved before the activity starts, so the app opens already signed in; the
        // call id comes from the member id, e.g. call-m1.
        member?.let { UserSession(RuntimeEnvironment.getApplication()).saveLogin(backend.signIn(it), "call-${it.id}", it.id) }
        return start(MainActivity::class.java, intent)
    }

    /** Starts [activity] with [intent]; [stop] closes it. */
    fun <T : Activity> start(activity: Class<T>, intent: Intent? = null): T {
        val controller = if (intent == null) Robolectric.buildActivity(activity) else Robolectric.buildActivity(activity, intent)
        launched += controller
        // setup runs create, start and resume; the started activity becomes currentActivity, which
        // failure messages report on.
        return controller.setup().get().also { currentActivity = it }
    }

    /**
     * Closes what the test opened. The activities go first, and the looper runs until Compose has
     * nothing left queued on it, since the next test starts from an emptied queue.
     */
    fun stop() {
        // Skips cancelling when no WorkManager exists yet in this process.
        if (WorkManagerImpl.getInstance() != null) WorkManager.getInstance(RuntimeEnvironment.getApplication()).cancelAllWork()
        // Activities already destroyed are skipped; the rest go through pause, stop and destroy.
        launched.forEach { if (!it.get().isDestroyed) it.pause().stop().destroy() }
        // 200 ms of looper time runs what closing queued, including delayed posts due within that
        // span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        // The backend goes last, after the activities that could still call it.
        backend.stop()
    }

    /** Sends the last started activity to the background and brings it back. */
    fun leaveAndReturn() {
        // Walks the full background-and-return lifecycle, so restart and resume handling runs
        // again.
        launched.last().pause().stop().restart().resume()
    }

    /** Puts the device at [latitude], [longitude], as its GPS last knew it. */
    fun standAt(latitude: Double, longitude: Double) {
        val locationManager = RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // Sets the last known fix only; no location update is delivered to listeners.
        shadowOf(locationManager).setLastKnownLocation(
            LocationManager.GPS_PROVIDER,
            Location(LocationManager.GPS_PROVIDER).apply { this.latitude = latitude; this.longitude = longitude },
        )
    }

    /** Runs the main looper, and lets the backend's threads answer, until [condition] holds. */
    fun waitUntil(what: String, timeoutMs: Long = 10_000, condition: () -> Boolean) {
        // The deadline is wall-clock time: each pass advances 20 ms of looper time, then sleeps 5
        // ms of real time so the backend's threads can reply.
        val deadline = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            if (condition()) return
            Thread.sleep(5)
        }
        // fail throws, reporting where the app was and what it showed when time ran out.
        fail("Timed out waiting for $what; at ${(currentActivity as? FragmentActivity)?.let { destinationName(it) }}, on screen: ${texts(currentActivity)}")
    }

    var currentActivity: Activity? = null

    /**
     * Throws if the nav host isn't a NavHostFragment; destinationName uses safe casts, so the
     * failure message in waitUntil can't throw.
     */
    fun destination(activity: FragmentActivity): Int? =
        (activity.supportFragmentManager.findFragmentById(R.id.nav_host) as NavHostFragment).navController.currentDestination?.id

    fun destinationName(activity: FragmentActivity): String? =
        (activity.supportFragmentManager.findFragmentById(R.id.nav_host) as? NavHostFragment)?.navController?.currentDestination?.displayName

    /**
     * Collects Compose roots depth-first; a root is not searched further, so roots nested inside
     * it are not listed.
     */
    private fun composeRoots(view: View?): List<ViewRootForTest> = when (view) {
        is ViewRootForTest -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { composeRoots(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun nodes(activity: Activity?): List<SemanticsNode> {
        val windows = listOfNotNull(activity?.window?.decorView) + rootsOfDialogs()
        // Merged semantics fold the texts of a clickable row's children into the row node, so
        // click can find the row by any of its texts.
        return windows.flatMap { composeRoots(it) }.flatMap { it.semanticsOwner.getAllSemanticsNodes(mergingEnabled = true) }
    }

    private fun rootsOfDialogs(): List<View> = org.robolectric.shadows.ShadowDialog.getShownDialogs().mapNotNull { it.window?.decorView }

    /**
     * Joins the node's texts and its field value with spaces, e.g. text Nomor HP and field value
     * 0812 give Nomor HP 0812.
     */
    private fun textOf(node: SemanticsNode): String =
        (node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
            listOfNotNull(node.config.getOrNull(SemanticsProperties.EditableText)?.text)).joinToString(" ")

    /** Every text that Compose shows, in the activity and its dialogs. */
    fun texts(activity: Activity?): List<String> = nodes(activity).map { textOf(it) }.filter { it.isNotBlank() }

    /**
     * A substring match, so Nomor HP also matches Nomor HP tidak terdaftar.
     */
    fun shows(activity: Activity?, text: String): Boolean = texts(activity).any { text in it }

    /** Whether a view, in the activity or its dialogs, shows a text that starts with [text]. */
    fun showsView(activity: Activity?, text: String): Boolean =
        (listOfNotNull(activity?.window?.decorView) + rootsOfDialogs()).any { findText(it, text)?.isShown == true }

    fun click(activity: Activity?, text: String) {
        // Takes the first node containing the text that has a click action, so PIN can also hit
        // PIN lama. fail always throws, and the cast to Nothing gives the elvis a non-null type.
        val node = nodes(activity).firstOrNull { text in textOf(it) && it.config.getOrNull(SemanticsActions.OnClick) != null }
            ?: fail("No clickable '$text' in ${texts(activity)}") as Nothing
        // Invokes the action directly, then 50 ms of looper time lets the result run; unlike
        // clickView, it does not wait for the node to appear.
        node.config[SemanticsActions.OnClick].action!!.invoke()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
    }

    /** Clicks the first view whose text starts with [text], or the clickable view around it. */
    fun clickView(activity: Activity?, text: String) {
        var view: View? = null
        // Polls until a matching TextView exists in the window or in a dialog.
        waitUntil("a view '$text'") {
            view = (listOfNotNull(activity?.window?.decorView) + rootsOfDialogs()).firstNotNullOfOrNull { findText(it, text) }
            view != null
        }
        var target: View = view!!
        // Climbs from the TextView to the nearest clickable ancestor, stopping at the root.
        while (!target.isClickable && target.parent is View) target = target.parent as View
        target.performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
    }

    /**
     * Depth-first in child order; only TextViews match, by prefix, whether shown or not.
     */
    private fun findText(view: View, text: String): View? = when (view) {
        is android.widget.TextView -> view.takeIf { it.text.startsWith(text) }
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { findText(view.getChildAt(it), text) }
        else -> null
    }

    /** Types into the text field labelled [label]. */
    fun type(activity: Activity?, label: String, value: String) {
        // The first node containing the label that accepts SetText; the value replaces the field's
        // text.
        val node = nodes(activity).firstOrNull {
            label in textOf(it) && it.config.getOrNull(SemanticsActions.SetText) != null
        } ?: fail("No field '$label' in ${texts(activity)}") as Nothing
        node.config[SemanticsActions.SetText].action!!.invoke(AnnotatedString(value))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
    }
}
