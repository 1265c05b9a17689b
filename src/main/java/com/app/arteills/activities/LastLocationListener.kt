/*
 * Stores a last-known location on MapActivity, passes its coordinates and a dialog from
 * Utils.fcreateDialog to getUserListAPI after a short delay, and zooms the map camera to it at
 * level 13.
 */
package com.app.arteills.activities

import android.location.Location
import android.os.Handler
import com.app.mia.utils.Utils
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.tasks.OnSuccessListener

internal class LastLocationListener(private val activity: MapActivity) :
    OnSuccessListener<Location> {
    override fun onSuccess(location: Location?) {
        if (null != location) {
            activity.latitude = location.latitude
            activity.longitude = location.longitude
        }

        val dialog = Utils.fcreateDialog(activity)

        // After 100 ms the fetch is skipped if the activity is finishing; a null location only
        // dismisses the dialog.
        Handler().postDelayed({
            if (!activity.isFinishing) {

                if (location != null) {
                    activity.getUserListAPI(location.latitude, location.longitude, dialog)
                } else {
                    dialog.dismiss()
                }
            }
        }, 100)
        // A null location or map makes the !! throw here, so the exception is printed and the
        // camera stays unmoved.
        try {
            activity.mMap!!.animateCamera(
                CameraUpdateFactory.newLatLngZoom(
                    LatLng(
                        location!!.latitude,
                        location.longitude
                    ), 13f
                )
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
