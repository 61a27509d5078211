/*
 * Exposes methods that a web page's JavaScript can call to save a base64 file into the public
 * Downloads folder, open the camera through the image picker, read the shield model and ask for
 * one location fix. Each action that needs a runtime permission goes through runWithPermission,
 * which runs it only when every requested permission is granted and otherwise shows a toast. A
 * download is decoded on the IO dispatcher and then announced by a notification that opens the
 * file through FileProvider. Location updates flow into a shared lazy callback that ignores weak
 * fixes, stops the updates at the first fix it keeps and passes the coordinates to
 * JsInterfaceCallback.
 */
package com.fendavel.baseclass.jsinterface

import android.Manifest
import android.annotation.SuppressLint
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Environment
import android.webkit.JavascriptInterface
import android.webkit.MimeTypeMap
import android.widget.Toast
import androidx.core.app.NotificationCompat
import androidx.core.content.FileProvider
import com.fendavel.ImagePicker
import com.fendavel.R
import com.fendavel.ShieldModel
import timber.log.Timber
import com.fendavel.base64toFile
import com.fendavel.ktutil.exception.NonFatalException
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.Priority
import com.karumi.dexter.Dexter
import com.karumi.dexter.MultiplePermissionsReport
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.multi.MultiplePermissionsListener
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File
import java.util.concurrent.TimeUnit

