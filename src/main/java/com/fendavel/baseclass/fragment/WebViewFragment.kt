/*
 * Base screen that hosts a web view. It first checks that a system web view is usable; if not, it
 * shows a bottom sheet whose callback leaves the screen. It then sets up the view, the JavaScript
 * bridge and the subclass content, in that order. Subclasses implement initView and call setUrl to
 * load a page. Downloads ask for confirmation, and below Q for storage permission, before going to
 * the system download manager. Photos from the bridge's camera launcher are processed off the main
 * thread.
 */
package com.fendavel.baseclass.fragment

import android.Manifest
import android.app.AlertDialog
import android.app.DownloadManager
import android.content.Context
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.URLUtil
import android.webkit.WebSettings
import android.webkit.WebStorage

import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.navigation.findNavController
import androidx.navigation.fragment.findNavController

import com.fendavel.Action
import com.fendavel.AppPreference
import com.fendavel.ToastHelper
import com.fendavel.ImagePicker
import com.fendavel.LaunchType
import com.fendavel.LocationJsBuilder
import com.fendavel.ShieldModel
import com.fendavel.UserSession
import com.fendavel.WebViewChecker
import com.fendavel.WebViewMonitor
import com.fendavel.baseclass.R
import com.fendavel.baseclass.bottomsheet.WebViewNotFoundBottomSheet
import com.fendavel.baseclass.databinding.FragmentWebViewBinding
import com.fendavel.baseclass.jsinterface.JsInterface
import com.fendavel.baseclass.jsinterface.JsInterfaceCallback
import com.fendavel.ktutil.exception.NonFatalException
import com.fendavel.registerImagePicker
import com.fendavel.viewBindingFragment
import com.google.gson.Gson
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timber.log.Timber

@AndroidEntryPoint
abstract class WebViewFragment : Hilt_WebViewFragment() {

    private companion object {
        /**
         * Name under which the bridge object is visible to page JavaScript.
         */
        private const val ANDROID_JS_INTERFACE = "android"
    }

    /**
     * Every use is null-safe, since onCreateView may return the base view instead of this layout.
     */
    internal val binding: FragmentWebViewBinding? by viewBindingFragment<FragmentWebViewBinding>()

    @Inject
    lateinit var appPreference: AppPreference

    @Inject
    lateinit var userSession: UserSession

    /**
     * Set only by setUrl with a non-empty value and read by executeData.
     */
    private var url = ""

    /**
     * Kept so onDestroyView can stop the location updates the bridge may have started.
     */
    private var jsInterface: JsInterface? = null

    /** The download that waits for the storage permission. */
    private var pendingDownload: (() -> Unit)? = null

