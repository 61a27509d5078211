/*
 * Groups the permission, location-setting and Play services checks with error logging. canTrack
 * combines the tracking state with isLocationEnabled and hasPermission. The handler sends
 * coroutine failures to log at SEVERE level, so they reach Log.e. The checks that call the
 * platform catch exceptions and return false instead of throwing.
 */
package com.calveria.android.locationanalysis.utils

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.LocationManager
import android.util.Log
import androidx.core.content.ContextCompat
import androidx.core.location.LocationManagerCompat
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.calveria.android.locationanalysis.data.TrackingState
import kotlinx.coroutines.CoroutineExceptionHandler
import java.util.logging.Level

object Utils {
    @Suppress("UNCHECKED_CAST")
    @JvmStatic
    fun <T> getSystemService(context: Context, serviceConstant: String): T {
        // The cast to T is unchecked, so a wrong type parameter fails only where the caller uses
        // the result.
        return context.getSystemService(serviceConstant) as T
    }

    @JvmStatic
    fun hasPermission(context: Context, permission: String): Boolean {
        // This also passes when the process making an incoming IPC call holds the permission,
        // unlike hasSelfPermission.
        return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED

    }

    @JvmStatic
    fun hasSelfPermission(context: Context, permission: String): Boolean {
        return ContextCompat.checkSelfPermission(
            context,
            permission
        ) == PackageManager.PERMISSION_GRANTED
    }

    @JvmStatic
    fun isLocationEnabled(context: Context): Boolean {
        // Stays false if the service lookup or the cast throws.
        var isEnabled = false
        try {
            val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
            isEnabled = LocationManagerCompat.isLocationEnabled(locationManager)
        } catch (e: Exception) {
        }


        return isEnabled
    }

    fun canTrack(context: Context): Boolean {
        // Either location permission is enough. The state check runs first, so once tracking has
        // left NOT_STARTED the other checks are skipped.
        return TrackingState.getState() == TrackingState.State.NOT_STARTED &&
                isLocationEnabled(context) &&
                (hasPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)
                || hasPermission(context, Manifest.permission.ACCESS_FINE_LOCATION))
    }

    fun isGoogleLocationServiceExists(context: Context): Boolean {
        var isExist = false
        try {
            isExist = GoogleApiAvailability.getInstance()
                .isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS
        } catch (ignored: Exception) {

        }
        return isExist
    }

    fun log(level: Level, tag: String?, message: String) {
        // Only SEVERE is written, through Log.e. FINE, CONFIG and any other level produce no
        // output.
        when (level) {
            Level.FINE -> {
            }
            Level.CONFIG -> {
            }
            Level.SEVERE -> Log.e(tag, message)
        }
    }

    val handler = CoroutineExceptionHandler { _, throwable ->
        log(Level.SEVERE, "CoroutineException", "Error: $throwable")
    }
}
