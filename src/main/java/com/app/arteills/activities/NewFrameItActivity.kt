/*
 * Lets the user lay a frame sticker over an artwork, render the framed layout to an image,
 * compress it and upload it as a multipart form together with the frame and art ids. onCreate
 * reads the user, art and frame data from the launching intent's extras and asks for storage write
 * permission. The frame drawable comes from a static field on one of two adapters, chosen by the
 * "isFrom" extra. Tapping the frame button starts ViewToImage, and its success callback hands the
 * compressed file to CallUpdateProfileAPI. A 200 status opens ChatActivity, while a 401 clears the
 * session and restarts at LoginActivity.
 */
package com.app.arteills.activities

import android.Manifest
import android.app.Dialog
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.webkit.CookieManager
import android.webkit.CookieSyncManager
import android.widget.Toast

import androidx.core.app.ActivityCompat

import com.app.arteills.R
import com.app.arteills.adapter.ChooseFrameAdpter
import com.app.arteills.adapter.FrameAdpter
import com.app.arteills.model.message.FrameItModel
import com.app.arteills.utils.Constants
import com.app.arteills.utils.Pref
import com.app.arteills.utils.UtilityActivity
import com.app.arteills.utils.ViewToImage
import com.app.mia.webservices.APIHandler
import com.app.mia.webservices.APIInterface
import com.bumptech.glide.Glide
import com.facebook.login.LoginManager
import com.intandif.viewtoimageorpdf.ActionListeners

import java.io.File

