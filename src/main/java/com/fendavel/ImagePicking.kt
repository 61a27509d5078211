/*
 * Types and helpers for choosing media through the picker screens and for taking photos. A
 * fragment calls registerImagePicker during setup to get an ImagePicker. launch starts the picker
 * activity with a PickerConfig and a fresh camera file name. The returned MediaItem list reaches
 * onResult, or onFail when it is empty. CameraFileContract drives the capture activity and copies
 * the photo into a file the caller supplies.
 */
package com.fendavel

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContract
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.IntentCompat
import androidx.fragment.app.Fragment
import com.fendavel.imagepicker.screen.CameraConfig
import com.fendavel.imagepicker.screen.CameraXCaptureActivity
import com.fendavel.imagepicker.screen.PickerActivity
import java.io.File
import kotlinx.parcelize.Parcelize

enum class ChooserOption { CAMERA, GALLERY, CHOOSER }

enum class PickerMode { SINGLE, MULTIPLE }

enum class MediaContent { IMAGE, VIDEO, IMAGE_AND_VIDEO }

/** What the picker offers: camera, gallery or a choice of both; one item or several; which media. */
@Parcelize
data class PickerConfig(
    val type: ChooserOption = ChooserOption.CHOOSER,
    val mode: PickerMode = PickerMode.SINGLE,
    val content: MediaContent = MediaContent.IMAGE,
    val compressCameraResult: Boolean = true,
) : Parcelable

/** How the watermark text is drawn on a picked image. */
@Parcelize
data class WatermarkOptions(val textSizePx: Float = 32f, val textColor: Int = 0xFFFFFFFF.toInt()) : Parcelable

/** A picked or taken file, ready for upload. */
@Parcelize
data class MediaItem(
    val fileName: String,
    val filePath: String,
    val mimeType: String,
    val contentUri: Uri,
    val pickerType: ChooserOption,
    val fileSize: Long,
) : Parcelable

enum class Action { CAMERA, GALLERY, CHOOSER }

data class LaunchType(val action: Action)

/** Opens the picker; its result reaches the callbacks given to [registerImagePicker]. */
class ImagePicker(private val launchType: LaunchType, private val launcher: ActivityResultLauncher<Intent>) {
    fun launch(context: Context) {
        // The mapping is one to one, so every Action opens the picker in the matching mode. The
        // config keeps its other defaults: a single image, with the camera result compressed.
        val type = when (launchType.action) {
            Action.CAMERA -> ChooserOption.CAMERA
            Action.GALLERY -> ChooserOption.GALLERY
            Action.CHOOSER -> ChooserOption.CHOOSER
        }
        // The camera file name carries the current milliseconds, so each launch names a new file.
        launcher.launch(
            Intent(context, PickerActivity::class.java)
                .putExtra(PickerActivity.CONFIG, PickerConfig(type = type))
                .putExtra(PickerActivity.CAMERA_FILE_NAME, "IMG_${System.currentTimeMillis()}.jpg"),
        )
    }
}

fun Fragment.registerImagePicker(
    launchType: LaunchType,
    onResult: (List<MediaItem>) -> Unit,
    onFail: (Exception) -> Unit,
): ImagePicker {
    // registerForActivityResult must be called before the fragment is started, so this belongs in
    // its creation. A result other than RESULT_OK, such as a cancel, calls neither callback.
    val launcher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        if (result.resultCode != Activity.RESULT_OK) return@registerForActivityResult
        // The list is read under the key "image-picker-result". A missing intent or extra gives
        // null.
        val items = result.data?.let {
            IntentCompat.getParcelableArrayListExtra(it, "image-picker-result", MediaItem::class.java)
        }
        // A null list and an empty list both count as failure and go to onFail as an
        // IllegalStateException.
        if (items.isNullOrEmpty()) onFail(IllegalStateException("Tidak ada gambar")) else onResult(items)
    }
    return ImagePicker(launchType, launcher)
}

/**
 * T is covariant and Error is a DataResult<Nothing>, so one Error value can stand for a failed
 * result of any type.
 */
sealed class DataResult<out T> {
    data class Success<T>(val data: T) : DataResult<T>()
    data class Error(val throwable: Throwable) : DataResult<Nothing>()
}

data class CameraRequest(val deviceManufacturer: String, val deviceModel: String, val cameraConfig: CameraConfig)

/** Takes a photo into the file that [onTempFileNeeded] gives; null when none was taken. */
class CameraFileContract(private val onTempFileNeeded: () -> File) : ActivityResultContract<CameraRequest, File?>() {
    /**
     * createIntent sets this to the application context so parseResult can open the photo later.
     * It therefore has to run on this instance before parseResult does.
     */
    private lateinit var context: Context

    override fun createIntent(context: Context, input: CameraRequest): Intent {
        this.context = context.applicationContext
        return Intent(context, CameraXCaptureActivity::class.java)
    }

    override fun parseResult(resultCode: Int, intent: Intent?): File? {
        // Gives no file when the result is not RESULT_OK or the intent has no data URI. In that
        // case onTempFileNeeded is never called.
        val taken = intent?.data?.takeIf { resultCode == Activity.RESULT_OK } ?: return null
        val file = onTempFileNeeded()
        // Creates any missing parent folders so the output stream can open.
        file.parentFile?.mkdirs()
        // Copies from the returned URI into the supplied file. A stream that can't be opened gives
        // null.
        context.contentResolver.openInputStream(taken)?.use { input -> file.outputStream().use { input.copyTo(it) } }
            ?: return null
        return file
    }
}

object SavedStateReader {
    /**
     * The typed getSerializable exists from API 33. Older versions use the untyped call with a
     * safe cast, so on both paths a missing key or a value of another type gives null.
     */
    fun readSelectedLauncher(bundle: Bundle): ChooserOption? =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            bundle.getSerializable("selectedLauncher", ChooserOption::class.java)
        } else {
            @Suppress("DEPRECATION")
            bundle.getSerializable("selectedLauncher") as? ChooserOption
        }
}
