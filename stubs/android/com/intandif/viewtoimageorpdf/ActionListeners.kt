// Stand-in for the ActionListeners interface of the ViewToImageOrPdf library (not served here): how the app's
// ViewToImage reports the image it made of a view.
package com.intandif.viewtoimageorpdf

import android.graphics.Bitmap

interface ActionListeners {
    fun convertedWithSuccess(bitmap: Bitmap, fileName: String)

    fun convertedWithError(error: String)
}
