package com.calveria.android.locationanalysis.helpers

/**
 * setCallBack is expected before startLocationRequest so results have a receiver.
 */
interface LocationRequestHelper {
    fun setCallBack(callback: LocationRequestHelperCallback?)
    fun startLocationRequest()
    fun stopLocationRequest()

}
