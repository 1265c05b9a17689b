// Stand-in for Play services' maps BitmapDescriptorFactory (play-services-maps, not served here).
package com.google.android.gms.maps.model

import android.graphics.Bitmap

class BitmapDescriptorFactory {

    companion object {
        @JvmStatic
        fun fromResource(resourceId: Int): BitmapDescriptor {
            return BitmapDescriptor(resourceId, null)
        }

        @JvmStatic
        fun fromBitmap(image: Bitmap): BitmapDescriptor {
            return BitmapDescriptor(0, image)
        }
    }
}
