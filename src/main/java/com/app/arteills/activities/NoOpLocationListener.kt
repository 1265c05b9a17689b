/*
 * Implements every LocationListener callback with an empty body, so location updates and provider
 * changes passed to it are ignored.
 */
package com.app.arteills.activities

import android.location.Location
import android.location.LocationListener
import android.os.Bundle

class NoOpLocationListener internal constructor() : LocationListener {
    override fun onLocationChanged(location: Location) {
    }

    override fun onStatusChanged(provider: String, status: Int, extras: Bundle) {}


    override fun onProviderEnabled(provider: String) {}


    override fun onProviderDisabled(provider: String) {}

}
