package com.calveria.android.locationanalysis.utils

import android.location.Location
import java.util.Locale

/**
 * Parses one GGA sentence. If a field is missing or fails to parse, that field and all later ones
 * keep their defaults.
 */
class GgaParser(nmea: String) {
    private lateinit var latitude: String
    private lateinit var longitude: String
    private var numberOfSatellitesInUse: Float = 0F
    private var altitude: Double = 0.0

    init {
        try {
            // Trailing empty fields are dropped, so indexing a field beyond them throws and stops
            // parsing.
            val dataGGA = nmea.split(",".toRegex())
                .dropLastWhile { it.isEmpty() }.toTypedArray()

            // GGA fields: 2 latitude and 3 its N or S, 4 longitude and 5 its E or W, 7 satellites
            // in use, 9 altitude. South and west are negative.
            latitude = if (dataGGA[3] == "S") "-${dataGGA[2]}" else dataGGA[2]
            longitude = if (dataGGA[5] == "W") "-${dataGGA[4]}" else dataGGA[4]
            numberOfSatellitesInUse = dataGGA[7].toFloat()
            altitude = dataGGA[9].toDouble()
        } catch (e: Exception) {
        }
    }

    private fun getLatitude(): Double {
        var decimalLatitude = 0.0
        try {
            // Example: "4807.038" (ddmm.mmm) gives degrees 48 and minutes 07.038, so 48 +
            // 7.038/60 = 48.1173, rounded to 48.12. Returns 0.0 if latitude was never set.
            val latDegrees = (latitude.toDouble() / 100).toInt().toString()
            val latMinutes = (latitude.toDouble() % 100).toString()
            decimalLatitude =
                ("%.2f".format(Locale.ENGLISH,latDegrees.toDouble() + latMinutes.toDouble() / MINUTES_PER_DEGREE)).toDouble()
        } catch (e: Exception) {
        }

        return decimalLatitude
    }

    private fun getLongitude(): Double {
        var decimalLongitude = 0.0
        try {
            // dddmm.mmm: the degrees are all the digits before the two of the minutes.
            val longDegrees = (longitude.toDouble() / 100).toInt().toString()
            val longMinutes = (longitude.toDouble() % 100).toString()
            decimalLongitude =
                ("%.2f".format(Locale.ENGLISH,longDegrees.toDouble() + longMinutes.toDouble() / MINUTES_PER_DEGREE)).toDouble()
        } catch (e: Exception) {
        }
        return decimalLongitude
    }

    fun getLocation(): Location {
        val location = Location("nmea")
        // accuracy holds the satellite count from field 7, not a distance.
        location.accuracy = numberOfSatellitesInUse
        location.altitude = altitude
        location.latitude = getLatitude()
        location.longitude = getLongitude()
        return location
    }

    companion object {
        private const val MINUTES_PER_DEGREE = 60
    }
}
