// Stand-in for Play services' maps CameraUpdateFactory (play-services-maps, not served here).
package com.google.android.gms.maps

import com.google.android.gms.maps.model.LatLng

class CameraUpdateFactory {

    companion object {
        @JvmStatic
        fun newLatLngZoom(latLng: LatLng, zoom: Float): CameraUpdate {
            return CameraUpdate(latLng, zoom)
        }
    }
}
