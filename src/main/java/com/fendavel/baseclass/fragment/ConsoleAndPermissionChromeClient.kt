package com.fendavel.baseclass.fragment

import android.net.Uri
import android.util.Log
import android.webkit.ConsoleMessage
import android.webkit.PermissionRequest
import android.webkit.WebChromeClient

/** [pageUrl] gives the address that the screen was opened with. */
class ConsoleAndPermissionChromeClient(private val pageUrl: () -> String) : WebChromeClient() {
    /***
     * for print message
     * from console in html web on logcat.
     */
    override fun onConsoleMessage(message: ConsoleMessage?): Boolean {
        Log.d("WebViewFragment", message?.message() + " on line " + message?.lineNumber())
        return super.onConsoleMessage(message)
    }

    /** Only the opened page's own origin gets the camera or microphone; any other page is refused. */
    override fun onPermissionRequest(request: PermissionRequest?) {
        val page = Uri.parse(pageUrl())
        val origin = request?.origin ?: return
        if (origin.scheme == page.scheme && origin.host == page.host && origin.port == page.port) {
            request.grant(request.resources)
        } else {
            request.deny()
        }
    }
}
