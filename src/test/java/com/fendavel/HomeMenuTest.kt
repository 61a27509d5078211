/*
 * Exercises the crew home's menu and its start-up checks on a launched app. Covered are role
 * switching, menu rows that open screens or web pages, clearing data, order history, logout, an
 * ended session, forced and store updates, the asset-code sheet on a handheld, the double back to
 * exit, and location updates with the background-location request. openHome waits for both the
 * home destination and the drawer's name text matching the member before any row is clicked.
 * Dialogs are read through ShadowAlertDialog's latest dialog, toasts through ShadowToast, and
 * started intents through the activity's shadow.
 */
package com.fendavel

import android.Manifest
import android.app.ActivityManager
import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import com.fendavel.crew.CrewApplication
import com.fendavel.crew.R
import com.fendavel.crew.fragment.CrewAppHomeFragment
import com.fendavel.driverimpl.presentation.screen.pickerbatchpicking.PickerBatchPickingOrderListFragment
import com.fendavel.stub.StubBackend
import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager
import com.google.android.play.core.install.model.AppUpdateType
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowBuild
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowWebView
import android.content.pm.PackageInfo
import android.webkit.WebView

@RunWith(RobolectricTestRunner::class)
class HomeMenuTest {
    private val app = AppHarness()
    /**
     * Cast to CrewApplication so the store-update test can reach the update manager on its
     * component.
     */
    private val application = RuntimeEnvironment.getApplication() as CrewApplication

    @After
    fun tearDown() = app.stop()

    private fun openHome(member: StubBackend.Member = app.driver): FragmentActivity {
        val activity = app.launch(member)
        app.waitUntil("home") { app.destination(activity) == R.id.crewAppHomeFragment }
        // Waits until the drawer shows this member's name, so the menu belongs to the member just
        // launched.
        app.waitUntil("the menu") { activity.findViewById<TextView>(R.id.tvName)?.text == member.name }
        return activity
    }

    /**
     * Unlike the nullable walks in the other tests, this one casts directly and throws if the
     * primary fragment is not the home.
     */
    private fun home(activity: FragmentActivity): CrewAppHomeFragment =
        activity.supportFragmentManager.findFragmentById(R.id.nav_host)!!.childFragmentManager.primaryNavigationFragment as CrewAppHomeFragment

    private fun latestDialog(): AlertDialog = ShadowAlertDialog.getLatestDialog() as AlertDialog

