/*
 * Stand-in for CameraX (androidx.camera), which the registry does not serve and which needs a
 * camera: "taking a picture" writes a plain image, the size of a small photo, to the file asked
 * for, so that the project's capture screen can run.
 */
package androidx.camera.core

import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import java.io.File
import java.util.concurrent.Executor

class ImageCaptureException(message: String, cause: Throwable?) : Exception(message, cause)

class ImageCapture private constructor() {
    class Builder {
        fun build(): ImageCapture = ImageCapture()
    }

    class OutputFileOptions private constructor(val file: File) {
        class Builder(private val file: File) {
            fun build(): OutputFileOptions = OutputFileOptions(file)
        }
    }

    class OutputFileResults(val savedUri: Uri?)

    interface OnImageSavedCallback {
        fun onImageSaved(outputFileResults: OutputFileResults)
        fun onError(exception: ImageCaptureException)
    }

    /**
     * Runs without any binding, unlike CameraX, which reports an error through onError when the
     * use case is not bound to a camera.
     */
    fun takePicture(options: OutputFileOptions, executor: Executor, callback: OnImageSavedCallback) {
        val result = runCatching {
            options.file.parentFile?.mkdirs()
            val picture = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.DKGRAY) }
            options.file.outputStream().use { picture.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        }
        executor.execute {
            result.fold(
                onSuccess = { callback.onImageSaved(OutputFileResults(Uri.fromFile(options.file))) },
                onFailure = { callback.onError(ImageCaptureException("Capture failed", it)) },
            )
        }
    }
}
