// Stand-in for Play services' maps BitmapDescriptor (play-services-maps, not served here): a marker image,
// either a drawable resource id or a bitmap (no tiles or markers are drawn here).
package com.google.android.gms.maps.model

import android.graphics.Bitmap

class BitmapDescriptor internal constructor(val resourceId: Int, val bitmap: Bitmap?)
