/*
 * Receives the coordinates of the first location fix that is kept.
 */
package com.fendavel.baseclass.jsinterface

interface JsInterfaceCallback {
    fun onLocationFound(latitude: Double, longitude: Double)
}