class JsInterface(
    internal val context: Context,
    internal val callback: JsInterfaceCallback,
    private val imagePicker: ImagePicker? = null,
    private val shieldModel: ShieldModel? = null,
) {

    companion object {
        private const val DOWNLOAD_CHANNEL = "download"
        /**
         * Largest accuracy radius, in meters, that a fix may report and still be kept.
         */
        private const val MAX_ACCURACY = 50
    }

    /**
     * Created on first use, so the Play services client is only built once a location feature is
     * used.
     */
    internal val fusedLocationClient by lazy { LocationServices.getFusedLocationProviderClient(context) }
    private val locationCallback by lazy {
        object : LocationCallback() {
            override fun onLocationResult(locationResult: LocationResult) {
                // Skip empty or imprecise fixes and keep listening
                val location = locationResult.lastLocation ?: return
                // A fix at exactly 0,0 counts as no fix.
                if (location.latitude == 0.0 && location.longitude == 0.0) return
                if (!location.hasAccuracy()) return
                // A fix reporting an 80 m radius is dropped, while one reporting 30 m passes.
                if (location.accuracy > MAX_ACCURACY) return
                // Updates are removed before the result is passed on, so only the first kept fix
                // reaches the callback.
                fusedLocationClient.removeLocationUpdates(this)
                callback.onLocationFound(location.latitude, location.longitude)
            }
        }
    }

    /**
     * Each call starts its own coroutine in a new scope on the main thread, and only the file
     * write moves to IO.
     */
    private fun encodeAndDownload(name: String, base64: String) = CoroutineScope(Dispatchers.Main).launch {
        try {
            val downloadPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
            val file = File("$downloadPath/$name")
            // A name that resolves outside Downloads, such as "../x", fails this check and ends in
            // the failure toast.
            if (!file.canonicalPath.startsWith(downloadPath.canonicalPath + File.separator)) {
                throw IllegalArgumentException("Invalid file name: $name")
            }
            withContext(Dispatchers.IO) { base64.base64toFile(file) }

            // The extension gives the MIME type: "report.pdf" yields "application/pdf" and
            // "photo.jpg" "image/jpeg". An unknown extension opens as plain bytes.
            val type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substringAfterLast('.').lowercase())
                ?: "application/octet-stream"
            // The content URI authority is the application package name followed by ".provider".
            val uri = FileProvider.getUriForFile(context, "${context.applicationContext.packageName}.provider", file)
            // From S on, the pending intent is immutable; before S, it can be sent only once.
            val pendingIntentFlag = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                PendingIntent.FLAG_IMMUTABLE
            } else {
                PendingIntent.FLAG_ONE_SHOT
            }
            val openFileIntent = Intent().apply {
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                action = Intent.ACTION_VIEW
                setDataAndType(uri, type)
            }
            // Tapping the notification opens the file in a viewer, with read access granted
            // through the intent flag.
            val pendingIntent = PendingIntent.getActivity(context, 0, openFileIntent, pendingIntentFlag)
            val notification = NotificationCompat.Builder(context, DOWNLOAD_CHANNEL)
                .setContentTitle(context.getString(R.string.message_download_complete))
                .setSmallIcon(R.drawable.ic_download)
                .setAutoCancel(true)
                .setContentText(file.absolutePath)
                .setContentIntent(pendingIntent)
                .build()

            val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager
            // From O on, notifications need a channel; creating a channel that already exists
            // leaves it unchanged.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val channel = NotificationChannel(DOWNLOAD_CHANNEL, "Download", NotificationManager.IMPORTANCE_DEFAULT)
                manager?.createNotificationChannel(channel)
            }
            // Every download uses id 0, so a new notification replaces the previous one.
            manager?.notify(0, notification)
            showToastMessage(context.getString(R.string.message_download_complete))
        } catch (ex: Exception) {
            ex.printStackTrace()
            showToastMessage(context.getString(R.string.message_download_failed))
        }

    }

    @SuppressLint("MissingPermission")
    private fun getCurrentLocation() {
        // The interval of 0 passed to the builder is replaced by the 2-second interval below.
        val locationRequest = LocationRequest.Builder(0).apply {
            setPriority(Priority.PRIORITY_HIGH_ACCURACY)
            setIntervalMillis(TimeUnit.SECONDS.toMillis(2))
            setMinUpdateIntervalMillis(TimeUnit.SECONDS.toMillis(5))
            setMaxUpdateDelayMillis(TimeUnit.SECONDS.toMillis(10))
            setMinUpdateDistanceMeters(5F)
        }.build()
        // Updates keep arriving until a fix passes the filter or stopLocationUpdates is called.
        fusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, null)
    }

    private fun runWithPermission(permission: Array<String>, onGranted: () -> Unit) {
        Dexter.withContext(context).withPermissions(*permission).withListener(object : MultiplePermissionsListener {
            override fun onPermissionRationaleShouldBeShown(permissions: MutableList<PermissionRequest>?,
                                                            permissionToken: PermissionToken?) {
                // The request goes on without showing any rationale.
                permissionToken?.continuePermissionRequest()
            }

            override fun onPermissionsChecked(report: MultiplePermissionsReport?) {
                // A null report counts as a denial.
                if (report?.areAllPermissionsGranted() == true) {
                    onGranted()
                } else {
                    showToastMessage(context.getString(R.string.message_permission_denied))
                }
            }
        }).check()
    }

    /** Ends the location request that [getLocation] made, when no fix came. */
    fun stopLocationUpdates() {
        fusedLocationClient.removeLocationUpdates(locationCallback)
    }

    internal fun showToastMessage(message: String) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
    }

    /**
     * Below Q write permission is asked first; the file is only written once it is granted. From Q
     * on the permission can no longer be granted, and the file is written without it.
     */
    @JavascriptInterface
    fun encodeAndDownloadBase64(fileName: String, base64: String) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            encodeAndDownload(fileName, base64)
            return
        }
        runWithPermission(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            encodeAndDownload(fileName, base64)
        }
    }

    /**
     * Returns null when no shield model was passed in.
     */
    @JavascriptInterface
    fun getShield() = shieldModel

    @JavascriptInterface
    fun openCamera() = runWithPermission(arrayOf(Manifest.permission.CAMERA)) {
        try {
            // Without an image picker, nothing happens once permission is granted.
            imagePicker?.launch(context)
        } catch (ex: Exception) {
            // An exception without a message gives an empty toast.
            showToastMessage(ex.message.orEmpty())
            Timber.e(NonFatalException("WebViewFragment JsInterface $ex"))
        }
    }

    @JavascriptInterface
    fun getLocation() =
        runWithPermission(arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)) {
            getCurrentLocation()
        }

}
