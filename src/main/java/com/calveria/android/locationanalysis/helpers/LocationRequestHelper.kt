package com.calveria.android.locationanalysis.helpers

import android.content.Context
import com.calveria.android.locationanalysis.utils.Utils

/**
 * setCallBack is expected before startLocationRequest so results have a receiver.
 */
interface LocationRequestHelper {
    fun setCallBack(callback: LocationRequestHelperCallback?)
    fun startLocationRequest()
    fun stopLocationRequest()

}

/** The fused provider's helper where [preferFused] and Google's location service is there, else the LocationManager's. */
fun locationRequestHelper(context: Context, preferFused: Boolean = true): LocationRequestHelper =
    if (preferFused && Utils.isGoogleLocationServiceExists(context)) {
        FusedLocationRequestHelper(context)
    } else {
        LocationManagerRequestHelper(context)
    }
