/*
 * Streams high-accuracy device locations from the fused provider to one registered callback.
 * Construction builds the request, the result callback and a settings request once.
 * startLocationRequest sets the requesting flag and then checks location settings. Only a
 * successful check registers for updates, on a background coroutine, and results arrive on the
 * main looper. Locations reach helperCallback only while it is set, so setCallBack should come
 * before start. stopLocationRequest unregisters and drops the callback, while the flag clears only
 * once removal completes.
 */
package com.calveria.android.locationanalysis.helpers

import android.content.Context
import android.os.Looper
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.LocationSettingsResponse
import com.google.android.gms.location.SettingsClient
import com.google.android.gms.tasks.Task
import com.calveria.android.locationanalysis.data.LocationCollectionInterval
import com.calveria.android.locationanalysis.utils.Utils
import java.util.logging.Level
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class FusedLocationRequestHelper(private val context: Context) : LocationRequestHelper {
    private val TAG = "FusedLocationRequestHelper"
    private lateinit var locationProviderClient : FusedLocationProviderClient
    private lateinit var locationRequest : LocationRequest
    private lateinit var locationCallback : LocationCallback
    private lateinit var settingsClient : SettingsClient
    private lateinit var locationSettingsRequest: LocationSettingsRequest
    /**
     * True from startLocationRequest until the removal task completes; stopLocationUpdates does
     * nothing while it is false.
     */
    private var mRequestingLocationUpdates = false
    private var helperCallback : LocationRequestHelperCallback? = null


    /**
     * Failures are swallowed, so the lateinit fields may stay unset; startLocationUpdates then
     * ends through its catch-all.
     */
    init {
        try {
            init()
        }catch(e:Exception){}
    }

    private fun init() {
        locationProviderClient = LocationServices.getFusedLocationProviderClient(context)
        settingsClient = LocationServices.getSettingsClient(context)
        locationRequest = LocationRequest.create()
        locationRequest.priority = LocationRequest.PRIORITY_HIGH_ACCURACY
        // Fastest and normal intervals are equal, so updates are not delivered more often than
        // LocationCollectionInterval.interval.
        locationRequest.fastestInterval = LocationCollectionInterval.interval
        locationRequest.interval = LocationCollectionInterval.interval
        locationCallback = object : LocationCallback() {
            override fun onLocationResult(locationResult: LocationResult) {
                super.onLocationResult(locationResult)

                try {
                    // lastLocation can be null; a null location is not forwarded, and nothing is
                    // sent while no callback is set.
                    val location = locationResult.lastLocation
                    if (location != null && helperCallback != null) {
                        helperCallback?.getLocation(location)
                    }
                } catch (e: Exception) {
                    // Only an exception while reading the result sends null to the callback.
                    helperCallback?.getLocation(null)
                }
            }

        }
        // Wraps the same request, so the settings check tests what this request needs.
        val builder: LocationSettingsRequest.Builder = LocationSettingsRequest.Builder()
        builder.addLocationRequest(locationRequest)
        locationSettingsRequest = builder.build()
    }

    private fun startLocationUpdates() {
        // Guards against calls before startLocationRequest has set the flag.
        if (!mRequestingLocationUpdates) return
        // Any error other than a binary mismatch ends the call, so no updates are requested.
        val task = try {
            settingsClient.checkLocationSettings(locationSettingsRequest)
        }catch (e: IncompatibleClassChangeError) {
            // Play Services binary mismatch: call the same method through reflection
            try {
                val m = settingsClient.javaClass.getMethod("checkLocationSettings", LocationSettingsRequest::class.java)
                val o = m.invoke(settingsClient,locationSettingsRequest)
                // A result that is not a Task becomes null, which leaves nothing to listen on
                // below.
                if (o is Task<*>) o as Task<LocationSettingsResponse> else null
            } catch (e : Exception){
                null
            }
        }catch (e: Exception){return}

        try {
            // Updates are requested only after the settings check succeeds; a failed check leaves
            // the helper silent, with no call to the callback.
            task?.addOnSuccessListener {
                // The request runs on the IO dispatcher with Utils.handler in the context, while
                // the main looper passed below is where results are delivered.
                CoroutineScope(Dispatchers.IO + Utils.handler).launch {
                    try {
                        try {
                            locationProviderClient.requestLocationUpdates(
                                locationRequest,
                                locationCallback, Looper.getMainLooper()
                            )
                        }catch (e: IncompatibleClassChangeError) {
                            // Same reflective fallback as the settings check, matched on the same
                            // three parameter types.
                            val method = locationProviderClient.javaClass.getMethod("requestLocationUpdates",LocationRequest::class.java,LocationCallback::class.java,Looper::class.java)
                            method.invoke(locationProviderClient,locationRequest,locationCallback,Looper.getMainLooper())
                        }catch (e: Exception){
                            Utils.log(Level.SEVERE,TAG,"Error = $e")
                        }
                    }catch (e:Throwable){
                        // Errors thrown by the reflective fallback land here and are logged rather
                        // than escaping the coroutine.
                        Utils.log(Level.SEVERE,TAG,"Error = $e")
                    }
                }
            }
        } catch (e: Exception) {}
    }

    private fun stopLocationUpdates() {
        if (!mRequestingLocationUpdates) return
        val task = try {
            locationProviderClient.removeLocationUpdates(locationCallback)
        }catch (e: IncompatibleClassChangeError) {
            try {
                val m = locationProviderClient.javaClass.getMethod("removeLocationUpdates",LocationCallback::class.java)
                val o = m.invoke(locationProviderClient,locationCallback)
                if (o is Task<*>) o as Task<Void?> else null
            }catch (e: Exception){
                null
            }
        }
        // Without a removal task, the flag and callback are left as they are.
        if (task == null) return
        try {
            // The flag clears only when removal finishes, even if a start has set it again in the
            // meantime.
            task.addOnCompleteListener { mRequestingLocationUpdates = false }
        }catch (e: Exception){
            Utils.log(Level.SEVERE,TAG,"Error = $e")
        }
        // Cleared at once, so results arriving before removal completes are dropped by the null
        // check in onLocationResult.
        helperCallback = null
    }
    override fun setCallBack(callback: LocationRequestHelperCallback?) {
        helperCallback = callback
    }

    override fun startLocationRequest() {
        // Must be set before startLocationUpdates, which returns while it is false.
        mRequestingLocationUpdates = true
        startLocationUpdates()
    }

    override fun stopLocationRequest() {
        stopLocationUpdates()
    }

}
