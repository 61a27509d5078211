/*
 * Shows a camera capture screen in Compose and turns the first capture event it reports into this
 * activity's result, then closes. A success returns the image URI in the result Intent as both an
 * extra and the data with a JPEG type. A failure returns the throwable as an extra, and a cancel
 * returns only a result code.
 */
package com.fendavel.imagepicker.screen

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.ui.Modifier
import com.fendavel.AstroTheme
import com.fendavel.CameraXCaptureScreen
import com.fendavel.CaptureEvent
import androidx.activity.ComponentActivity
import androidx.compose.material3.Surface
import androidx.activity.enableEdgeToEdge
import androidx.activity.compose.setContent

class CameraXCaptureActivity : ComponentActivity() {

    companion object {
        /**
         * Extra keys the caller reads from the returned Intent. Only one of them is set per
         * result.
         */
        const val RESULT_URI   = "result_uri"
        const val RESULT_ERROR = "result_error"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Content is drawn behind the system bars, so systemBarsPadding on the Surface keeps the
        // camera screen clear of them.
        enableEdgeToEdge()
        setContent {
            AstroTheme {
                Surface(
                    modifier = Modifier
                        .systemBarsPadding()
                ) {
                    CameraXCaptureScreen(
                        onEvent = {
                            when (it) {
                                is CaptureEvent.Success -> {
                                    val result = Intent()
                                    result.putExtra(RESULT_URI, it.uri)
                                    // Setting the URI as the Intent data, together with the
                                    // read-grant flag, gives the caller temporary read access to
                                    // it.
                                    result.setDataAndType(it.uri, "image/jpeg")
                                    result.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                                    setResult(Activity.RESULT_OK, result)
                                    finish()
                                }
                                is CaptureEvent.Failure -> {
                                    val result = Intent()
                                    // Failure also reports RESULT_OK, so only this extra, not the
                                    // result code, tells it apart from success.
                                    result.putExtra(RESULT_ERROR, it.throwable)
                                    setResult(Activity.RESULT_OK, result)
                                    finish()
                                }
                                is CaptureEvent.Cancelled -> {
                                    // No Intent is attached here, so the caller receives no data
                                    // and no extras.
                                    setResult(Activity.RESULT_CANCELED)
                                    finish()
                                }
                            }
                        }
                    )
                }
            }
        }
    }

}