    /**
     * Registered as a field, because activity-result launchers must be registered before the
     * fragment is created. The pending download runs only when permission is granted and is
     * cleared either way, so a refusal drops it.
     */
    private val storagePermission = registerForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        if (granted) pendingDownload?.invoke()
        pendingDownload = null
    }

    /**
     * Camera results are processed on the IO dispatcher. Any exception there is shown as a toast
     * on the main thread and logged as non-fatal.
     */
    private val cameraLauncher: ImagePicker = registerImagePicker(
        LaunchType(Action.CAMERA),
        { results ->
            CoroutineScope(Dispatchers.IO).launch {
                try {
                    processCameraResults(results, requireActivity())
                } catch (e: Exception) {
                    withContext(Dispatchers.Main) { ToastHelper.showErrorToast(binding?.root, e) }
                    Timber.e(NonFatalException("WebViewFragment cameraLauncher $e"))
                }
            }
        },
        { e: Exception ->
            ToastHelper.showErrorToast(binding?.root, e)
            Timber.e(NonFatalException("WebViewFragment cameraLauncher onFail $e"))
        })

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        // Without the web view feature, the sheet is shown with type 2. On O with the Chrome check
        // failing, it is shown with type 1. In both cases the base view is returned instead of the
        // web view layout.
        val hasWebViewFeature = WebViewChecker.hasWebViewFeature()
        val hasChromeEnabled = WebViewChecker.hasChromeEnabled(context)
        // for checking if system webview feature is enabled or not
        return if (hasWebViewFeature) {
            // for processing chrome webview still set to disabled
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O && !hasChromeEnabled) {
                showWebViewNotFoundBottomSheet(1)
                super.onCreateView(inflater, container, savedInstanceState)
            } else {
                inflater.inflate(R.layout.fragment_web_view, container, false)
            }
        } else {
            showWebViewNotFoundBottomSheet(2)
            super.onCreateView(inflater, container, savedInstanceState)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The clients and settings are in place before the bridge is added and before initView,
        // which is where subclasses load the page.
        setToolbar()
        setUpWebView()
        initJsInterfaces()
        initView()
    }

    /**
     * The toolbar's back action pops the navigation back stack; the title defaults to blank.
     */
    fun setToolbar(title: String = "") {
        binding?.webViewToolBar?.let {
            it.setToolbarWebView(title) {
                it.findNavController().popBackStack()
            }
        }
    }

    /**
     * An empty address is ignored and leaves any earlier one in place.
     */
    fun setUrl(url: String) {
        if (url.isNotEmpty()) {
            this.url = url
            executeData()
        }
    }

    private fun initJsInterfaces() {
        // The stored shield model JSON is parsed on each call and passed to the bridge.
        val shieldModel = Gson().fromJson(appPreference.shieldModel, ShieldModel::class.java)
        binding?.wvContent?.addJavascriptInterface(
            JsInterface(requireContext(),
                object : JsInterfaceCallback {
                    override fun onLocationFound(latitude: Double, longitude: Double) {
                        // Coordinates that arrive after the fragment is detached are dropped;
                        // otherwise they are pushed into the page as JavaScript.
                        if (!isDetached) {
                            binding?.wvContent?.evaluateJavascript(
                                LocationJsBuilder.setLocationCoordinate(latitude, longitude),
                                null
                            )
                        }
                    }
                },
                cameraLauncher,
                shieldModel).also { jsInterface = it },
            ANDROID_JS_INTERFACE)
    }

    /** The page's location request ends with the screen. */
    override fun onDestroyView() {
        // Runs before the view is released, while the bridge reference is still held.
        jsInterface?.stopLocationUpdates()
        super.onDestroyView()
    }

    private fun setUpWebView() {
        binding?.wvContent?.apply {
            // Passing this client's isPageOrigin to the chrome client makes permission grants and
            // navigation use the same recorded origin.
            val pageLoadClient = PageLoadWebViewClient(this, this@WebViewFragment)
            webChromeClient = ConsoleAndPermissionChromeClient(pageLoadClient::isPageOrigin)
            webViewClient = pageLoadClient

            // The storage permission is asked only below Q: from Q on the download manager writes to
            // Downloads without it, and the permission can no longer be granted.
            setDownloadListener { url, userAgent, contentDisposition, mimetype, _ ->
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && ContextCompat.checkSelfPermission(
                        requireContext(),
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                    ) !=
                    PackageManager.PERMISSION_GRANTED
                ) {
                    // The download waits as a closure and is run from the permission callback once
                    // permission is granted.
                    pendingDownload = { downloadDialog(url, userAgent, contentDisposition, mimetype) }
                    storagePermission.launch(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                } else {
                    downloadDialog(url, userAgent, contentDisposition, mimetype)
                }
            }

            WebViewMonitor.enable(this, listOf("shop.example"))
        }
        // Clears all web storage of the app's web views before any page loads, so local storage
        // starts empty each time the screen is set up.
        WebStorage.getInstance().deleteAllData()

        val settings: WebSettings? = binding?.wvContent?.settings
        // JavaScript and DOM storage carry the bridge and the local-storage values the page client
        // writes; media may play without a tap.
        settings?.apply {
            pluginState = WebSettings.PluginState.ON
            mediaPlaybackRequiresUserGesture = false
            javaScriptEnabled = true
            domStorageEnabled = true
            allowFileAccess = true
            databaseEnabled = true
        }
    }

    private fun downloadDialog(
        url: String,
        userAgent: String,
        contentDisposition: String,
        mimeType: String,
    ) {
        //for getting the filename from url
        val filename = URLUtil.guessFileName(url, contentDisposition, mimeType)

        //alertDialog
        val builder = AlertDialog.Builder(requireContext())
        builder.setTitle("Download")
        builder.setMessage("Do you want to save $filename")
        builder.setPositiveButton("Yes") { _, _ ->
            //DownloadManager.Request created with url
            val request = DownloadManager.Request(Uri.parse(url))
            // The web view's cookies for that address go with the request, so downloads that need
            // the page session also work through the download manager.
            val cookie = CookieManager.getInstance().getCookie(url)
            //cookie+userAgent to Request we created
            request.addRequestHeader("Cookie", cookie)
            request.addRequestHeader("User-Agent", userAgent)
            request.allowScanningByMediaScanner()
            //Notify client once download is completed!
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
            val downloadManager =
                requireActivity().getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager?
            //using the filename
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, filename)
            //request made
            downloadManager?.enqueue(request)
        }
        builder.setNegativeButton("Cancel") { dialog, _ -> dialog.cancel() }
        val dialog = builder.create()
        dialog.show()
    }

    /**
     * Loads only a non-empty address; the web view may be absent when the fallback view was
     * returned.
     */
    private fun executeData() {
        if (url.isNotEmpty()) {
            binding?.wvContent?.loadUrl(url)
        }
    }

    private fun showWebViewNotFoundBottomSheet(webviewErrorType: Int) {
        // The sheet's callback pops the back stack, so the screen is left.
        WebViewNotFoundBottomSheet.newInstance(webviewErrorType) {
            findNavController().popBackStack()
        }.show(childFragmentManager, "WebViewNotFoundBottomSheet")
    }

    /**
     * Called last in onViewCreated, once the web view and bridge are ready; implementations set
     * the title and call setUrl.
     */
    abstract fun initView()
}
