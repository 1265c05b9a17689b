// Stand-in for Play services' SupportMapFragment (play-services-maps, not served here): an androidx Fragment
// with a plain View. getMapAsync hands its GoogleMap to the callback on the main looper once the fragment's
// view exists.
package com.google.android.gms.maps

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment

class SupportMapFragment : Fragment() {
    private val map = GoogleMap()
    private val pendingCallbacks = ArrayList<OnMapReadyCallback>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // A blank View: this stub draws no map, unlike Play services' MapView.
        return View(inflater.context)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        deliverMap()
    }

    fun getMapAsync(callback: OnMapReadyCallback) {
        pendingCallbacks.add(callback)
        if (view != null) {
            deliverMap()
        }
    }

    private fun deliverMap() {
        val callbacks = ArrayList(pendingCallbacks)
        pendingCallbacks.clear()
        Handler(Looper.getMainLooper()).post {
            for (callback in callbacks) {
                callback.onMapReady(map)
            }
        }
    }
}
