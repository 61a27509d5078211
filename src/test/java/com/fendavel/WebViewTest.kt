package com.fendavel

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.app.DownloadManager
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Environment
import android.webkit.CookieManager
import android.webkit.PermissionRequest
import android.webkit.WebView
import androidx.fragment.app.FragmentActivity
import androidx.navigation.fragment.NavHostFragment
import com.fendavel.baseclass.fragment.AstroWebViewFragment
import com.fendavel.baseclass.jsinterface.JsInterface
import com.fendavel.crew.R
import com.fendavel.imagepicker.screen.PickerActivity
import com.google.android.gms.common.GoogleApiAvailability
import com.karumi.dexter.DexterActivity
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowWebView

@RunWith(RobolectricTestRunner::class)
class WebViewTest {
    private val app = AppHarness()
    private val application = RuntimeEnvironment.getApplication()
    private val page = "${app.backend.baseUrl}attendance"

    @After
    fun tearDown() {
        app.stop()
        // The external storage directory set by the download test is static Robolectric state, so
        // it is reset here before the next test.
        ShadowEnvironment.reset()
    }

    /**
     * A WebView package is marked as installed unless the caller says otherwise. Home must be
     * reached before the link is opened on its nav controller.
     */
    private fun open(link: String, webViewInstalled: Boolean = true): FragmentActivity {
        if (webViewInstalled) ShadowWebView.setCurrentWebViewPackage(PackageInfo().apply { packageName = "com.android.webview" })
        val activity = app.launch(app.driver)
        app.waitUntil("home") { app.destination(activity) == R.id.crewAppHomeFragment }
        (activity.supportFragmentManager.findFragmentById(R.id.nav_host) as NavHostFragment).navController.navigate(Uri.parse(link))
        return activity
    }

    private fun webView(activity: FragmentActivity): WebView = activity.findViewById(R.id.wvContent)

    @Test
    fun aPageOpensWithItsTitleCookieAndTheSessionForItsOrigin() {
        // %3D in the cookie parameter is an encoded =, so the page's cookie reads back as
        // session=abc.
        val activity = open("astro://webview/?url=$page&title=Absen&cookie=session%3Dabc")
        app.waitUntil("the page") { app.destination(activity) == R.id.astroWebViewFragment && activity.findViewById<WebView>(R.id.wvContent) != null }
        val webView = webView(activity)
        assertEquals(page, shadowOf(webView).lastLoadedUrl)
        assertEquals("session=abc", CookieManager.getInstance().getCookie(page))
        app.clickView(activity, "Absen")

        val client = shadowOf(webView).webViewClient
        // A page start on the page's own URL must inject the session token into localStorage. A
        // start on another origin must evaluate nothing new, so the last evaluated script stays
        // the same.
        client.onPageStarted(webView, page, null)
        val script = shadowOf(webView).lastEvaluatedJavascript
        assertTrue(script, script.contains("localStorage.setItem(\"token\", \"t-m1-"))
        client.onPageStarted(webView, "https://elsewhere.example/", null)
        assertEquals(script, shadowOf(webView).lastEvaluatedJavascript)
        // Links of the page's origin open in the page; others open outside, away from the bridge.
        assertFalse(client.shouldOverrideUrlLoading(webView, "${page}/today"))
        assertTrue(client.shouldOverrideUrlLoading(webView, "https://elsewhere.example/"))
        // The outside link is handed to a started activity whose data is exactly that URL.
        assertEquals("https://elsewhere.example/", shadowOf(activity).nextStartedActivity.dataString)
        // Only the page's origin gets the camera.
        val answers = listOf(page, "https://elsewhere.example/").map { origin ->
            var granted: Boolean? = null
            // granted stays null unless the client either grants or denies, and a null would fail
            // the list comparison below.
            shadowOf(webView).webChromeClient.onPermissionRequest(object : PermissionRequest() {
                override fun getOrigin() = Uri.parse(origin)
                override fun getResources() = arrayOf(RESOURCE_VIDEO_CAPTURE)
                override fun grant(resources: Array<out String>?) { granted = true }
                override fun deny() { granted = false }
            })
            granted
        }
        assertEquals(listOf(true, false), answers)

        app.clickView(activity, "Kembali")
        app.waitUntil("home again") { app.destination(activity) == R.id.crewAppHomeFragment }
    }

    @Test
    fun anEmptyUrlOrAMissingWebViewLeaves() {
        // An empty url parameter makes the screen go straight back to home.
        val activity = open("astro://webview/?url=&title=Kosong")
        app.waitUntil("home again") { app.destination(activity) == R.id.crewAppHomeFragment }

        // With no current WebView package, the screen must show the not-installed sheet instead of
        // loading the page, and Tutup closes it back to home.
        ShadowWebView.setCurrentWebViewPackage(null)
        (activity.supportFragmentManager.findFragmentById(R.id.nav_host) as NavHostFragment).navController
            .navigate(Uri.parse("astro://webview/?url=$page&title=Absen"))
        app.waitUntil("the missing-WebView sheet") { app.shows(activity, "belum terpasang") }
        app.click(activity, "Tutup")
        app.waitUntil("home again") { app.destination(activity) == R.id.crewAppHomeFragment }
    }

