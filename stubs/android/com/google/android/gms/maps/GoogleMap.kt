// Stand-in for Play services' GoogleMap (play-services-maps, not served here). No tiles are drawn: the map keeps
// its markers in `markers` and the last camera move in `camera`. clickMarker(marker) is the stand-in's
// "user taps a marker": it calls the registered OnMarkerClickListener.
package com.google.android.gms.maps

import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions

class GoogleMap internal constructor() {
    private val markerList = ArrayList<Marker>()
    private var markerCount = 0
    private var onMarkerClickListener: OnMarkerClickListener? = null
    private var onInfoWindowClickListener: OnInfoWindowClickListener? = null

    val markers: List<Marker>
        get() = markerList

    var camera: CameraUpdate? = null
        private set

    interface OnMarkerClickListener {
        fun onMarkerClick(marker: Marker): Boolean
    }

    fun interface OnInfoWindowClickListener {
        fun onInfoWindowClick(marker: Marker)
    }

    fun addMarker(options: MarkerOptions): Marker {
        val marker = Marker("m" + markerCount++, options.markerPosition!!, options.markerIcon)
        markerList.add(marker)
        return marker
    }

    fun clear() {
        markerList.clear()
    }

    fun setOnMarkerClickListener(listener: OnMarkerClickListener?) {
        onMarkerClickListener = listener
    }

    fun setOnInfoWindowClickListener(listener: OnInfoWindowClickListener?) {
        onInfoWindowClickListener = listener
    }

    fun animateCamera(update: CameraUpdate) {
        camera = update
    }

    fun clickMarker(marker: Marker): Boolean {
        return onMarkerClickListener?.onMarkerClick(marker) ?: false
    }
}
