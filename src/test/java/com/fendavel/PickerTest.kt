/*
 * Robolectric tests of a super instant picker member. They cover the availability worker's loop as
 * unique WorkManager work, the socket-driven list reload, the auto-assign list, leaving the hub,
 * the worker refusing another role, and the pick, pack and waybill print flow opened by deep
 * links. setUp grants fine location, enables GPS and places the device at the first point before
 * each launch. Moving to -6.3, 106.9 is the position these tests treat as off the hub. Results are
 * read from the stub backend's member and order objects, whose fields the app updates.
 */
package com.fendavel

import android.Manifest
import android.app.Application
import android.content.Context
import android.location.LocationManager
import android.net.Uri
import android.os.Looper
import androidx.fragment.app.FragmentActivity
import androidx.navigation.fragment.NavHostFragment
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.fendavel.crew.R
import com.fendavel.crew.fragment.CrewAppHomeFragment
import com.fendavel.device.WaybillPrinter
import com.fendavel.driverimpl.presentation.screen.pickerautoassign.PickerAutoAssignOrderListFragment
import com.fendavel.driverimpl.worker.PickerAvailabilityWorker
import com.fendavel.stub.StubBackend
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
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class PickerTest {
    private val app = AppHarness()
    private val application: Application = RuntimeEnvironment.getApplication()
    /**
     * Added while the test instance is built, so the member exists on the backend before any
     * launch in every test.
     */
    private val picker = app.backend.addMember(
        StubBackend.Member("sp", "Sinta", "081200000007", "Mitra", "Hub Kemang", listOf("super instant picker"), "super instant picker", pin = "123456"),
    )

    @Before
    fun setUp() {
        shadowOf(application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val locationManager = application.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        app.standAt(-6.2001, 106.8001)
    }

    @After
    fun tearDown() = app.stop()

    /**
     * Safe cast that returns null while home is not yet the primary navigation fragment, so it can
     * be polled inside waitUntil.
     */
    private fun home(activity: FragmentActivity): CrewAppHomeFragment? =
        activity.supportFragmentManager.findFragmentById(R.id.nav_host)!!.childFragmentManager.primaryNavigationFragment as? CrewAppHomeFragment

    /**
     * Every run of the availability work shares this unique name, so finished, running and
     * re-enqueued runs all appear in this list.
     */
    private fun workInfos(): List<WorkInfo> =
        WorkManager.getInstance(application).getWorkInfosForUniqueWork(WorkerManager.STAFF_AVAILABILITY_WORK_NAME).get()

    @Test
    fun theBatchListRunsTheAvailabilityLoop() {
        app.backend.addOrder(StubBackend.Order("p1", "sp", "picker", "ORD-P1", "Lia", "Jl. Mawar 1", "picking"))
        val activity = app.launch(picker)
        app.waitUntil("the picker's orders") { app.shows(activity, "ORD-P1") }
        app.waitUntil("the availability update") { picker.staffStatus == "available" }
        // After a run the work is expected back in ENQUEUED, which shows the loop schedules its
        // next run instead of ending.
        app.waitUntil("the next run, 30 s on") {
            workInfos().any { it.state == WorkInfo.State.ENQUEUED }
        }
        // The home reloads the list on return; the loop goes on and sees the picker leave.
        app.leaveAndReturn()
        app.standAt(-6.3, 106.9)
        app.waitUntil("the picker made unavailable") {
            // Each poll moves the main looper's clock on by one second, so delayed work and the
            // next run can fire while the test waits.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            picker.staffStatus == "not available"
        }
    }

    @Test
    fun theListReloadsWhenTheOrderSocketTellsOfANewOrder() {
        shadowOf(application).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val activity = app.launch(picker)
        // The new order is added only once the list shows empty and the backend holds a socket for
        // the picker. Its appearance therefore proves a socket-driven reload and not the first
        // load.
        app.waitUntil("the picker's socket") { app.shows(activity, "Belum ada pesanan") && app.backend.driverMessages[picker.id] != null }
        app.backend.addOrder(StubBackend.Order("p3", "sp", "picker", "ORD-P3", "Lia", "Jl. Mawar 3", "picking"))
        app.waitUntil("the new order") { app.shows(activity, "ORD-P3") }
    }

    @Test
    fun theAutoAssignListReportsLeavingTheHubAndStopsOnLeave() {
        // An auto-assign member marked available but checked out, standing off the hub, must end
        // up not available.
        picker.isPickerAutoAssignActive = true
        picker.staffStatus = "available"
        picker.isCheckIn = false
        picker.isCheckOut = true
        app.standAt(-6.3, 106.9)
        val activity = app.launch(picker)
        app.waitUntil("the auto-assign list") {
            home(activity)?.childFragmentManager?.findFragmentById(R.id.flContent) is PickerAutoAssignOrderListFragment
        }
        app.waitUntil("the checked-out member made unavailable") { picker.staffStatus == "not available" }

        (activity.supportFragmentManager.findFragmentById(R.id.nav_host) as NavHostFragment).navController
            .navigate(Uri.parse("astro://devoption"))
        // Opening another destination must cancel the availability work, so every run of the
        // unique work has to reach a finished state.
        app.waitUntil("the work cancelled") { workInfos().all { it.state.isFinished } }
    }

    @Test
    fun leavingTheHubWhileCheckedInIsReported() {
        picker.staffStatus = "available"
        app.standAt(-6.3, 106.9)
        app.launch(picker)
        app.waitUntil("the coverage message") { ShadowToast.getTextOfLatestToast() == "Kamu di luar area hub Hub Kemang" }
        assertEquals("not available", picker.staffStatus)
    }

    @Test
    fun theWorkerRefusesOtherRoles() {
        // This member's active role is plain picker, which the worker must refuse. The work ends
        // FAILED and the member is set not available.
        val other = app.backend.addMember(
            StubBackend.Member("pk", "Rudi", "081200000008", "Mitra", "Hub Kemang", listOf("picker"), "picker", pin = "123456"),
        )
        UserSession(application).apply {
            saveLogin(app.backend.signIn(other), "", "")
            staffModel = StaffModel(currentActiveRole = ActiveRole("picker"), staffStatus = "available")
        }
        val request = OneTimeWorkRequestBuilder<PickerAvailabilityWorker>().build()
        WorkManager.getInstance(application).enqueue(request)
        app.waitUntil("the refusal") {
            WorkManager.getInstance(application).getWorkInfoById(request.id).get()?.state == WorkInfo.State.FAILED
        }
        assertEquals("not available", other.staffStatus)
    }

    private fun openFeature(link: String): FragmentActivity {
        val activity = app.launch(picker)
        // The link is opened only once home is current, so each feature is navigated to from home.
        app.waitUntil("home") { app.destination(activity) == R.id.crewAppHomeFragment }
        (activity.supportFragmentManager.findFragmentById(R.id.nav_host) as NavHostFragment).navController.navigate(Uri.parse(link))
        return activity
    }

    @Test
    fun ordersArePickedPackedAndTheirWaybillPrinted() {
        val order = app.backend.addOrder(StubBackend.Order("p2", "sp", "picker", "ORD-P2", "Lia", "Jl. Mawar 2", "picking"))
        val activity = openFeature("astro://picker/batch-picking")
        app.waitUntil("batch picking") { app.shows(activity, "Selesai pick ORD-P2") }
        app.click(activity, "Selesai pick ORD-P2")
        // Each step is checked on the backend order's status, which moves from picking to picked
        // and then to packed.
        app.waitUntil("picked") { order.status == "picked" }

        (activity.supportFragmentManager.findFragmentById(R.id.nav_host) as NavHostFragment).navController
            .navigate(Uri.parse("astro://picker/packer"))
        app.waitUntil("packing") { app.shows(activity, "Kemas ORD-P2") }
        app.click(activity, "Kemas ORD-P2")
        app.waitUntil("packed") { order.status == "packed" }

        (activity.supportFragmentManager.findFragmentById(R.id.nav_host) as NavHostFragment).navController
            .navigate(Uri.parse("astro://picker/resi"))
        app.waitUntil("the waybill list") { app.shows(activity, "Cetak resi ORD-P2") }
        app.click(activity, "Cetak resi ORD-P2")
        app.waitUntil("the printout") { app.shows(activity, "Resi RESI-ORD-P2 dicetak") }
        // The printed label starts with the waybill number, which is RESI- followed by the order
        // code, as the toast also shows.
        assertTrue(WaybillPrinter.labels.last().startsWith("RESI-ORD-P2"))

        activity.onBackPressedDispatcher.onBackPressed()
        // Back from the waybill list must land on the packer, the destination it was opened from.
        app.waitUntil("out of printing") { app.destination(activity) == R.id.pickerPackerFragment }
    }
}
