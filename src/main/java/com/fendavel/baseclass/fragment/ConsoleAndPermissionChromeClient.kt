package com.fendavel.baseclass.fragment

import android.util.Log
import android.webkit.ConsoleMessage
import android.webkit.PermissionRequest
import android.webkit.WebChromeClient

class ConsoleAndPermissionChromeClient : WebChromeClient() {
    /***
     * for print message
     * from console in html web on logcat.
     */
    override fun onConsoleMessage(message: ConsoleMessage?): Boolean {
        Log.d("WebViewFragment", message?.message() + " on line " + message?.lineNumber())
        return super.onConsoleMessage(message)
    }

    override fun onPermissionRequest(request: PermissionRequest?) {
        request?.grant(request.resources)
    }
}
