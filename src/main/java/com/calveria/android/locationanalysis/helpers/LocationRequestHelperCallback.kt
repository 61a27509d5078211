/*
 * Receives locations from a helper; the fused helper sends null after a failed result.
 */
package com.calveria.android.locationanalysis.helpers

import android.location.Location

interface LocationRequestHelperCallback {
    fun getLocation(location: Location?)
}
