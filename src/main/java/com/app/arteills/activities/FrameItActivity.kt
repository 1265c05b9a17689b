/*
 * Displays an artwork inside a chosen frame, renders the framed layout to an image, compresses it
 * and uploads it with the frame and art ids, then opens a chat with the user named in the
 * launching intent. onCreate reads the intent extras, asks for storage permission through check()
 * and loads the art and frame images with Glide. Tapping ll_frameIt checks the permission again,
 * converts viewSub to a file, compresses it and passes it to CallUpdateProfileAPI. A 200 status
 * opens ChatActivity, while a 401 clears the session and returns to LoginActivity. The intent must
 * carry extras, since every read uses extras!!.
 */
package com.app.arteills.activities

import android.Manifest
import android.app.Dialog
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import android.webkit.CookieManager
import android.webkit.CookieSyncManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat

import com.app.arteills.R
import com.app.arteills.model.message.FrameItModel
import com.app.arteills.utils.Constants
import com.app.arteills.utils.Pref
import com.app.arteills.utils.UtilityActivity
import com.app.arteills.utils.ViewToImage
import com.app.mia.utils.Utils
import com.app.mia.webservices.APIHandler
import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.facebook.login.LoginManager
import com.intandif.viewtoimageorpdf.ActionListeners

import id.zelory.compressor.Compressor

