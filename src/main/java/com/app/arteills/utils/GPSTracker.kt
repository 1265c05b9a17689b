/*
 * Reads a one-time last known position when constructed and exposes it as latitude and longitude.
 * It stays 0.0, 0.0 when no enabled provider has a stored fix.
 */
package com.app.arteills.utils

import android.content.Context
import android.location.LocationManager

class GPSTracker(context: Context) {
    var latitude: Double = 0.0
    var longitude: Double = 0.0

    init {
        val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // getProviders(true) returns only enabled providers. The filter then keeps GPS ahead of
        // network, and firstOrNull takes the first provider that actually has a last known
        // location.
        val providers = locationManager.getProviders(true)
        val location = listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER)
            .filter { providers.contains(it) }
            .mapNotNull { locationManager.getLastKnownLocation(it) }
            .firstOrNull()
        if (location != null) {
            latitude = location.latitude
            longitude = location.longitude
        }
    }
}
