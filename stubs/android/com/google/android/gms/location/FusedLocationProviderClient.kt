// Stand-in for Play services' FusedLocationProviderClient (play-services-location, not served here):
// lastLocation is a Task with the device's last known fix from Android's LocationManager, GPS first, then the
// network provider; its result is null when neither has one, and the Task fails when Android refuses
// (e.g. SecurityException without the location permission).
package com.google.android.gms.location

import android.content.Context
import android.location.Location
import android.location.LocationManager
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class FusedLocationProviderClient internal constructor(private val context: Context) {

    val lastLocation: Task<Location>
        get() = Tasks.call {
            val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
            locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER)
                ?: locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER)
        }
}
