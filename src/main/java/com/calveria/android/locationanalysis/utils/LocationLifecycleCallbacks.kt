/*
 * Starts location tracking when an activity resumes, but only if Utils.canTrack allows it. Every
 * other lifecycle callback does nothing. The instance gets these calls only once it is registered
 * with the Application.
 */
package com.calveria.android.locationanalysis.utils

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import com.calveria.android.common.ShieldModule

class LocationLifecycleCallbacks(
    private val context: Context,
    private val locationCollectionModule: ShieldModule
) : Application.ActivityLifecycleCallbacks {

    override fun onActivityCreated(activity: Activity, bundle: Bundle?) {
    }

    override fun onActivityDestroyed(activity: Activity) {
    }

    override fun onActivityPaused(activity: Activity) {
    }

    override fun onActivityResumed(activity: Activity) {
        // This runs on every resume, so tracking starts only while the tracking state is still
        // NOT_STARTED and location is both enabled and permitted.
        if (Utils.canTrack(context)) {
            locationCollectionModule.startTracking(activity.application)
        }
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
    }

    override fun onActivityStarted(activity: Activity) {
    }

    override fun onActivityStopped(activity: Activity) {
    }
}
