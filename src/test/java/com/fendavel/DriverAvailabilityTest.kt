/*
 * Drives the staff availability work for a signed-in driver at given coordinates, then checks the
 * work's output and the backend's staff status. check places the device and saves the session
 * along with a checked-in driver staff model holding the hub's position and radius. It then
 * enqueues one run with no delay or constraints and observes its WorkInfo until it finishes. Fine
 * location and GPS are granted in setUp, before any test.
 */
package com.fendavel

import android.Manifest
import android.content.Context
import android.location.LocationManager
import android.os.Looper
import androidx.work.Constraints
import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.fendavel.crew.CrewApplication
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class DriverAvailabilityTest {
    private val app = AppHarness()
    private val application = RuntimeEnvironment.getApplication() as CrewApplication

    @Before
    fun setUp() {
        shadowOf(application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        shadowOf(application.getSystemService(Context.LOCATION_SERVICE) as LocationManager)
            .setProviderEnabled(LocationManager.GPS_PROVIDER, true)
    }

    @After
    fun tearDown() = app.stop()

    /** Runs one availability check for the signed-in driver standing at [latitude], [longitude]. */
    private fun check(latitude: Double, longitude: Double): WorkInfo {
        app.standAt(latitude, longitude)
        val session = application.component.userSession
        // The call ids are left empty; the sign-in comes from the stub backend.
        session.saveLogin(app.backend.signIn(app.driver), "", "")
        session.staffModel = StaffModel(
            currentActiveRole = ActiveRole("driver"), staffStatus = app.driver.staffStatus,
            hubLatitude = app.driver.hubLatitude, hubLongitude = app.driver.hubLongitude, hubRadius = app.driver.hubRadius,
            isCheckIn = true,
        )
        // Delay 0 and Constraints.NONE let the work run as soon as the looper turns.
        val work = application.component.workerManager.createWorkStaffAvailability(0, Constraints.NONE)
        var info: WorkInfo? = null
        // Keeps the last reported WorkInfo; its state counts as finished once it has succeeded,
        // failed or been cancelled.
        work.observeForever { info = it }
        app.waitUntil("the availability work") { info?.state?.isFinished == true }
        return info!!
    }

    @Test
    fun aDriverAtTheHubBecomesAvailable() {
        // Close to the hub: the work reports a status update and a 30-second delay before the next
        // run.
        val info = check(-6.2001, 106.8001)
        assertEquals(WorkInfo.State.SUCCEEDED, info.state)
        assertTrue(info.outputData.getBoolean("keyIsStaffStatusUpdated", false))
        assertEquals(30, info.outputData.getInt("keyDelayInSeconds", 0))
        assertEquals("available", app.driver.staffStatus)
        assertEquals("available", application.component.userSession.staffModel?.staffStatus)
    }

    @Test
    fun theDriverHomeRunsTheAvailabilityLoop() {
        app.standAt(-6.2001, 106.8001)
        app.launch(app.driver)
        app.waitUntil("the driver made available") { app.driver.staffStatus == "available" }
        // The home enqueues the next run under the unique work name.
        app.waitUntil("the next run") {
            WorkManager.getInstance(application).getWorkInfosForUniqueWork(WorkerManager.STAFF_AVAILABILITY_WORK_NAME).get()
                .any { it.state == WorkInfo.State.ENQUEUED }
        }
        // The home reloads the driver's page on return; the loop goes on and sees the driver leave.
        app.leaveAndReturn()
        // Moving far away; a later run of the loop picks this up.
        app.standAt(-6.3, 106.9)
        app.waitUntil("the driver made unavailable") {
            // Each pass advances a further second of looper time, so delayed runs come due.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            app.driver.staffStatus == "not available"
        }
    }

    @Test
    fun aDriverAwayFromTheHubIsMadeUnavailableWithTheCoverageMessage() {
        // Starts available, so the move out of coverage is an actual change.
        app.driver.staffStatus = "available"
        val info = check(-6.3, 106.9)
        // The message names the driver's hub, Hub Kemang.
        assertEquals("Kamu di luar area hub Hub Kemang", info.outputData.getString("keyLocationOutOfCoverageMessage"))
        assertEquals("not available", app.driver.staffStatus)
    }

    @Test
    fun aBreakEndingSoonShortensTheDelayAndChangesNothing() {
        // The break ends 20 seconds from now, so the next run waits for the seconds left, 15 to 20
        // allowing for elapsed time, and the status stays not available.
        application.component.appPreference.driverBreakTime = (System.currentTimeMillis() + 20_000).toString()
        val info = check(-6.2001, 106.8001)
        assertTrue(info.outputData.getInt("keyDelayInSeconds", 0) in 15..20)
        assertEquals("not available", app.driver.staffStatus)
    }
}
