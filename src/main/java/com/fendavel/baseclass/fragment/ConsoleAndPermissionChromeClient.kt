/*
 * Sends the page's console output to logcat under the tag WebViewFragment and decides the page's
 * requests for camera or microphone access by origin. The origin check comes in as a function, so
 * the decision follows the origin that the owning screen's page client recorded.
 */
package com.fendavel.baseclass.fragment

import android.util.Log
import android.webkit.ConsoleMessage
import android.webkit.PermissionRequest
import android.webkit.WebChromeClient

/** [isPageOrigin] tells whether an address is of the origin of the page that the screen opened. */
class ConsoleAndPermissionChromeClient(private val isPageOrigin: (String?) -> Boolean) : WebChromeClient() {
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
        // A request without an origin is returned from here without being granted or denied.
        val origin = request?.origin ?: return
        if (isPageOrigin(origin.toString())) {
            request.grant(request.resources)
        } else {
            request.deny()
        }
    }
}
