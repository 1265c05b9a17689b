/*
 * Renders a laid-out view onto a white bitmap and saves it as a full-quality JPEG named after the
 * current milliseconds, then reports the result through the given listener. The work runs as soon
 * as the object is constructed, on the calling thread.
 */
package com.app.arteills.utils

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.view.View
import com.intandif.viewtoimageorpdf.ActionListeners
import java.io.File
import java.io.FileOutputStream

class ViewToImage(activity: Activity, private val view: View, private val listener: ActionListeners) {

    init {
        convert()
    }

    private fun convert() {
        val fileName = "" + System.currentTimeMillis() + ".jpg"
        val bitmap = try {
            val image = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(image)
            canvas.drawColor(Color.WHITE)
            view.draw(canvas)
            val folder = File("/storage/emulated/0/DevelopersFolder")
            folder.mkdirs()
            val out = FileOutputStream(File(folder, fileName))
            try {
                image.compress(Bitmap.CompressFormat.JPEG, 100, out)
                out.flush()
            } finally {
                out.close()
            }
            image
        } catch (e: Exception) {
            // Any failure, such as a view with zero width that Bitmap.createBitmap rejects,
            // reports its message and returns before the success call.
            listener.convertedWithError("" + e.message)
            return
        }
        listener.convertedWithSuccess(bitmap, fileName)
    }
}
