/*
 * Serves as the base for web screens and passes camera results to the page. Each photo file is
 * read and encoded as a data URL, the list is serialized into a script as a JSON array, and the
 * script runs on the first WebView found in the fragment's view.
 */
package com.fendavel.baseclass.fragment

import android.app.Activity
import android.util.Base64
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import com.fendavel.MediaItem
import com.google.gson.Gson
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** The base of the app's web screens. */
open class GeneralFragment : BaseFragment() {
    /** Hands the photos taken for the page to the page, as data URLs. */
    suspend fun processCameraResults(results: List<MediaItem>, activity: Activity) {
        // Reading and encoding run on the caller's dispatcher. For example, an image/jpeg photo
        // becomes data:image/jpeg;base64,… and NO_WRAP keeps the text free of line breaks.
        val images = results.map { "data:${it.mimeType};base64," + Base64.encodeToString(File(it.filePath).readBytes(), Base64.NO_WRAP) }
        val script = "window.setCameraResult && window.setCameraResult(${Gson().toJson(images)});"
        withContext(Dispatchers.Main) {
            // evaluateJavascript has to run on the main thread. With no view or no WebView, the
            // script is dropped.
            view?.let { findWebView(it) }?.evaluateJavascript(script, null)
        }
    }

    /**
     * Searches depth-first and returns the first WebView in child order.
     */
    private fun findWebView(view: View): WebView? = when (view) {
        is WebView -> view
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { findWebView(view.getChildAt(it)) }
        else -> null
    }
}
