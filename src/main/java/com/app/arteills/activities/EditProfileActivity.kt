/*
 * Lets the signed-in user edit their profile and upload it to the server as a multipart form. init
 * asks for coarse location, prefills the fields and images from Pref, formats the phone field
 * while typing, and wires up the buttons. Tapping an image records which slot it is for in
 * img_request_for and launches the cropper. onActivityResult reads that flag to decide whether the
 * compressed result goes to coverFile or profileFile. Save validates the name, then
 * CallUpdateProfileAPI sends the fields, optional GPS and chosen files; on success it writes the
 * returned user into Pref and hands it back to the caller.
 */
package com.app.arteills.activities

import android.Manifest.permission.ACCESS_COARSE_LOCATION
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.telephony.PhoneNumberFormattingTextWatcher
import android.text.Editable
import android.util.Log
import android.view.View
import android.webkit.CookieManager
import android.webkit.CookieSyncManager
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat

import com.app.arteills.R
import com.app.arteills.model.AuthData
import com.app.arteills.utils.Constants
import com.app.arteills.utils.GPSTracker
import com.app.arteills.utils.Pref
import com.app.mia.utils.Utils
import com.app.mia.utils.fromErrorBody
import com.app.mia.webservices.APIHandler
import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.facebook.login.LoginManager
import com.google.gson.Gson
import com.karumi.dexter.Dexter
import com.karumi.dexter.MultiplePermissionsReport
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.multi.MultiplePermissionsListener
import com.theartofdev.edmodo.cropper.CropImage
import com.theartofdev.edmodo.cropper.CropImageView

import id.zelory.compressor.Compressor

import java.io.File

