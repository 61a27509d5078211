/*
 * Provides the helpers behind the staff-availability work. They read the run interval from remote
 * config, find the freshest last-known location and collect device attributes. They send
 * availability and position to the backend, and also compute times, great-circle distances and the
 * notification service. Most are stateless. StaffStatusUseCase is the exception: it writes the
 * accepted status into the user session once the backend call returns.
 */
package com.fendavel

import android.Manifest
import android.annotation.SuppressLint
import android.app.NotificationManager
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.os.Build
import androidx.core.content.ContextCompat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import kotlin.math.asin
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sqrt
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

/**
 * Callers may pass other dispatchers; otherwise Main and IO are used.
 */
class CoroutineDispatchers(
    val main: CoroutineDispatcher = Dispatchers.Main,
    val io: CoroutineDispatcher = Dispatchers.IO,
)

/**
 * A null interval means no positive interval is configured.
 */
data class AutoAssignConfig(val interval: Int?)

/** How often, in seconds, the availability work runs: remote config's auto-assign interval. */
class RemoteConfigAutoAssignUseCase {
    operator fun invoke(): AutoAssignConfig {
        val interval = FirebaseRemoteConfig.getInstance().getLong("auto_assign_interval_seconds")
        // Remote config gives 0 for a missing key. Both 0 and negative values become null, while
        // 30 stays 30.
        return AutoAssignConfig(if (interval > 0) interval.toInt() else null)
    }
}

/** The device's freshest last known location. */
class LocationUseCase(private val context: Context) {
    @SuppressLint("MissingPermission")
    suspend operator fun invoke(): Result<Location> {
        // Only fine location permission is checked. Without it the result is a failure rather than
        // a thrown exception.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) !=
            PackageManager.PERMISSION_GRANTED
        ) {
            return Result.failure(SecurityException("Location permission is not granted"))
        }
        val manager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // Only enabled providers are asked, and no new fix is requested. A network fix from one
        // minute ago beats a GPS fix from ten minutes ago. With no cached fix the result is a
        // failure.
        val location = manager.getProviders(true).mapNotNull { manager.getLastKnownLocation(it) }.maxByOrNull { it.time }
        return location?.let { Result.success(it) } ?: Result.failure(IllegalStateException("No location yet"))
    }
}

/**
 * The defaults count the member as inside coverage with no message.
 */
data class LocationCoverage(val isLocationCoverage: Boolean = true, val message: String = "")

data class StaffStatusResponse(val location: LocationCoverage = LocationCoverage())

/** Tells the backend whether the member is available, and where they are; the session keeps the status it accepted. */
class StaffStatusUseCase(private val crewApi: CrewApi, private val userSession: UserSession) {
    suspend operator fun invoke(
        isAvailable: Boolean,
        isOnDelivery: Boolean,
        latitude: Double,
        longitude: Double,
        attributes: Map<String, String>,
    ): StaffStatusResponse = crewApi.updateStaffStatus(isAvailable, isOnDelivery, latitude, longitude, attributes).also {
        // The session changes only after the call returns. If the call throws, the exception
        // propagates and the status stays as it was. A null staff model stays null.
        userSession.staffModel = userSession.staffModel?.copy(staffStatus = if (isAvailable) "available" else "not available")
    }
}

/** What the backend's fraud checks learn of this device with each status update. */
class FraudAnalyticsAttributesUseCase {
    /**
     * Always the same three keys, read from Build.
     */
    operator fun invoke(): Map<String, String> = mapOf(
        "device_model" to Build.MODEL,
        "device_manufacturer" to Build.MANUFACTURER,
        "os_version" to Build.VERSION.SDK_INT.toString(),
    )
}

class CalendarDateProvider {
    /** Seconds until [endMillis]; negative once it has passed. */
    fun getRemainingTimeInSecond(endMillis: Long): Long = (endMillis - System.currentTimeMillis()) / 1000

    /** Today's date in [pattern], in the device's language. */
    fun getTodaysLocalDate(pattern: String): String = SimpleDateFormat(pattern, Locale.getDefault()).format(Date())
}

object GeoUtils {
    private const val EARTH_RADIUS_KM = 6371.0

    /** Great-circle distance in kilometres. */
    fun distanceCalculation(fromLatitude: Double, fromLongitude: Double, toLatitude: Double, toLongitude: Double): Double {
        // Haversine formula: one degree of latitude along a meridian gives about 111.2 km.
        val dLat = Math.toRadians(toLatitude - fromLatitude)
        val dLon = Math.toRadians(toLongitude - fromLongitude)
        val a = sin(dLat / 2).pow(2) +
            cos(Math.toRadians(fromLatitude)) * cos(Math.toRadians(toLatitude)) * sin(dLon / 2).pow(2)
        return 2 * EARTH_RADIUS_KM * asin(sqrt(a))
    }

    /**
     * The boundary counts as inside: a distance equal to the radius returns true.
     */
    fun isInRadius(distanceKilometers: Double, radiusKilometers: Double): Boolean = distanceKilometers <= radiusKilometers
}

/**
 * getSystemService can return null, so callers must handle a missing manager.
 */
fun Context.notificationManager(): NotificationManager? = getSystemService(NotificationManager::class.java)
