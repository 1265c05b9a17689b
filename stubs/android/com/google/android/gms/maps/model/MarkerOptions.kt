// Stand-in for Play services' maps MarkerOptions (play-services-maps, not served here): position and icon of a
// marker to add to a GoogleMap.
package com.google.android.gms.maps.model

class MarkerOptions {
    internal var markerPosition: LatLng? = null
    internal var markerIcon: BitmapDescriptor? = null

    fun position(latLng: LatLng): MarkerOptions {
        markerPosition = latLng
        return this
    }

    fun icon(icon: BitmapDescriptor): MarkerOptions {
        markerIcon = icon
        return this
    }
}
