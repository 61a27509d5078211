/*
 * Streams locations from the best enabled platform provider to a registered callback.
 * startLocationRequest registers locationListener on the main looper. It does so only when fine or
 * coarse location permission is held and some provider is enabled; otherwise it returns silently.
 * stopLocationRequest removes the listener and clears the callback.
 */
package com.calveria.android.locationanalysis.helpers

import android.Manifest
import android.content.Context
import android.location.Criteria
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import android.os.Looper
import com.calveria.android.locationanalysis.data.LocationCollectionInterval
import com.calveria.android.locationanalysis.utils.Utils
import java.util.logging.Level

class LocationManagerRequestHelper(private val context: Context) : LocationRequestHelper {
    private val TAG = "LocationManagerRequestHelper"
    private val locationManager = Utils.getSystemService(context, Context.LOCATION_SERVICE) as LocationManager
    /**
     * Zero metres, so updates are limited only by time.
     */
    private var distanceInterval = 0

    private val locationListener : LocationListener = object : LocationListener {
        override fun onLocationChanged(location: Location) {
            if (helperCallback != null) {
                helperCallback?.getLocation(location)
            } else {
                // With no callback set, the location is dropped and the same request is issued
                // again with the same listener.
                startLocationRequest()
            }
        }

        override fun onStatusChanged(provider: String, status: Int, extras: Bundle) {}

        override fun onProviderEnabled(provider: String) {
            Utils.log(Level.FINE,TAG, "Request updates from $provider provider enabled")
        }

        override fun onProviderDisabled(provider: String) {
        Utils.log(Level.FINE,TAG, "Request updates from $provider provider disabled")
        }

    }


    private var helperCallback: LocationRequestHelperCallback? = null

    override fun setCallBack(callback: LocationRequestHelperCallback?) {
        helperCallback = callback
    }

    override fun startLocationRequest() {
        if (Utils.hasSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) || Utils.hasSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)) {
            val criteria = Criteria()
            // An empty Criteria sets no requirements; with enabledOnly true, a null result means
            // no provider is enabled, and then nothing is registered.
            val bestProvider = locationManager.getBestProvider(criteria, true)
            if(bestProvider != null) {
                locationManager.requestLocationUpdates(bestProvider,
                    LocationCollectionInterval.interval,
                    distanceInterval.toFloat(),
                    locationListener, Looper.getMainLooper())
            }
        }
    }

    override fun stopLocationRequest() {
        locationManager.removeUpdates(locationListener)
        // Without a callback, a later location triggers the restart branch in onLocationChanged
        // instead of being delivered, so setCallBack must come again before reuse.
        helperCallback = null
    }

}