    @Test
    fun thePageReachesLocationDownloadsCameraAndShield() {
        // The storage permission can no longer be granted on this level; downloads go without it.
        shadowOf(application).grantPermissions(Manifest.permission.CAMERA)
        // On a device the public Downloads folder lies inside external storage; here they must be made to.
        ShadowEnvironment.setExternalStorageDirectory(
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).parentFile!!.toPath(),
        )
        // The shield data is stored under shield_model in app_preference before the page opens.
        // getShield must read it back as ShieldModel(5, true, "ab").
        application.getSharedPreferences("app_preference", Context.MODE_PRIVATE).edit()
            .putString("shield_model", "{\"timestamp\":5,\"isNTP\":true,\"signature\":\"ab\"}").commit()
        val activity = open("astro://webview/?url=$page&title=Absen")
        app.waitUntil("the page") { activity.findViewById<WebView>(R.id.wvContent) != null }
        val webView = webView(activity)
        // The bridge is the object the page reaches under the JavaScript name android. Its methods
        // are called here directly in place of page script.
        val bridge = shadowOf(webView).getJavascriptInterface("android") as JsInterface

        bridge.callback.onLocationFound(-6.2, 106.8)
        // The script checks that the page defines setLocationCoordinate before calling it, so a
        // page without the function gets no script error.
        assertEquals("window.setLocationCoordinate && window.setLocationCoordinate(-6.2, 106.8);", shadowOf(webView).lastEvaluatedJavascript)
        assertEquals(ShieldModel(5, true, "ab"), bridge.getShield())

        // The data URL's prefix gives the type image/jpeg. Its base64 body of four characters
        // decodes to three bytes, which are written to Downloads as photo.jpg.
        bridge.encodeAndDownloadBase64("photo.jpg", "data:image/jpeg;base64,AAEC")
        app.waitUntil("the download") { ShadowToast.getTextOfLatestToast() == "Unduhan selesai" }
        val file = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "photo.jpg")
        assertEquals(3, file.length())
        val notification = shadowOf(application.getSystemService(NotificationManager::class.java)).allNotifications.single()
        // The single notification opens the file using the type taken from the data URL.
        assertEquals("image/jpeg", shadowOf(notification.contentIntent).savedIntent.type)

        // A name that climbs out of Downloads with .. must end in the failure toast instead of
        // producing a file.
        bridge.encodeAndDownloadBase64("../escape.txt", "AAEC")
        app.waitUntil("the refusal") { ShadowToast.getTextOfLatestToast() == "Unduhan gagal" }

        // A download the page starts is first confirmed in a dialog that names the file from the
        // content disposition. The positive button then queues exactly one DownloadManager
        // request.
        shadowOf(webView).downloadListener.onDownloadStart("${page}/slip.pdf", "agent", "attachment; filename=slip.pdf", "application/pdf", 3)
        val download = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        assertEquals("Do you want to save slip.pdf", shadowOf(download).message)
        download.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        app.waitUntil("the download's request") { shadowOf(activity.getSystemService(DownloadManager::class.java)).requestCount == 1 }

        bridge.openCamera()
        app.waitUntil("the picker") {
            shadowOf(activity).peekNextStartedActivityForResult()?.intent?.component?.className == PickerActivity::class.java.name
        }
        // Opening the camera starts the picker for a result while the web page's activity keeps
        // running.
        assertFalse(activity.isFinishing)
        // A photo that cannot be read any more is told, not thrown.
        val gone = MediaItem("gone.jpg", File(application.cacheDir, "gone.jpg").path, "image/jpeg", Uri.EMPTY, ChooserOption.CAMERA, 0)
        // gone.jpg was never written, so the returned item points at no file and the page must
        // show a toast naming it.
        shadowOf(activity).receiveResult(
            shadowOf(activity).peekNextStartedActivityForResult().intent, Activity.RESULT_OK,
            Intent().putParcelableArrayListExtra("image-picker-result", arrayListOf(gone)),
        )
        app.waitUntil("the unreadable photo's error") { ShadowToast.getTextOfLatestToast()?.contains("gone.jpg") == true }

        // A device needs the storage permission declared for every level that asks for it, Dexter's
        // activity for the location request, and Play services' version for the fused client.
        val packageInfo = application.packageManager.getPackageInfo(application.packageName, PackageManager.GET_PERMISSIONS)
        assertTrue(Manifest.permission.WRITE_EXTERNAL_STORAGE in packageInfo.requestedPermissions!!)
        // Earlier started activities are cleared, so the next one taken is the one that
        // getLocation starts.
        shadowOf(application).clearNextStartedActivities()
        bridge.getLocation()
        val dexter = shadowOf(application).nextStartedActivity
        assertEquals(DexterActivity::class.java.name, dexter.component?.className)
        // A non-null resolution proves DexterActivity is declared in the app's manifest.
        assertNotNull(application.packageManager.resolveActivity(dexter, 0))
        // Dexter holds the request, for every later one in this process, until its activity ends it.
        shadowOf(application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        // Started only after both location permissions are granted, so Dexter's activity can end
        // the request and finish.
        val request = app.start(DexterActivity::class.java, dexter)
        app.waitUntil("the location request to end") { request.isFinishing }
        GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(application)
    }
}
