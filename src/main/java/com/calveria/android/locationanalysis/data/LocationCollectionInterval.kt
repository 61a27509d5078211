/*
 * A process-wide, mutable setting read as milliseconds, so the default is 30 seconds.
 */
package com.calveria.android.locationanalysis.data

/**
 * How often locations are requested, in milliseconds.
 */
object LocationCollectionInterval {
    var interval: Long = 30_000L
}
