// Stand-in for Play services' maps CameraUpdate (play-services-maps, not served here): where to move the camera.
package com.google.android.gms.maps

import com.google.android.gms.maps.model.LatLng

class CameraUpdate internal constructor(val target: LatLng, val zoom: Float)
