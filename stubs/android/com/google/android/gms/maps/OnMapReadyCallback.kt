// Stand-in for Play services' maps OnMapReadyCallback (play-services-maps, not served here).
package com.google.android.gms.maps

interface OnMapReadyCallback {
    fun onMapReady(googleMap: GoogleMap)
}
