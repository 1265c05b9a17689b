// Stand-in for Android-Image-Cropper's CropImage (not served here). No crop screen: start(activity) asks Android
// for an image (ACTION_GET_CONTENT, type image/*) for result with CROP_IMAGE_ACTIVITY_REQUEST_CODE; the picker
// answers with the picked image's Uri as the result Intent's data. getActivityResult(data) copies that image
// into the app's cache dir and gives its file Uri, or the error (with the picked Uri, or Uri.EMPTY when
// nothing was picked). The source uri of activity(uri) and the guidelines are not used (no cropping here).
package com.theartofdev.edmodo.cropper

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import java.io.File

class CropImage {

    class ActivityBuilder internal constructor() {

        fun setGuidelines(guidelines: CropImageView.Guidelines): ActivityBuilder {
            return this
        }

        fun start(activity: Activity) {
            appContext = activity.applicationContext
            val intent = Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
            activity.startActivityForResult(intent, CROP_IMAGE_ACTIVITY_REQUEST_CODE)
        }
    }

    class ActivityResult internal constructor(val uri: Uri, val error: Exception?)

    companion object {
        const val CROP_IMAGE_ACTIVITY_REQUEST_CODE = 203
        const val CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE = 204

        private var appContext: Context? = null

        @JvmStatic
        fun activity(uri: Uri?): ActivityBuilder {
            return ActivityBuilder()
        }

        @JvmStatic
        fun getActivityResult(data: Intent?): ActivityResult {
            val picked = data?.data ?: return ActivityResult(Uri.EMPTY, Exception("no image was picked"))
            return try {
                val context = appContext!!
                val file = File(context.cacheDir, "cropped_" + System.currentTimeMillis() + ".jpg")
                context.contentResolver.openInputStream(picked)!!.use { input ->
                    file.outputStream().use { output -> input.copyTo(output) }
                }
                ActivityResult(Uri.fromFile(file), null)
            } catch (e: Exception) {
                ActivityResult(picked, e)
            }
        }
    }
}
