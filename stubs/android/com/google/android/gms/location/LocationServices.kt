// Stand-in for Play services' LocationServices (play-services-location, not served here): the location API
// added to a GoogleApiClient and the fused location client.
package com.google.android.gms.location

import android.content.Context
import com.google.android.gms.common.api.Api

class LocationServices {

    companion object {
        @JvmField
        val API = Api<Nothing>("LocationServices.API")

        @JvmStatic
        fun getFusedLocationProviderClient(context: Context): FusedLocationProviderClient {
            return FusedLocationProviderClient(context)
        }
    }
}