import java.io.File

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class FrameItActivity : UtilityActivity() {
    /**
     * Path of the image produced by the view conversion, set in convertedWithSuccess just before
     * compression.
     */
    var file: File? = null
    var mDialog: Dialog? = null
    /**
     * userId, name and profile_pic are copied from the intent in onCreate and only forwarded to
     * ChatActivity after a successful upload.
     */
    var userId: String? = null
    var name: String? = null
    var profile_pic: String? = null

    /**
     * Request code shared by check() and onRequestPermissionsResult; it is used here only for the
     * storage permission.
     */
    private val locationPermissionCode = 2
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_frame_it)
        userId = intent.extras!!.getString("user_id")
        name = intent.extras!!.getString("name")
        profile_pic = intent.extras!!.getString("profile_pic")
        // The request is asynchronous, so loading continues without waiting for the answer; the
        // tap handler checks the permission again.
        check()

        // Shared by the two art views: centre crop, art_bg as placeholder and error image, full
        // disk caching and high priority.
        val requestOptions = RequestOptions()
            .centerCrop()
            .placeholder(R.drawable.art_bg)
            .error(R.drawable.art_bg)
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .priority(Priority.HIGH)
        try {
            Glide.with(this)
                .load(intent.extras!!.getString("art_image"))
                .apply(requestOptions.centerCrop())
                .into(findViewById<ImageView>(R.id.imageMain))
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }


        // The same art_image URL is loaded a second time, into imageSubArt, with the same options.
        try {
            Glide.with(this)
                .load(intent.extras!!.getString("art_image"))
                .apply(requestOptions.centerCrop())
                .into(findViewById<ImageView>(R.id.imageSubArt))
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }

        // The frame is loaded without requestOptions, so it gets no crop, placeholder or error
        // image.
        try {
            Glide.with(this)
                .load(intent.extras!!.getString("frame_image"))
                .into(findViewById<ImageView>(R.id.imageFrame))
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
        findViewById<ImageView>(R.id.iv_back).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                onBackPressed()
            }
        })
        findViewById<LinearLayout>(R.id.ll_frameIt).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val granted: Boolean
                // Below API 23 the permission is granted at install time, so the runtime check is
                // skipped and granted is true.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    Log.v("MAIN", "Permission is granted")
                    granted = true
                } else {
                    granted = false
                }
                if (granted) {

                        // viewSub is the layout whose rendering becomes the uploaded image.
                        val view = findViewById<ConstraintLayout>(R.id.viewSub)
                        ViewToImage(this@FrameItActivity, view, object : ActionListeners {
                        override fun convertedWithSuccess(bitmap: Bitmap, fileName: String) {

                            // The converter reports only a file name, and the full path is rebuilt
                            // under /storage/emulated/0/DevelopersFolder.
                            file = File("/storage/emulated/0/DevelopersFolder/$fileName")
                            // compressToFile writes a compressed copy and returns it; the !!
                            // throws if it returns null.
                            val compressedImageFile = Compressor(this@FrameItActivity).compressToFile(file)!!


                            // Size in KB by integer division, so 2560 bytes gives "2"; it is only
                            // printed to stdout.
                            val file_size = (compressedImageFile.length() / 1024).toString()
                            val compress = "File Path : ${compressedImageFile.path}, File size : $file_size KB"
                            println(compress)
                            CallUpdateProfileAPI(compressedImageFile)

                        }

                        override fun convertedWithError(error: String) {
                            Toast.makeText(this@FrameItActivity, "" + error, Toast.LENGTH_SHORT).show()
                        }
                    })
                } else {
                    Toast.makeText(this@FrameItActivity, "No Permission Granted", Toast.LENGTH_SHORT).show()
                }
            }
        })
    }

    /**
     * On API 23 and later this asks for WRITE_EXTERNAL_STORAGE when it is not held; the answer
     * arrives later in onRequestPermissionsResult.
     */
    fun check() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                PackageManager.PERMISSION_GRANTED
            ) {
                requestPermissions(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), locationPermissionCode)
            }
        }

    }

    /**
     * Builds a multipart form for the FrameIt call. A missing frame_id reads as 0 and is sent as
     * "0", and a missing art_id becomes the text "null" through toString().
     */
    fun CallUpdateProfileAPI(img: File?) {
        val builder: MultipartBody.Builder = MultipartBody.Builder()
        builder.setType(MultipartBody.FORM)
        builder.addFormDataPart("frame_id", intent.extras!!.getInt("frame_id").toString())
        builder.addFormDataPart("art_id", intent.extras!!.getString("art_id").toString())
        if (img != null) {
            // The image part is added only for a non-null file and is always labelled image/jpeg
            // under the file's own name.
            builder.addFormDataPart("image", img.name, RequestBody.create(MediaType.parse("image/jpeg"), img))
        }

        val requestBody: RequestBody = builder.build()
        // The dialog is created before enqueueing and dismissed in both callbacks.
        mDialog = Utils.fcreateDialog(this@FrameItActivity)
        val call: Call<FrameItModel> = APIHandler.getApiService().FrameIt(
            requestBody,
            "Bearer " + Pref.getValue(this@FrameItActivity, Constants.PREF_TOKEN, "")
        )
        call.enqueue(object : Callback<FrameItModel> {
            override fun onResponse(call: Call<FrameItModel>, response: Response<FrameItModel>) {
                if (mDialog != null) mDialog!!.dismiss()
                // Success needs a parsed body whose statusCode is exactly 200. The early return
                // skips the error handling, and this activity stays on the back stack beneath
                // ChatActivity.
                if (response.body() != null) {
                    val signupModel = response.body()!!
                    if (signupModel.statusCode != null && signupModel.statusCode == 200) {
                        val intent = Intent(this@FrameItActivity, ChatActivity::class.java)
                        intent.putExtra("ARG_USER_ID", userId)
                        // The picture is skipped when it is null or the literal text "null".
                        if (profile_pic != null && profile_pic != "null") {
                            intent.putExtra(Constants.ARG_USER_PROFILE_IMAGE, profile_pic)
                        }
                        intent.putExtra(Constants.ARG_USER_NAME, name)
                        startActivity(intent)
                        return
                    }
                }
                // A 401 with an error body is treated as an expired session. Preferences, session
                // cookies and the Facebook login are cleared, then LoginActivity starts and
                // finishAffinity closes this task's activities. Any other outcome, including a
                // body whose statusCode is not 200, only shows the generic toast.
                if (response.errorBody() != null && response.code() == 401) {
                    Toast.makeText(this@FrameItActivity, "Token has expired", Toast.LENGTH_SHORT).show()
                    Pref.clearAll(this@FrameItActivity)
                    CookieSyncManager.createInstance(this@FrameItActivity)
                    CookieManager.getInstance().removeSessionCookie()
                    if (LoginManager.getInstance() != null) {
                        LoginManager.getInstance().logOut()
                    }
                    val intent = Intent(this@FrameItActivity, LoginActivity::class.java)
                    startActivity(intent)
                    ActivityCompat.finishAffinity(this@FrameItActivity)
                } else {
                    Toast.makeText(this@FrameItActivity, "Something is wrong, please try again", Toast.LENGTH_SHORT)
                        .show()
                }
            }

            // Runs when the request could not be executed or its response could not be converted;
            // it dismisses the dialog and shows the generic message.
            override fun onFailure(call: Call<FrameItModel>, t: Throwable) {
                mDialog!!.dismiss()
                t.printStackTrace()
                t.cause
                Toast.makeText(this@FrameItActivity, "Something is wrong, please try again", Toast.LENGTH_SHORT).show()
            }
        })
    }
    /**
     * Only this activity's request code is handled. A denial or an empty result shows a toast, and
     * a grant does nothing more, so the user must tap ll_frameIt again.
     */
    override fun onRequestPermissionsResult(requestCode: Int,
                                            permissions: Array<String>,
                                            grantResults: IntArray) {
        if (requestCode == locationPermissionCode) {
            if (grantResults.isEmpty() || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, "Permission Denied", Toast.LENGTH_SHORT).show()
            }
        }

    }

}
