// Stand-in for Play services' maps Marker (play-services-maps, not served here): a marker the stand-in
// GoogleMap keeps in its list; tag is the caller's object.
package com.google.android.gms.maps.model

class Marker internal constructor(private val id: String, val position: LatLng, val icon: BitmapDescriptor?) {
    var tag: Any? = null

    fun getId(): String {
        return id
    }
}
