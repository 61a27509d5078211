/*
 * Runs one image or video pick for a caller and returns the outcome through setResult. The config
 * extra decides whether the user first chooses between camera and gallery, which permissions are
 * requested, and which system picker or camera contract is launched. When permissions are refused,
 * the activity either asks for them again or sends the user to app settings. Each picked or
 * captured URI is resolved to a file, compressed and watermarked in place on the IO dispatcher,
 * then wrapped as a MediaItem. An empty pick, any error or a cancel ends the activity with
 * RESULT_CANCELED, and the chosen option is saved across recreation.
 */
package com.fendavel.imagepicker.screen

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.Settings
import android.util.Log
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.lifecycleScope
import androidx.appcompat.app.AppCompatActivity
import com.fendavel.CameraFileContract
import com.fendavel.CameraRequest
import com.fendavel.ChooserOption
import com.fendavel.DataResult
import com.fendavel.FileUtils
import com.fendavel.ImageUtils
import com.fendavel.MediaContent
import com.fendavel.MediaItem
import com.fendavel.PickerConfig
import com.fendavel.PickerMode
import com.fendavel.R
import com.fendavel.SavedStateReader
import com.fendavel.WatermarkOptions
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File

class PickerActivity : AppCompatActivity() {

    /**
     * Read lazily on first use, so the intent is already set. If the extra is missing the value is
     * null: the content falls back to image and video, the mode to multiple, the type to gallery
     * and compression to off.
     */
    private val config by lazy { intent.getParcelableExtra<PickerConfig>(CONFIG) }
    /**
     * Set by the chooser sheet, by config.type or by restored state. It decides the permission set
     * and which launcher runs, and it ends up as MediaItem.pickerType.
     */
    private var selectedImagePickerType = ChooserOption.GALLERY

    private val pickerViewModel: PickerViewModel by viewModels()

    /**
     * Denied permissions are split by shouldShowRequestPermissionRationale. True means asking
     * again is still useful, so the key is DENIED. False is treated as permanent refusal and shows
     * the settings dialog instead. If both groups are present, both branches run.
     */
    private val requestPermissionLauncher =
        registerForActivityResult(
            ActivityResultContracts.RequestMultiplePermissions(),
        ) { grantResults ->

            val deniedPermissions = ArrayList(grantResults.filterValues { !it }.keys)
            if (deniedPermissions.isNotEmpty()) {
                val permissionAction =
                    deniedPermissions.groupBy { key ->
                        if (shouldShowRequestPermissionRationale(key)) {
                            DENIED
                        } else {
                            EXPLAINED
                        }
                    }

                permissionAction[DENIED]?.run {
                    // Asks again for every denied permission, not only the DENIED group.
                    requestPermission(ArrayList(deniedPermissions))
                }

                permissionAction[EXPLAINED]?.run {
                    showSystemSettingDialog()
                }
            } else {
                // Gallery picks request an empty array, so nothing can be denied and the flow
                // comes straight here.
                launchImagePicker()
            }
        }

    private val pickMedia = registerForActivityResult(ActivityResultContracts.PickVisualMedia()) { uri ->
        onMediaPicked(listOf(uri))
    }

    private val pickMultipleMedia =
        registerForActivityResult(ActivityResultContracts.PickMultipleVisualMedia()) { uris ->
            onMediaPicked(uris)
        }

    /**
     * The target file is named from the CAMERA_FILE_NAME extra, or else IMG_<millis>.jpg. It is
     * placed in the app's external Pictures directory, or in cacheDir when that directory is
     * unavailable (null). A null file from the contract cancels the whole pick.
     */
    val cameraLauncher =
        registerForActivityResult(
            CameraFileContract(
                onTempFileNeeded = {
                    val fileName = intent?.getStringExtra(CAMERA_FILE_NAME) ?: "IMG_${System.currentTimeMillis()}.jpg"
                    File(
                        getExternalFilesDir(Environment.DIRECTORY_PICTURES) ?: cacheDir,
                        fileName,
                    )
                },
            ),
        ) { file ->
            if (file != null) {
                onMediaPicked(listOf(Uri.fromFile(file)))
            } else {
                Log.e(TAG, "File path null")
                cancelResult()
            }
        }

    private fun cancelResult() {
        setResult(RESULT_CANCELED)
        finish()
    }

