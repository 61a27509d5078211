/*
 * Shows a camera form with two buttons: one saves a JPEG named after the current time in
 * milliseconds, such as IMG_1700000000000.jpg, under the cache's camera folder, the other reports
 * Cancelled. The save result reaches onEvent as Success with the image's Uri or Failure with the
 * capture exception. The ImageCapture use case is remembered, so every press uses the same one.
 */
package com.fendavel

import android.net.Uri
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.core.content.ContextCompat
import java.io.File

sealed class CaptureEvent {
    class Success(val uri: Uri) : CaptureEvent()
    class Failure(val throwable: Throwable) : CaptureEvent()
    object Cancelled : CaptureEvent()
}

/** Takes one photo into the app's cache and reports it. */
@Composable
fun CameraXCaptureScreen(onEvent: (CaptureEvent) -> Unit) {
    val context = LocalContext.current
    // Remembered so recomposition does not build a fresh use case between presses.
    val imageCapture = remember { ImageCapture.Builder().build() }
    Column(modifier = Modifier.fillMaxWidth().padding(Spacing.spacingLg)) {
        Text("Kamera", style = MaterialTheme.typography.titleLarge)
        AstroButton(
            onClick = {
                val file = File(File(context.cacheDir, "camera"), "IMG_${System.currentTimeMillis()}.jpg")
                imageCapture.takePicture(
                    ImageCapture.OutputFileOptions.Builder(file).build(),
                    ContextCompat.getMainExecutor(context),
                    object : ImageCapture.OnImageSavedCallback {
                        // Both callbacks run on the main executor given above, so onEvent is
                        // called on the main thread.
                        override fun onImageSaved(outputFileResults: ImageCapture.OutputFileResults) {
                            // savedUri can be null, so the Uri of the target file is reported in
                            // its place.
                            onEvent(CaptureEvent.Success(outputFileResults.savedUri ?: Uri.fromFile(file)))
                        }

                        override fun onError(exception: ImageCaptureException) {
                            onEvent(CaptureEvent.Failure(exception))
                        }
                    },
                )
            },
            text = "Ambil foto",
        )
        AstroButton(onClick = { onEvent(CaptureEvent.Cancelled) }, text = "Batal", style = AstroButtonStyle.Variant.Secondary)
    }
}
