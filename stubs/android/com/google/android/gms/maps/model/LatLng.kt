// Stand-in for Play services' maps LatLng (play-services-maps, not served here).
package com.google.android.gms.maps.model

/**
 * No range handling here; Play services clamps latitude to ±90 and wraps longitude.
 */
data class LatLng(val latitude: Double, val longitude: Double)