    /**
     * Only the camera needs a runtime permission here. Any other option yields an empty list.
     */
    private fun getRequestedPermission(): ArrayList<String> {
        val permission = ArrayList<String>()
        if (selectedImagePickerType == ChooserOption.CAMERA) {
            permission.add(Manifest.permission.CAMERA)
        }
        return permission
    }

    private fun launchCameraIntent() {
        // Does not open the camera directly. The camera is launched by the state observer in
        // onCreate once the view model reports the camera config.
        pickerViewModel.getCameraConfig()
    }

    private fun launchImagePicker() {
        if (selectedImagePickerType == ChooserOption.CAMERA) {
            launchCameraIntent()
        } else {
            launchVisualPickerIntent()
        }
    }

    private fun launchVisualPickerIntent() {
        val visualRequest =
            when (config?.content) {
                MediaContent.IMAGE -> {
                    PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly)
                }
                MediaContent.VIDEO -> {
                    PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.VideoOnly)
                }
                else -> {
                    PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageAndVideo)
                }
            }

        // Any mode other than SINGLE, including a null config, uses the multiple-item picker.
        if (config?.mode == PickerMode.SINGLE) {
            pickMedia.launch(visualRequest)
        } else {
            pickMultipleMedia.launch(visualRequest)
        }
    }

    private fun onMediaPicked(uris: List<Uri?>) {
        try {
            // The single picker delivers null when the user backs out. That becomes an empty list
            // here and cancels the result.
            val notNullUris = uris.filterNotNull()
            if (notNullUris.isEmpty()) {
                Log.e(TAG, "notNullUris is empty")
                cancelResult()
                return
            }

            // File resolution and compression run off the main thread. Because each URI is mapped
            // inside one try, a failure on any URI cancels the whole batch and returns no partial
            // list.
            lifecycleScope.launch(Dispatchers.IO) {
                try {
                    val result =
                        notNullUris.map { uri ->
                            grantUriPermission(
                                packageName,
                                uri,
                                Intent.FLAG_GRANT_READ_URI_PERMISSION,
                            )
                            // The content URI is turned into a file path, and compression and
                            // watermarking then rewrite this file in place.
                            val file = File(FileUtils.getPath(this@PickerActivity, uri))
                            
                            // The flag is checked for every URI, whether it came from the gallery
                            // or the camera. It only selects between the two ImageUtils routines.
                            // Both receive the same watermark text (empty when the extra is
                            // absent) and default WatermarkOptions when none were passed.
                            val useOptimized = config?.compressCameraResult ?: false
                            if (useOptimized) {
                                Log.d(TAG, "compressCameraResult=true → reduceFileSize (optimized)")
                            } else {
                                Log.d(TAG, "compressCameraResult=false → reduceFileSize (legacy v1.0.2)")
                            }
                            
                            // Size limits keep their default values
                            if (useOptimized) {
                                ImageUtils.reduceFileSize(
                                    file,
                                    watermark = intent?.getStringExtra(WATERMARK).orEmpty(),
                                    watermarkOptions = intent?.getParcelableExtra(WATERMARK_OPTIONS) ?: WatermarkOptions()
                                )
                            } else {
                                ImageUtils.reduceFileSizeCompat(
                                    file,
                                    watermark = intent?.getStringExtra(WATERMARK).orEmpty(),
                                    watermarkOptions = intent?.getParcelableExtra(WATERMARK_OPTIONS) ?: WatermarkOptions()
                                )
                            }

                            // Called after compression, so the URI, MIME type and size reported to
                            // the caller describe the rewritten file.
                            val compressedImage = ImageUtils.getUriForFile(file, this@PickerActivity)
                            MediaItem(
                                fileName = file.name,
                                filePath = file.path,
                                mimeType = ImageUtils.getMediaType(compressedImage, this@PickerActivity),
                                contentUri = compressedImage,
                                pickerType = selectedImagePickerType,
                                fileSize = FileUtils.getFileSize(compressedImage, this@PickerActivity),
                            )
                        }
                    // setResult and finish must run on the main thread, so both the success and
                    // failure paths switch back to it.
                    withContext(Dispatchers.Main) { successResult(result) }
                } catch (e: Exception) {
                    Log.e(TAG, "Failed onMediaPicked ${e.message}")
                    withContext(Dispatchers.Main) { cancelResult() }
                } catch (e: OutOfMemoryError) {
                    Log.e(TAG, "Failed onMediaPicked oom ${e.message}")
                    withContext(Dispatchers.Main) { cancelResult() }
                }
            }
        } catch (e: Exception) {
            // Catches errors raised on the main thread before the coroutine starts, such as the
            // empty-list check path or a failure while launching.
            Log.e(TAG, "Failed media picker ${e.message}")
            e.printStackTrace()
            cancelResult()
        } catch (e: OutOfMemoryError) {
            Log.e(TAG, "Failed media picker oom ${e.message}")
            cancelResult()
        }
    }

    /**
     * With no argument, the permission set is built from the current selectedImagePickerType, so
     * it must be set before this call.
     */
    private fun requestPermission(permission: ArrayList<String> = getRequestedPermission()) {
        requestPermissionLauncher.launch(permission.toTypedArray())
    }

    private fun showSystemSettingDialog() {
        AlertDialog.Builder(this)
            .setMessage(R.string.message_media_permission)
            .setPositiveButton(R.string.action_open_setting) { _, _ ->
                val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                // The "package" scheme URI points the settings screen at this app's own details
                // page.
                val uri = Uri.fromParts("package", packageName, null)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                intent.data = uri
                startActivity(intent)
                // The caller gets no image this time; it can ask again once the permission is given.
                cancelResult()
            }
            .setNegativeButton(R.string.action_cancel) { _, _ ->
                cancelResult()
            }
            .show()
    }

    private fun successResult(result: List<MediaItem>) {
        val intent =
            Intent().apply {
                // Callers read the list under this key. It is copied into an ArrayList because the
                // extra API needs that type.
                putParcelableArrayListExtra("image-picker-result", ArrayList(result))
            }
        setResult(RESULT_OK, intent)
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The chooser sheet or permission request starts only on first creation. After recreation,
        // the chosen option comes back through onRestoreInstanceState instead.
        if (savedInstanceState == null) {
            if (config?.type == ChooserOption.CHOOSER) {
                val dialog =
                    PickerChooserBottomSheetDialog.newInstance(
                        onCancel = {
                            cancelResult()
                        },
                        onSelected = {
                            selectedImagePickerType = it
                            requestPermission()
                        },
                    )

                dialog.show(supportFragmentManager, "PickerChooserBottomSheetDialog")
            } else {
                // A non-chooser config goes straight to permissions with its own type. A missing
                // config means gallery.
                selectedImagePickerType = config?.type ?: ChooserOption.GALLERY
                requestPermission()
            }
        }

        // Registered on every creation, outside the saved-state check, so a camera config that
        // arrives after recreation is still handled.
        pickerViewModel.state.observe(this) { state ->
            if (state.cameraConfig is DataResult.Success) {
                // The config is cleared before launching, so this Success state is not handled a
                // second time on a later emission.
                pickerViewModel.resetCameraConfig()
                cameraLauncher.launch(
                    CameraRequest(
                        deviceManufacturer = state.deviceManufacturer,
                        deviceModel = state.deviceModel,
                        cameraConfig = state.cameraConfig.data,
                    ),
                )
            } else if (state.cameraConfig is DataResult.Error) {
                // An Error from the view model ends the pick, just as a failed capture does.
                Log.e(TAG, "Failed to get camera config ${state.cameraConfig.throwable}")
                cancelResult()
            }
        }
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        selectedImagePickerType =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // On API 33 and up the value is read through SavedStateReader. Older versions use
                // the plain getSerializable call, and a missing or mistyped value falls back to
                // GALLERY.
                SavedStateReader.readSelectedLauncher(savedInstanceState) ?: ChooserOption.GALLERY
            } else {
                savedInstanceState.getSerializable(SELECTED_LAUNCHER) as? ChooserOption ?: ChooserOption.GALLERY
            }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Stored as a Serializable under SELECTED_LAUNCHER, which is the key the restore path
        // reads.
        outState.putSerializable(SELECTED_LAUNCHER, selectedImagePickerType)
    }

    companion object {
        /**
         * Group keys used only when splitting denied permissions. The public constants below are
         * the intent extra keys that callers set.
         */
        private const val DENIED = 1
        private const val EXPLAINED = 2
        private const val SELECTED_LAUNCHER = "selectedLauncher"
        const val CONFIG = "config"
        const val CAMERA_FILE_NAME = "fileName"
        const val WATERMARK = "watermark"
        const val WATERMARK_OPTIONS = "watermarkOptions"
        private const val TAG = "tag-picker-activity"
    }
}