import kotlinx.android.synthetic.main.activity_edit_profile.*

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class EditProfileActivity : AppCompatActivity() {
    /**
     * Assigned only when the location permission is granted, so CallUpdateProfileAPI checks
     * isInitialized before reading it; without that check an uninitialized access would throw.
     */
    internal lateinit var mGPS: GPSTracker
    /**
     * Progress dialog created just before the update request is queued and dismissed in the
     * response and failure callbacks.
     */
    var mDialog: Dialog? = null
    /**
     * Set to "cover" or "profile" before the cropper starts; onActivityResult compares it to
     * "cover" ignoring case and treats any other value as the profile slot.
     */
    var img_request_for = ""
    private var onbackpress = false
    /**
     * Stays null until the user crops a profile image; when set it is uploaded as the profile_pic
     * part. coverFile below works the same way for cover_img, and a new crop replaces the earlier
     * file.
     */
    private var profileFile: File? = null
    private var coverFile: File? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_profile)
        init()
    }

    fun init() {
        // Get Location :
        Dexter.withActivity(this).withPermissions(ACCESS_COARSE_LOCATION).withListener(object : MultiplePermissionsListener {
            // The permission check runs asynchronously, so the rest of init goes on without
            // waiting for this callback.
            override fun onPermissionsChecked(report: MultiplePermissionsReport) {
                // Only the coarse location permission is requested; if it is denied, mGPS stays
                // uninitialized and no coordinates are sent.
                if (report.areAllPermissionsGranted()) {
                    mGPS = GPSTracker(this@EditProfileActivity)

                }
            }

            override fun onPermissionRationaleShouldBeShown(permissions: List<PermissionRequest>, token: PermissionToken) {
                // Continues straight to the system permission dialog without showing a custom
                // rationale.
                token.continuePermissionRequest()
            }
        }).check()

        // Format mobile No as "(123) 456-7890" while typing :
        edt_edit_mobile.addTextChangedListener(object : PhoneNumberFormattingTextWatcher() {
            // True while the user is deleting; formatting is skipped then, so punctuation such as
            // ")" can be removed.
            private var backspacingFlag = false
            // Guards against re-entry: setText inside afterTextChanged fires this watcher again,
            // and that nested call only resets the flag instead of reformatting.
            private var editedFlag = false
            // Distance from the cursor to the end of the text, captured before the edit so the
            // cursor keeps that distance from the end after reformatting.
            private var cursorComplement: Int = -1
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
                // Example: text "(123) 45" has length 8; with the cursor at position 8 the
                // complement is 0, so the cursor ends up at the end of the new text.
                cursorComplement = s.length - edt_edit_mobile.selectionStart
                // A change counts as a backspace when more characters were removed than inserted,
                // e.g. count 1 and after 0.
                backspacingFlag = count > after
            }

            override fun afterTextChanged(s: Editable) {
                val string = s.toString()
                // Formatting is rebuilt from the digits alone, so earlier parentheses, spaces and
                // dashes never pile up.
                val phone = string.replace("[^\\d]".toRegex(), "")
                if (!editedFlag) {
                    when {
                        // This branch is checked before the three-digit one so longer input gets
                        // the dash. Example: digits "1234567" become "(123) 456-7"; exactly six
                        // digits give "(123) 456-".
                        phone.length >= 6 && !backspacingFlag -> {
                            editedFlag = true
                            val ans = "(" + phone.substring(0, 3) + ") " + phone.substring(3, 6) + "-" + phone.substring(6)
                            edt_edit_mobile.setText(ans)
                            edt_edit_mobile.setSelection(edt_edit_mobile.text.length - cursorComplement)
                        }
                        // Example: digits "1234" become "(123) 4"; exactly three digits give
                        // "(123) ".
                        phone.length >= 3 && !backspacingFlag -> {
                            editedFlag = true
                            val ans = "(" + phone.substring(0, 3) + ") " + phone.substring(3)
                            edt_edit_mobile.setText(ans)
                            edt_edit_mobile.setSelection(edt_edit_mobile.text.length - cursorComplement)
                        }
                    }
                } else {
                    // Reached on the nested callback caused by setText, so the next real keystroke
                    // is formatted again.
                    editedFlag = false
                }
            }

            // beforeTextChanged and afterTextChanged above do not call super, so the formatting
            // comes from those overrides; this method only delegates.
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                super.onTextChanged(s, start, before, count)
            }

        })

        // Back Click :
        iv_edit_back.setOnClickListener { finish() }

        // SetOnSave Click :
        iv_edit_save.setOnClickListener {
            // Only the name is validated. When there is no network, no request is made and nothing
            // is shown here.
            if (isValidData()) {
                if (Utils.isNetworkConnected(this@EditProfileActivity))
                    CallUpdateProfileAPI()
            }
        }

        iv_edit_cover.setOnClickListener {
            // The slot is recorded first, because the crop result comes back to onActivityResult
            // without saying which image view was tapped.
            img_request_for = "cover"
            // No source uri is given, so the cropper lets the user pick the image before cropping
            // with guidelines shown.
            CropImage.activity(null).setGuidelines(CropImageView.Guidelines.ON).start(this)
        }

        iv_edit_profile.setOnClickListener {
            img_request_for = "profile"
            CropImage.activity(null).setGuidelines(CropImageView.Guidelines.ON).start(this)
        }

        // Prefills from stored values, which CallUpdateProfileAPI refreshes after a successful
        // save.
        edt_edit_name.setText("${Pref.getValue(this, Constants.PREF_NAME, "")}")
        edt_edit_email.setText("${Pref.getValue(this, Constants.PREF_EMAIL, "")}")
        edt_edit_aboutme.setText("${Pref.getValue(this, Constants.PREF_ABOUT, "")}")

        // Going through setText runs the phone watcher, so stored digits "1234567890" show as
        // "(123) 456-7890".
        if ("${Pref.getValue(this, Constants.PREF_PHONE, "")}" != "")
            edt_edit_mobile.setText("${Pref.getValue(this, Constants.PREF_PHONE, "")}")

        // The email row is hidden when no email is stored; email is never part of the update
        // request.
        if ("${Pref.getValue(this, Constants.PREF_EMAIL, "")}".isEmpty())
            ll_edt_profile_email.visibility = View.GONE
        else
            ll_edt_profile_email.visibility = View.VISIBLE

        // The cover_bg drawable is used both while loading and on error, so the cover view always
        // shows something.
        val requestOptions = RequestOptions()
                .centerCrop()
                .placeholder(R.drawable.cover_bg)
                .error(R.drawable.cover_bg)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .priority(Priority.HIGH)

        // An exception thrown while starting the load is only printed, so init still finishes.
        try {
            Glide.with(this)
                    .load("${Pref.getValue(this, Constants.PREF_COVER, "")}")
                    .apply(requestOptions.centerCrop())
                    .into(iv_edit_coverdisplay)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // Display Profile Pic
        val requestOptions2 = RequestOptions()
                .centerCrop()
                .placeholder(R.drawable.profile)
                .error(R.drawable.profile)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .priority(Priority.HIGH)

        try {
            Glide.with(this)
                    .load("${Pref.getValue(this, Constants.PREF_PROFILE_PIC, "")}")
                    .apply(requestOptions2.circleCrop())
                    .into(iv_edit_profiledisplay)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // Onactivity Result :
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Other request codes are ignored. The result is parsed before resultCode is checked so
        // the error branch can read its message.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            val result = CropImage.getActivityResult(data)
            if (resultCode == Activity.RESULT_OK) {
                if (img_request_for.equals("cover", ignoreCase = true)) {
                    // For Cover Image
                    coverFile = Compressor(this).compressToFile(File(result.uri.path!!))
                    val requestOptions = RequestOptions()
                            .centerCrop()
                            .placeholder(R.drawable.cover_bg)
                            .error(R.drawable.cover_bg)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .priority(Priority.HIGH)

                    try {
                        Glide.with(this)
                                .load(coverFile)
                                .apply(requestOptions.centerCrop())
                                .into(iv_edit_coverdisplay)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                } else {
                    // For Profile Pic :
                    profileFile = Compressor(this).compressToFile(File(result.uri.path!!))

                    val requestOptions = RequestOptions()
                            .centerCrop()
                            .placeholder(R.drawable.profile)
                            .error(R.drawable.profile)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .priority(Priority.HIGH)

                    try {
                        Glide.with(this)
                                .load(profileFile)
                                .apply(requestOptions.circleCrop())
                                .into(iv_edit_profiledisplay)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                Log.d("getPath", "path: " + profileFile)
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                Toast.makeText(this, "Cropping failed: " + result.error, Toast.LENGTH_LONG).show()
            }
        }
    }

    // Check Validation :
    private fun isValidData(): Boolean {

        // Only a non-empty name is required; phone and about are optional and are omitted when
        // blank.
        var isvalid = true

        if (edt_edit_name.text.toString().isEmpty()) {
            isvalid = false
            edt_edit_name.error = getString(R.string.enter_name)
            // Shows the error on the name field and focuses it so the user lands on the problem.
            edt_edit_name.requestFocus()
        }

        return isvalid
    }

    // Update Profile API Call :
    private fun CallUpdateProfileAPI() {
        val builder = MultipartBody.Builder()
        // FORM sends the request as multipart/form-data, which the file parts below need.
        builder.setType(MultipartBody.FORM)
        builder.addFormDataPart("name", "${edt_edit_name.text}")
        // Coordinates are whatever the tracker holds at save time; they are sent only if it was
        // created.
        if (::mGPS.isInitialized) {
            builder.addFormDataPart("latitude", "${mGPS.latitude}")
            builder.addFormDataPart("longitude", "${mGPS.longitude}")
        }

        if (edt_edit_mobile.text.toString().isNotEmpty())
            // Sends digits only. Example: "(123) 456-7890" becomes "1234567890", undoing the
            // display formatting.
            builder.addFormDataPart("phone", "${Regex("[^\\d]").replace("${edt_edit_mobile.text}", "")}")

        if (edt_edit_aboutme.text.toString().isNotEmpty())
            // An about field left empty is left out of the form rather than sent as an empty
            // value.
            builder.addFormDataPart("about", "${edt_edit_aboutme.text}")

        Log.e("profileFile", "" + profileFile)

        // Profile Pic :
        if (profileFile != null) {

            // Both images are declared as image/jpeg and sent under their own file names.
            val file_body = RequestBody.create(MediaType.parse("image/jpeg"), profileFile!!)
            builder.addFormDataPart("profile_pic", profileFile!!.name, file_body)
        }

        Log.e("coverFile", "" + coverFile)
        // Cover Pic :
        if (coverFile != null) {

            val file_body = RequestBody.create(MediaType.parse("image/jpeg"), coverFile!!)
            builder.addFormDataPart("cover_img", coverFile!!.name, file_body)
        }

        val requestBody = builder.build()

        mDialog = Utils.fcreateDialog(this)
        // The stored token goes in as a Bearer authorization header; enqueue runs the call off the
        // main thread and posts the callbacks back.
        val call = APIHandler.getApiService().UpdateProfileApi(requestBody, "Bearer " + "${Pref.getValue(this, Constants.PREF_TOKEN, "")}")
        call.enqueue(object : Callback<AuthData> {
            override fun onResponse(call: Call<AuthData>, response: Response<AuthData>) {
                if (mDialog != null)
                    mDialog!!.dismiss()
                val mLoginModel: AuthData? = response.body()
                when {
                    // Success needs a parsed body with status_code 200. A body with any other
                    // status and no error body falls through to the generic message.
                    mLoginModel != null && mLoginModel.status_code == 200 -> {
                        // Store Data to pref :
                        Pref.setValue(this@EditProfileActivity, Constants.PREF_USERDATA, Gson().toJson(mLoginModel.data))
                        Pref.setValue(this@EditProfileActivity, Constants.PREF_USERID, mLoginModel.data.id)
                        Pref.setValue(this@EditProfileActivity, Constants.PREF_NAME, mLoginModel.data.name)
                        Pref.setValue(this@EditProfileActivity, Constants.PREF_EMAIL, mLoginModel.data.email)
                        Pref.setValue(this@EditProfileActivity, Constants.PREF_PHONE, mLoginModel.data.phone)
                        Pref.setValue(this@EditProfileActivity, Constants.PREF_ADDRESS, mLoginModel.data.address)
                        Pref.setValue(this@EditProfileActivity, Constants.PREF_DOB, mLoginModel.data.dob)
                        Pref.setValue(this@EditProfileActivity, Constants.PREF_COUNTRY, mLoginModel.data.country)
                        Pref.setValue(this@EditProfileActivity, Constants.PREF_PROFILE_PIC, mLoginModel.data.profile_pic)
                        Pref.setValue(this@EditProfileActivity, Constants.PREF_USER_TYPE, mLoginModel.data.user_type)
                        Pref.setValue(this@EditProfileActivity, Constants.PREF_LATITUDE, mLoginModel.data.latitude)
                        Pref.setValue(this@EditProfileActivity, Constants.PREF_LONGITUDE, mLoginModel.data.longitude)
                        Pref.setValue(this@EditProfileActivity, Constants.PREF_GENDER, mLoginModel.data.gender)
                        Pref.setValue(this@EditProfileActivity, Constants.PREF_STATUS, mLoginModel.data.status)
                        Pref.setValue(this@EditProfileActivity, Constants.PREF_CREATED_AT, mLoginModel.data.created_at)
                        Pref.setValue(this@EditProfileActivity, Constants.PREF_UPDATED_AT, mLoginModel.data.updated_at)
                        Pref.setValue(this@EditProfileActivity, Constants.PREF_ROLE, mLoginModel.data.role)
                        Pref.setValue(this@EditProfileActivity, Constants.PREF_ABOUT, mLoginModel.data.about)
                        Pref.setValue(this@EditProfileActivity, Constants.PREF_COVER, mLoginModel.data.cover_img)
                        Toast.makeText(this@EditProfileActivity, "Profile updated successfully", Toast.LENGTH_LONG).show()
                        val intent = Intent()
                        intent.putExtra("userData", mLoginModel.data)
                        // The caller receives RESULT_OK with the updated user under "userData".
                        setResult(Activity.RESULT_OK, intent)
                        finish()

                    }
                    // On 401 the session is treated as expired and fully logged out before
                    // returning to login.
                    response.errorBody() != null && response.code() == 401 -> {
                        Toast.makeText(this@EditProfileActivity, "Token has expired", Toast.LENGTH_SHORT).show()
                        Pref.clearAll(this@EditProfileActivity)
                        // The sync manager is created before CookieManager is used, as older
                        // platform versions require.
                        CookieSyncManager.createInstance(this@EditProfileActivity)
                        CookieManager.getInstance().removeSessionCookie()
                        if (LoginManager.getInstance() != null)
                            LoginManager.getInstance().logOut()
                        val i = Intent(this@EditProfileActivity, LoginActivity::class.java)
                        startActivity(i)
                        // finishAffinity closes every activity in this task, so Back cannot return
                        // to screens that need the cleared session.
                        ActivityCompat.finishAffinity(this@EditProfileActivity)
                    }
                    response.errorBody() != null -> {
                        // Tries to read the server's message from the error body as AuthData,
                        // falling back to a generic text when that yields nothing.
                        val data = Gson().fromErrorBody(response, AuthData::class.java)
                        Toast.makeText(this@EditProfileActivity, "" + (data?.message ?: "Something is wrong, please try again"), Toast.LENGTH_SHORT).show()
                    }
                    else -> Toast.makeText(this@EditProfileActivity, "Something is wrong, please try again", Toast.LENGTH_SHORT).show()
                }
            }

            override fun onFailure(call: Call<AuthData>, t: Throwable) {
                // Called on network errors or when the response cannot be processed; the dialog is
                // closed and a generic message is shown.
                mDialog!!.dismiss()
                t.printStackTrace()
                Toast.makeText(this@EditProfileActivity, "Something is wrong, please try again", Toast.LENGTH_SHORT).show()
                t.cause
            }

        })

    }
}
