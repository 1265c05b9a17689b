// Stand-in for Play services' location LocationListener (play-services-location, not served here).
package com.google.android.gms.location

import android.location.Location

interface LocationListener {
    fun onLocationChanged(location: Location?)
}
