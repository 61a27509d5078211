/*
 * Collects device-level helpers: the app's version, handheld detection, permission checks,
 * location listening, the ongoing-order notification and the fingerprint SDK. LocationUpdates
 * keeps one listener at a time and publishes the newest fix in lastLocation. It only starts when
 * fine location is granted, and stop removes the listener it registered. DeviceFingerprint is a
 * process-wide singleton: init must run once before get, and any later init calls do nothing.
 */
package com.fendavel

import android.Manifest
import android.annotation.SuppressLint
import android.app.Application
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Build
import android.os.Looper
import android.util.Log
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.calveria.android.common.ShieldModule

object AppInfo {
    fun getAppVersion(context: Context): String? =
        context.packageManager.getPackageInfo(context.packageName, 0).versionName
}

object DeviceUtils {
    /**
     * Entries are lowercase, because isHandheldDevice lowercases the manufacturer before
     * comparing.
     */
    private val HANDHELD_MAKERS = setOf("zebra technologies", "honeywell", "idata", "urovo", "sunmi")

    /** A warehouse scanner rather than a phone. */
    fun isHandheldDevice(): Boolean = Build.MANUFACTURER.lowercase() in HANDHELD_MAKERS
}

class PermissionUtil {
    /**
     * Returns true only if every permission is granted, so an empty array gives true.
     */
    fun hasPermissions(context: Context, permissions: Array<String>): Boolean = permissions.all {
        ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED
    }

    companion object {
        val BACKGROUND_LOCATION_PERMISSIONS = arrayOf(Manifest.permission.ACCESS_BACKGROUND_LOCATION)
        val NOTIFICATION_PERMISSIONS = arrayOf(Manifest.permission.POST_NOTIFICATIONS)
    }
}

/** The crew member's location while the home screen is shown. */
object LocationUpdates {
    /**
     * The minimum time between updates is one minute, and with a minimum distance of 0, any
     * movement qualifies.
     */
    private const val INTERVAL_MS = 60_000L
    private var locationManager: LocationManager? = null
    private var listener: LocationListener? = null

    /**
     * Written from the listener on the main thread, and volatile so that a read on another thread
     * sees the newest fix.
     */
    @Volatile
    var lastLocation: Location? = null
        private set

    @SuppressLint("MissingPermission")
    fun startLocationUpdates(context: Context, onUpdate: () -> Unit) {
        // Without fine location permission, it returns before stop, so any listener already
        // running stays on.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) !=
            PackageManager.PERMISSION_GRANTED
        ) return
        // Removes the previous listener first, so only one listener ever receives updates.
        stop()
        val manager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // Asks for the best provider among those enabled. When none is enabled, it returns after
        // stop, so updates remain off.
        val provider = manager.getBestProvider(android.location.Criteria(), true) ?: return
        val newListener = LocationListener { location ->
            lastLocation = location
            onUpdate()
        }
        // Callbacks run on the main looper, so onUpdate always runs on the main thread.
        manager.requestLocationUpdates(provider, INTERVAL_MS, 0f, newListener, Looper.getMainLooper())
        locationManager = manager
        listener = newListener
    }

    fun stop() {
        // Removes only the listener that was registered. Calling it when nothing is running does
        // nothing.
        listener?.let { locationManager?.removeUpdates(it) }
        listener = null
    }
}

/** Runs [onReady] when the location may be read: the permission is granted. */
fun Context?.startLocationUpdates(onReady: () -> Unit) {
    // It starts nothing itself: it only runs onReady, and when the context is null or the
    // permission is denied, nothing happens and no caller is told.
    if (this != null && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
        onReady()
    }
}

object LocationServiceHelper {
    /** Stops sending the crew member's location. */
    fun stopMqttLocationService(fragment: Fragment) {
        // Ends the updates that LocationUpdates.startLocationUpdates began.
        LocationUpdates.stop()
    }
}

/** The notification of a picker's ongoing order. */
class PickerOngoingOrderServiceManager(private val context: Context) {
    fun stopService() {
        // Removes only a notification posted under this id with no tag; it does not stop any
        // service itself.
        NotificationManagerCompat.from(context).cancel(ONGOING_ORDER_NOTIFICATION_ID)
    }

    companion object {
        const val ONGOING_ORDER_NOTIFICATION_ID = 7
    }
}

object FingerprintConfig {
    /** The signing certificates the fingerprint SDK accepts for this app. */
    val CREW_FINGERPRINT_SHA: Array<String> = emptyArray()
}

/** The device-fingerprint SDK: once started, the location module collects this device's locations. */
class DeviceFingerprint private constructor(
    private val version: String,
    private val shieldModule: ShieldModule,
) {
    /**
     * Only logs the version and the number of locations the module currently holds.
     */
    fun sendDeviceFingerprint() {
        Log.d("DeviceFingerprint", "fingerprint $version: ${shieldModule.locations.size} locations")
    }

    companion object {
        @Volatile
        private var instance: DeviceFingerprint? = null

        fun isInitialized(): Boolean = instance != null

        /**
         * The lock together with the volatile field means concurrent callers create and register
         * only one module. The first call's version is the one that counts.
         */
        @Synchronized
        fun init(
            application: Application,
            isDebug: Boolean,
            version: String,
            certificateSha: List<String>,
            onForceUpdate: () -> Unit,
        ) {
            if (instance != null) return
            val module = ShieldModule(application)
            module.register()
            instance = DeviceFingerprint(version, module)
        }

        /**
         * Throws IllegalStateException before init has run. Callers can check isInitialized first.
         */
        fun get(): DeviceFingerprint = checkNotNull(instance) { "DeviceFingerprint.init was not called" }
    }
}
