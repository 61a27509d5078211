/*
 * Records the origin of the first page the web view starts and holds every later navigation to it.
 * Addresses of other origins go to an outside app. Pages of that origin get the session token and
 * app details written into local storage as they start. The chrome client gets the same check
 * through isPageOrigin. Load failures are logged as non-fatal, and failed main-frame connections
 * show an error toast.
 */
package com.fendavel.baseclass.fragment

import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient

import com.fendavel.ToastHelper
import com.fendavel.LocalStorageJsBuilder
import com.fendavel.baseclass.R
import com.fendavel.ktutil.exception.NonFatalException
import com.fendavel.network.exception.MessageErrorException
import timber.log.Timber

class PageLoadWebViewClient(
    private val webView: WebView,
    private val fragment: WebViewFragment
) : WebViewClient() {

    /**
     * Holds scheme, host and port. It is null until a page with a host starts, and after that it
     * is never changed.
     */
    private var pageOrigin: String? = null

    /**
     * A page of another origin than the first one opens outside the app, so that only the first
     * page's origin reaches the JavaScript bridge.
     */
    override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
        // Before an origin is recorded, every load stays in the web view; afterwards only
        // same-origin addresses do. Returning true cancels the load here.
        if (pageOrigin == null || isPageOrigin(url)) return false
        // If no app can open the address, the failure is swallowed and the load is still
        // cancelled.
        runCatching { view.context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url))) }
        return true
    }

    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        super.onPageStarted(view, url, favicon)

        val origin = originOf(url)
        // A first page without a host leaves this null, so a later page can still set it.
        if (pageOrigin == null) {
            pageOrigin = origin
        }
        // Pages of other origins, or pages without a host, get no injected data.
        if (origin == null || origin != pageOrigin) {
            return
        }

        val versionName = webView.context
            ?.packageManager
            ?.getPackageInfo(
                webView.context?.packageName ?: "", 0
            )
            ?.versionName
            ?: ""

        // For example, the token "Bearer abc" is stored as "abc", and versionName 1.2 gives
        // "android-1.2". A missing version gives "android-".
        val localStorageData = mapOf(
            "token" to fragment.userSession.token.removePrefix("Bearer "),
            "is-webview" to 1,
            "x-app-version" to "android-$versionName",
            "x-device" to "android"
        )
        view?.evaluateJavascript(LocalStorageJsBuilder.injectLocalStorage(localStorageData), null)
    }

    /** Whether [url] is of the first page's origin, the one that the session and the bridge are for. */
    fun isPageOrigin(url: String?): Boolean = pageOrigin != null && originOf(url) == pageOrigin

    private fun originOf(url: String?): String? {
        val uri = Uri.parse(url ?: return null)
        val host = uri.host ?: return null
        return "${uri.scheme?.lowercase()}://${host.lowercase()}:${uri.port}"
    }

    override fun onReceivedError(
        view: WebView?,
        request: WebResourceRequest?,
        error: WebResourceError?,
    ) {
        // From M on, every error is logged, and the toast appears only when a main-frame load
        // fails with one of the listed connection codes, so failed subresources stay silent. Below
        // M, every error shows the toast.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Timber.e(NonFatalException("${request?.url} | ${error?.errorCode} | ${error?.description}"))
            // A missing error counts as 0, which matches none of the listed codes.
            val errorCode = error?.errorCode ?: 0
            if (request?.isForMainFrame == true && errorCode in arrayOf(
                    ERROR_UNKNOWN,
                    ERROR_HOST_LOOKUP,
                    ERROR_CONNECT,
                    ERROR_TIMEOUT,
                    ERROR_FAILED_SSL_HANDSHAKE
                )
            ) {
                ToastHelper.showErrorToast(
                    view = fragment.view,
                    error = MessageErrorException(fragment.getString(R.string.error_webview_error))
                )
            }
        } else {
            ToastHelper.showErrorToast(
                view = fragment.view,
                error = MessageErrorException(fragment.getString(R.string.error_webview_error))
            )
        }

        super.onReceivedError(view, request, error)
    }

    override fun onReceivedHttpError(
        view: WebView?,
        request: WebResourceRequest?,
        errorResponse: WebResourceResponse?,
    ) {
        // HTTP error statuses are only logged and never shown to the user.
        Timber.e(NonFatalException("${request?.url} | ${errorResponse?.statusCode}"))
        super.onReceivedHttpError(view, request, errorResponse)
    }
}