import kotlinx.android.synthetic.main.activity_new_frame_it.*

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class NewFrameItActivity : UtilityActivity() {
    /**
     * UserId, name and profile_pic are read once in onCreate and used only to build the
     * ChatActivity intent after a successful upload.
     */
    private var UserId: String? = null
    var mDialog: Dialog? = null
    var name: String? = null
    var profile_pic: String? = null
    /**
     * Holds the path of the last rendered image and is overwritten on each tap.
     */
    var file: File? = null
    /**
     * Request code shared by check() and onRequestPermissionsResult; only its equality between the
     * two matters.
     */
    private val locationPermissionCode = 2
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_new_frame_it)
        // Each extras!! throws if the activity was started without any extras.
        UserId = intent.extras!!.getString("user_id")
        name = intent.extras!!.getString("name")
        profile_pic = intent.extras!!.getString("profile_pic")
        check()
        Glide.with(this).load(Uri.parse(intent.extras!!.getString("art_image"))).into(stickerView)
        Glide.with(this).load(Uri.parse(intent.extras!!.getString("art_image"))).into(imageMains)
        // A true "isFrom" takes the drawable from ChooseFrameAdpter; false or a missing key
        // (getBoolean defaults to false) takes it from FrameAdpter, so the matching static field
        // must be set before launch.
        if (intent.extras!!.getBoolean("isFrom")) {
            stickerView.addSticker(ChooseFrameAdpter.myDrawable)
            stickerView.rotateIcon
        } else {
            stickerView.addSticker(FrameAdpter.myDrawable)
            stickerView.rotateIcon
        }

        iv_backs.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                onBackPressed()
            }
        })

        txtFrameIT.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Renders the framed layout to an image, compresses it and uploads it
                ViewToImage(this@NewFrameItActivity, lls, object : ActionListeners {
                    override fun convertedWithSuccess(bitmap: Bitmap, fileName: String) {

                        // The file is rebuilt from a fixed folder on external storage plus the
                        // name ViewToImage reports, so this relies on the converter writing into
                        // that folder.
                        file = File("/storage/emulated/0/DevelopersFolder/$fileName")
                        // compressToFile returns the compressed copy directly, so compression runs
                        // inside this callback before the upload starts.
                        val compressedImageFile = id.zelory.compressor.Compressor(this@NewFrameItActivity).compressToFile(file)
                        CallUpdateProfileAPI(compressedImageFile)
                    }

                    override fun convertedWithError(error: String) {
                        Toast.makeText(this@NewFrameItActivity, "" + error, Toast.LENGTH_SHORT).show()
                    }
                })
            }

        })


    }

    /**
     * On API 23 and above, asks for WRITE_EXTERNAL_STORAGE if it is not yet granted; below 23
     * nothing is requested. The answer arrives asynchronously, so the user can tap the frame
     * button before granting.
     */
    fun check() {
        if (android.os.Build.VERSION.SDK_INT >= 23) {
            if (ActivityCompat.checkSelfPermission(
                    this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                requestPermissions(
                    arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                    locationPermissionCode
                )
            }
        }
    }

    /**
     * The form always carries frame_id and art_id. A missing frame_id extra becomes "0", and a
     * missing art_id becomes "null" through toString. The image part is added only for a non-null
     * file, so a null file uploads the ids alone.
     */
    internal fun CallUpdateProfileAPI(compressedImageFile: File?) {
        val builder = MultipartBody.Builder()
        builder.setType(MultipartBody.FORM)
        builder.addFormDataPart("frame_id", intent.extras!!.getInt("frame_id").toString())
        builder.addFormDataPart("art_id", intent.extras!!.getString("art_id").toString())
        if (compressedImageFile != null) {
            builder.addFormDataPart(
                "image", compressedImageFile.getName(),
                RequestBody.create(MediaType.parse("image/jpeg"), compressedImageFile)
            )
        }

        val requestBody: RequestBody = builder.build()
        // Kept in mDialog so that both callbacks can dismiss it.
        mDialog = com.app.mia.utils.Utils.fcreateDialog(this@NewFrameItActivity)
        val apiServices: APIInterface = APIHandler.getApiService()
        val call: Call<FrameItModel> = apiServices.FrameIt(
            requestBody,
            "Bearer " + Pref.getValue(this@NewFrameItActivity, Constants.PREF_TOKEN, "")
        )
        call.enqueue(object : Callback<FrameItModel> {
            override fun onResponse(
                call: Call<FrameItModel?>,
                response: Response<FrameItModel?>
            ) {
                // Dismissed before any branching, so every response closes the dialog.
                if (mDialog != null) {
                    mDialog!!.dismiss()
                }
                // Only a body with statusCode 200 navigates, and the return skips the error
                // handling below. A successful HTTP reply whose body carries another status, such
                // as 422, falls through with no error body and shows the generic toast.
                if (response.body() != null) {
                    if (response.body()!!.statusCode == 200) {

                        val i = Intent(this@NewFrameItActivity, ChatActivity::class.java)
                        i.putExtra("ARG_USER_ID", UserId)
                        // Excludes both a real null and the literal text "null".
                        if (profile_pic != null && profile_pic != "null") {
                            i.putExtra(Constants.ARG_USER_PROFILE_IMAGE, profile_pic)
                        }
                        i.putExtra(Constants.ARG_USER_NAME, name)
                        startActivity(i)
                        return
                    }
                }
                // For a 401, the token is treated as expired: preferences and session cookies are
                // cleared, and Facebook is logged out. finishAffinity then closes this task's
                // activities so that Back cannot return to them.
                if (response.errorBody() != null && response.code() == 401) {
                    Toast.makeText(
                        this@NewFrameItActivity,
                        "Token has expired",
                        Toast.LENGTH_SHORT
                    ).show()
                    Pref.clearAll(this@NewFrameItActivity)
                    CookieSyncManager.createInstance(this@NewFrameItActivity)
                    CookieManager.getInstance().removeSessionCookie()
                    if (LoginManager.getInstance() != null) {
                        LoginManager.getInstance().logOut()
                    }
                    val intent = Intent(this@NewFrameItActivity, LoginActivity::class.java)
                    startActivity(intent)
                    ActivityCompat.finishAffinity(this@NewFrameItActivity)
                } else {
                    Toast.makeText(
                        this@NewFrameItActivity,
                        "Something is wrong, please try again",
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }

            override fun onFailure(call: Call<FrameItModel?>, t: Throwable) {
                // Called for transport or conversion failures, which have no HTTP response; it
                // uses !! on the dialog set just before enqueue.
                mDialog!!.dismiss()
                t.printStackTrace()
                t.cause
                Toast.makeText(this@NewFrameItActivity, "Something is wrong, please try again", Toast.LENGTH_SHORT).show()
            }
        })
    }

    public override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>, grantResults: IntArray
    ) {
        // Reacts only to its own request code. A grant does nothing further, and a denial only
        // shows a toast.
        if (requestCode == locationPermissionCode) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            } else {
                Toast.makeText(this, "Permission Denied", Toast.LENGTH_SHORT)
                    .show()
            }
        }
    }

}
