/*
 * Robolectric tests for location tracking: parsing of GGA sentences, and how a registered
 * ShieldModule starts tracking when an activity resumes and collects the fixes the location
 * manager delivers. Each test begins with the tracking state reset and with location and GPS
 * enabled on the shadow location manager. Whether tracking starts depends on both a location
 * permission and location being switched on.
 */
package com.calveria.android

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Context
import android.location.Location
import android.location.LocationManager
import com.calveria.android.common.ShieldModule
import com.calveria.android.locationanalysis.data.TrackingState
import com.calveria.android.locationanalysis.utils.GgaParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LocationSdkTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    private val locationManager = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager

    @Before
    fun setUp() {
        // TrackingState is shared across tests, so it goes back to NOT_STARTED before each one.
        TrackingState.setState(TrackingState.State.NOT_STARTED)
        shadowOf(locationManager).setLocationEnabled(true)
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
    }

    @Test
    fun parsesAGgaSentence() {
        // The expected values are degrees plus minutes over 60, rounded to two places: 4807.038
        // gives 48 + 7.038/60 = 48.1173, expected as 48.12, and 01131.000 gives 11.5167, expected
        // as 11.52. Accuracy is expected to equal the 08 field.
        val location = GgaParser("\$GPGGA,123519,4807.038,N,01131.000,E,1,08,0.9,545.4,M,46.9,M,,*47").getLocation()
        assertEquals(48.12, location.latitude, 1e-9)
        assertEquals(11.52, location.longitude, 1e-9)
        assertEquals(8f, location.accuracy)
        assertEquals(545.4, location.altitude, 1e-9)

        // three-digit degrees, degrees under ten, minutes whose last digits matter, and south and west
        val far = GgaParser("\$GPGGA,0,0612.500,S,10649.800,E,1,05,1.0,3.0,M,,,,").getLocation()
        assertEquals(-6.21, far.latitude, 1e-9)
        assertEquals(106.83, far.longitude, 1e-9)
        // W negates the longitude: 77 + 2.5/60 = 77.0417 becomes -77.04.
        assertEquals(-77.04, GgaParser("\$GPGGA,0,3854.000,N,07702.500,W,1,05,1.0,3.0,M,,,,").getLocation().longitude, 1e-9)
        assertEquals(33.81, GgaParser("\$GPGGA,0,3348.620,N,00507.000,E,1,05,1.0,3.0,M,,,,").getLocation().latitude, 1e-9)
        assertEquals(5.12, GgaParser("\$GPGGA,0,3348.620,N,00507.000,E,1,05,1.0,3.0,M,,,,").getLocation().longitude, 1e-9)
    }

    @Test
    fun aResumedActivityStartsTrackingAndLocationsReachTheModule() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val module = ShieldModule(app)
        module.register()

        // setup takes the activity through create, start and resume, after which tracking must be
        // STARTED.
        Robolectric.buildActivity(Activity::class.java).setup()
        assertEquals(TrackingState.State.STARTED, TrackingState.getState())

        val location = Location(LocationManager.GPS_PROVIDER).apply { latitude = -6.2; longitude = 106.8 }
        shadowOf(locationManager).simulateLocation(location)
        // Running the main looper delivers the simulated fix to the module.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertEquals(1, module.locations.size)
        assertEquals(-6.2, module.locations[0].latitude, 1e-9)
    }

    @Test
    fun withoutPermissionOrWithLocationOffNothingStarts() {
        val module = ShieldModule(app)
        module.register()
        Robolectric.buildActivity(Activity::class.java).setup()
        assertEquals(TrackingState.State.NOT_STARTED, TrackingState.getState())

        // Coarse permission alone, with location switched off, still leaves tracking unstarted and
        // no fixes collected.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION)
        shadowOf(locationManager).setLocationEnabled(false)
        Robolectric.buildActivity(Activity::class.java).setup()
        assertEquals(TrackingState.State.NOT_STARTED, TrackingState.getState())
        assertTrue(module.locations.isEmpty())
    }
}
