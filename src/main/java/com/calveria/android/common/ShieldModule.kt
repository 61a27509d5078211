/*
 * Collects device locations into an in-memory list. register passes this module to the activity
 * lifecycle callbacks it installs, so those callbacks can reach startTracking. startTracking marks
 * the process as tracking, makes this module the helper's callback and only then starts the
 * request. Every non-null location delivered to getLocation is appended in arrival order.
 */
package com.calveria.android.common

import android.app.Application
import android.location.Location
import com.calveria.android.locationanalysis.data.TrackingState
import com.calveria.android.locationanalysis.helpers.LocationRequestHelperCallback
import com.calveria.android.locationanalysis.helpers.locationRequestHelper
import com.calveria.android.locationanalysis.utils.LocationLifecycleCallbacks
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The location-collection module: once registered, the first activity resumed with location on
 * and permitted starts tracking, and the locations delivered are kept.
 */
class ShieldModule(private val application: Application) : LocationRequestHelperCallback {
    /**
     * CopyOnWriteArrayList lets the location callback append while a reader iterates locations,
     * and each iteration sees a snapshot taken when it began.
     */
    private val collected = CopyOnWriteArrayList<Location>()

    /** The locations collected so far, oldest first. */
    val locations: List<Location> get() = collected

    fun register() {
        application.registerActivityLifecycleCallbacks(LocationLifecycleCallbacks(application, this))
    }

    fun startTracking(application: Application) {
        TrackingState.setState(TrackingState.State.STARTED)
        val helper = locationRequestHelper(application)
        helper.setCallBack(this)
        helper.startLocationRequest()
    }

    override fun getLocation(location: Location?) {
        location?.let { collected.add(it) }
    }
}
