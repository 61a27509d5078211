/*
 * Supports the app's web screens. It checks that a system WebView exists and is enabled, tags a
 * WebView with the hosts to log, builds short JavaScript snippets that pass a location and
 * localStorage values into the page, and writes base64 content to a file.
 */
package com.fendavel

import android.content.Context
import android.content.pm.PackageManager
import android.util.Base64
import android.util.Log
import android.webkit.WebView
import com.google.gson.Gson
import java.io.File

object WebViewChecker {
    /** Whether a system WebView is installed. */
    fun hasWebViewFeature(): Boolean = WebView.getCurrentWebViewPackage() != null

    /** Whether the installed WebView's package is enabled. */
    fun hasChromeEnabled(context: Context?): Boolean {
        val packageName = WebView.getCurrentWebViewPackage()?.packageName ?: return false
        return try {
            // A null context and a package that can't be found both give false, so the caller sees
            // an unusable WebView either way.
            context?.packageManager?.getApplicationInfo(packageName, 0)?.enabled == true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }
}

object WebViewMonitor {
    /** Logs the pages that [webView] loads from [hosts]. */
    fun enable(webView: WebView, hosts: List<String>) {
        // The host list is only stored as a view tag and logged here.
        webView.setTag(R.id.web_view_monitored_hosts, hosts)
        Log.d("WebViewMonitor", "monitoring $hosts")
    }
}

/**
 * The && guard makes the script do nothing on pages that don't define setLocationCoordinate. For
 * example, (1.5, 2.0) gives window.setLocationCoordinate(1.5, 2.0).
 */
object LocationJsBuilder {
    /** The script that hands the page its location. */
    fun setLocationCoordinate(latitude: Double, longitude: Double): String =
        "window.setLocationCoordinate && window.setLocationCoordinate($latitude, $longitude);"
}

/**
 * Values are turned into strings first, and both key and value pass through Gson.toJson, so they
 * become quoted, escaped JavaScript string literals. For example, key a with value 1 gives
 * localStorage.setItem("a", "1");.
 */
object LocalStorageJsBuilder {
    private val gson = Gson()

    /** The script that puts each entry in the page's localStorage. */
    fun injectLocalStorage(values: Map<String, Any>): String = values.entries.joinToString("") { (key, value) ->
        "localStorage.setItem(${gson.toJson(key)}, ${gson.toJson(value.toString())});"
    }
}

/** The device's signed timestamp, as the web pages receive it. */
data class ShieldModel(val timestamp: Long? = null, val isNTP: Boolean? = null, val signature: String? = null)

/** Writes the file that this base64 text (or data URL) holds. */
fun String.base64toFile(file: File) {
    /**
     * substringAfter returns the whole string when the prefix is missing, so both a bare base64
     * string and a data URL decode. Invalid base64 throws IllegalArgumentException.
     */
    file.writeBytes(Base64.decode(substringAfter("base64,"), Base64.DEFAULT))
}