    /**
     * Returns the title only while the latest dialog is showing and null otherwise, so a dismissed
     * dialog never matches.
     */
    private fun dialogTitle(): String? = (ShadowAlertDialog.getLatestDialog() as? AlertDialog)
        ?.takeIf { it.isShowing }?.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)?.text?.toString()

    @Test
    fun theRoleListSwitchesTheRoleAndTheContentFollows() {
        val activity = openHome()
        app.clickView(activity, "picker")
        app.waitUntil("the picker's content") {
            home(activity).childFragmentManager.findFragmentById(R.id.flContent) is PickerBatchPickingOrderListFragment
        }
        // The switch is stored on the backend's member, not only shown on screen.
        assertEquals("picker", app.driver.currentRole)
    }

    @Test
    fun menuRowsOpenTheirScreens() {
        val activity = openHome()
        app.clickView(activity, "Update Aplikasi")
        // The update row starts a store intent for the app's package.
        assertEquals("market://details?id=com.fendavel.crew", shadowOf(activity).nextStartedActivity.dataString)

        app.clickView(activity, "Diagnose Network")
        app.waitUntil("the probes") {
            app.destination(activity) == R.id.networkDiagnoseFragment && app.shows(activity, "Traceroute tidak tersedia")
        }
        // The first argument is the assertion message: the screen's texts, reported if the server
        // probe line is absent.
        assertTrue(app.texts(activity).toString(), app.shows(activity, "OK · Server"))
        activity.onBackPressedDispatcher.onBackPressed()
        app.waitUntil("home") { app.destination(activity) == R.id.crewAppHomeFragment }

        app.clickView(activity, "Ubah PIN")
        app.waitUntil("PIN settings") { app.destination(activity) == R.id.authFragment && app.shows(activity, "PIN lama") }
        activity.onBackPressedDispatcher.onBackPressed()
        app.waitUntil("home") { app.destination(activity) == R.id.crewAppHomeFragment }

        app.clickView(activity, "Developer Option")
        app.waitUntil("developer options") { app.destination(activity) == R.id.developerOptionsFragment }
    }

    @Test
    fun attendancePayslipAndIncentiveOpenTheirPages() {
        // The WebView shadow needs a current WebView package set before the pages can be created.
        ShadowWebView.setCurrentWebViewPackage(PackageInfo().apply { packageName = "com.android.webview" })
        // Enables the tip row, the fourth row in the loop.
        app.driver.incentiveTippingEnabled = true
        val activity = openHome()
        // Each row opens a WebView whose last loaded URL ends in that row's path. Back has to
        // return to the home before the next row is clicked.
        for ((row, path) in listOf("Absen" to "attendance", "Slip Gaji" to "payslip", "Pendapatan" to "income", "Tip" to "tip")) {
            app.clickView(activity, row)
            app.waitUntil("the $path page") { activity.findViewById<WebView>(R.id.wvContent) != null }
            assertEquals("https://hris-dev.crew-app.example/$path", shadowOf(activity.findViewById<WebView>(R.id.wvContent)).lastLoadedUrl)
            activity.onBackPressedDispatcher.onBackPressed()
            app.waitUntil("home") { app.destination(activity) == R.id.crewAppHomeFragment }
        }
    }

    @Test
    fun clearDataAsksFirst() {
        val activity = openHome()
        val activityManager = application.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        app.clickView(activity, "Clear data")
        app.waitUntil("the confirmation") { app.shows(activity, "Hapus data aplikasi?") }
        // Nothing is cleared until Hapus is clicked, and the click clears at once, without any
        // wait.
        assertFalse(shadowOf(activityManager).isApplicationUserDataCleared)
        app.click(activity, "Hapus")
        assertTrue(shadowOf(activityManager).isApplicationUserDataCleared)
    }

    /**
     * The history row is for a member whose role is super instant picker, and the history lists
     * that member's done order.
     */
    @Test
    fun orderHistoryIsForSuperInstantPickers() {
        val picker = app.backend.addMember(
            StubBackend.Member("m3", "Rina", "081200000003", "Mitra", "Hub Kemang", listOf("super instant picker"), "super instant picker", pin = "112233"),
        )
        app.backend.addOrder(StubBackend.Order("o9", "m3", "picker", "ORD-009", "Andi", "Jl. Melati 9", "done"))
        val activity = openHome(picker)
        app.clickView(activity, "Riwayat Pesanan")
        app.waitUntil("the history") { app.destination(activity) == R.id.crewHistoryFragment && app.shows(activity, "ORD-009") }
    }

    @Test
    fun logoutAsksThenReturnsToSignIn() {
        val activity = openHome()
        app.clickView(activity, "Logout")
        latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        app.waitUntil("sign-in") { app.destination(activity) == R.id.authFragment }
        // Logout also clears the stored session.
        assertFalse(UserSession(application).isLoggedIn)
        assertEquals("Berhasil keluar", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun anEndedSessionReturnsToSignInWithItsMessage() {
        // Saves a login whose token is ended; launching with it returns to sign-in with the
        // session-ended toast.
        UserSession(application).saveLogin("ended", "call-m1", app.driver.id)
        val activity = app.launch()
        app.waitUntil("sign-in") { app.destination(activity) == R.id.authFragment }
        assertEquals("Sesi berakhir, silakan masuk lagi", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun anOldVersionGetsTheHardUpdateDialog() {
        // A minimum version of 2.0.0 above the app's own version brings up the hard update dialog.
        app.backend.minimumAppVersion = "2.0.0"
        openHome()
        app.waitUntil("the update dialog") { dialogTitle() == "Update Aplikasi Kamu!" }
    }

    @Test
    fun theStoreUpdateRunsInAppOrIsManagedByTheAdmin() {
        // Turns the in-app update flag on through defaults plus activate, with no fetch. The end
        // of the test sets it back to false so later tests start with it off.
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(mapOf("supply_chain_in_app_update_enable" to true))
        FirebaseRemoteConfig.getInstance().activate()
        val store = application.component.appUpdateManager as FakeAppUpdateManager
        // Update available at version code 2. With the default type the immediate flow shows; with
        // FLEXIBLE, a second launch gets the admin dialog and its activity keeps running.
        store.setUpdateAvailable(2)
        app.backend.minimumAppVersion = "2.0.0"
        openHome()
        app.waitUntil("the in-app update") { store.isImmediateFlowVisible }

        store.setUpdateAvailable(2, AppUpdateType.FLEXIBLE)
        val second = openHome()
        app.waitUntil("the admin dialog") { dialogTitle() == "Update dikelola admin" }
        assertFalse(second.isFinishing)
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(mapOf("supply_chain_in_app_update_enable" to false))
        FirebaseRemoteConfig.getInstance().activate()
    }

    @Test
    fun aHandheldAsksForItsAssetCode() {
        // A handheld manufacturer makes the home ask for an asset code, and only codes listed in
        // the backend's assetCodes are accepted.
        ShadowBuild.setManufacturer("Zebra Technologies")
        app.backend.assetCodes += "AST-1"
        val activity = openHome()
        app.waitUntil("the asset sheet") { app.shows(activity, "Masukkan kode aset perangkat") }
        // An empty code, then an unknown one, then a known one. Each refusal has its own text, and
        // the accepted code shows in the drawer and is stored in AppPreference.
        app.click(activity, "Simpan")
        app.waitUntil("the empty code") { app.shows(activity, "Kode aset wajib diisi") }
        app.type(activity, "Kode aset", "AST-9")
        app.click(activity, "Simpan")
        app.waitUntil("the unknown code") { app.shows(activity, "Kode aset tidak dikenal") }
        app.type(activity, "Kode aset", "AST-1")
        app.click(activity, "Simpan")
        app.waitUntil("the drawer's asset id") { activity.findViewById<TextView>(R.id.tvDeviceId).text == "ID Aset: AST-1" }
        assertEquals("AST-1", AppPreference(application).assetId)
    }

    @Test
    fun backTwiceWithinTwoSecondsCloses() {
        val activity = openHome()
        // The first back only shows the toast. The second, sent right after and well within the
        // window, finishes the activity.
        activity.onBackPressedDispatcher.onBackPressed()
        assertFalse(activity.isFinishing)
        assertEquals("Press back again to exit", ShadowToast.getTextOfLatestToast())
        activity.onBackPressedDispatcher.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun resumeStartsLocationUpdatesAndNudgesForMissingPermissions() {
        // Fine location is granted and GPS enabled, but background location is not, so the first
        // permission requested on resume is background location.
        shadowOf(application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val locationManager = application.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        val activity = openHome()
        assertEquals(Manifest.permission.ACCESS_BACKGROUND_LOCATION, shadowOf(activity).lastRequestedPermission.requestedPermissions[0])

        // A fix pushed after the home is up has to reach the backend's copy of the driver with
        // both coordinates.
        shadowOf(locationManager).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply { latitude = -6.25; longitude = 106.81 })
        app.waitUntil("the location at the backend") { app.driver.lastLocation == (-6.25 to 106.81) }
    }
}
