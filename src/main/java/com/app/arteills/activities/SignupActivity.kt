/*
 * Runs the signup screen: it collects name, email, password, a password confirmation and one of
 * three roles, validates them on the device, and posts them to the signup endpoint. init wires
 * every click handler and asks for coarse location; only a granted request creates the GPS
 * tracker, and the request builder adds coordinates only when that tracker exists. The role
 * buttons write selected_role, which getSignupParams later reads. When the server reports
 * status_code 200, the returned user fields and token go into Pref one by one and MainActivity
 * opens; any other outcome shows a toast and keeps the screen open.
 */
package com.app.arteills.activities

import android.Manifest
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Toast
import com.app.arteills.R
import com.app.arteills.model.AuthData
import com.app.arteills.uc.UserEditText
import com.app.arteills.uc.UserTextView
import com.app.arteills.utils.Constants
import com.app.arteills.utils.GPSTracker
import com.app.arteills.utils.Pref
import com.app.arteills.utils.UtilityActivity
import com.app.mia.utils.Utils
import com.app.mia.utils.fromErrorBody
import com.app.mia.webservices.APIHandler
import com.google.gson.Gson
import com.karumi.dexter.Dexter
import com.karumi.dexter.MultiplePermissionsReport
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.multi.MultiplePermissionsListener
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SignupActivity : UtilityActivity() {

    /**
     * Progress dialog created when a request starts; both network callbacks dismiss it.
     */
    var mDialog: Dialog? = null
    /**
     * Assigned only inside the permission callback when coarse location is granted, so code must
     * check isInitialized before reading it, as getSignupParams does, or it throws
     * UninitializedPropertyAccessException.
     */
    internal lateinit var mGPS: GPSTracker
    /**
     * Role id sent as role_id: 2, 3 or 4 depending on the role button tapped last, with 2 set in
     * init before any tap.
     */
    var selected_role = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_signup)

        // Called before init so the eye icon and its tag start in a known state; a tag that is not
        // close_eye takes the masking branch, so the first tap afterwards reveals the text.
        hideShowPassword()
        setWindowWhite()

        // One eye icon controls both password fields, so they are always masked or shown together.
        findViewById<ImageView>(R.id.iv_pwd_hide_showsign).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                hideShowPassword()
            }

        })

        init()

    }

    fun init() {
        // Masking is set on both fields again here, after hideShowPassword has already set the
        // icon state.
        findViewById<UserEditText>(R.id.edt_signup_password).transformationMethod = PasswordTransformationMethod()
        findViewById<UserEditText>(R.id.edt_signup_con_password).transformationMethod = PasswordTransformationMethod()

        // The permission result arrives asynchronously, so the user can tap signup before mGPS
        // exists; the request then simply omits coordinates.
        Dexter.withActivity(this)
                .withPermissions(Manifest.permission.ACCESS_COARSE_LOCATION)
                .withListener(object : MultiplePermissionsListener {
                    override fun onPermissionsChecked(report: MultiplePermissionsReport) {
                        // A denied permission leaves mGPS uninitialized and needs no other
                        // handling here.
                        if (report.areAllPermissionsGranted()) {
                            mGPS = GPSTracker(this@SignupActivity)

                        }
                    }

                    override fun onPermissionRationaleShouldBeShown(
                            permissions: List<PermissionRequest>,
                            token: PermissionToken
                    ) {
                        // Continuing the token lets the system permission dialog appear again
                        // without showing a custom rationale first.
                        token.continuePermissionRequest()
                    }
                }).check()

        findViewById<UserTextView>(R.id.ll_signup).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {

                // isValidData runs first and shows its own toast on failure; because of
                // short-circuiting, the connectivity check runs only for valid input.
                if (isValidData() && Utils.isNetworkConnected(this@SignupActivity)) {
                    CallSignupAPI()
                }
            }

        })

        findViewById<LinearLayout>(R.id.ll_signup_signin).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Closing this screen returns to whichever activity launched it.
                finish()
            }
        })

        // Default role before the user taps any role button, the same value the artist button
        // sets.
        selected_role = 2
        findViewById<LinearLayout>(R.id.ll_signup_artist).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Each role handler gives its own button the filled background and white text and
                // gives the other two the bordered background and primary-colored text, so exactly
                // one role looks selected.
                findViewById<LinearLayout>(R.id.ll_signup_artist).setBackgroundResource(R.drawable.rounded_gradient_button)
                findViewById<LinearLayout>(R.id.ll_signup_artlover).setBackgroundResource(R.drawable.rounded_border_gradient)
                findViewById<LinearLayout>(R.id.ll_signup_both).setBackgroundResource(R.drawable.rounded_border_gradient)

                findViewById<UserTextView>(R.id.txt_signup_artist).setTextColor(resources.getColor(R.color.white))
                findViewById<UserTextView>(R.id.txt_signup_artlover).setTextColor(resources.getColor(R.color.colorPrimary))
                findViewById<UserTextView>(R.id.txt_signup_both).setTextColor(resources.getColor(R.color.colorPrimary))

                // Artist button maps to role id 2.
                selected_role = 2
            }
        })
        findViewById<LinearLayout>(R.id.ll_signup_artlover).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                findViewById<LinearLayout>(R.id.ll_signup_artist).setBackgroundResource(R.drawable.rounded_border_gradient)
                findViewById<LinearLayout>(R.id.ll_signup_artlover).setBackgroundResource(R.drawable.rounded_gradient_button)
                findViewById<LinearLayout>(R.id.ll_signup_both).setBackgroundResource(R.drawable.rounded_border_gradient)

                findViewById<UserTextView>(R.id.txt_signup_artist).setTextColor(resources.getColor(R.color.colorPrimary))
                findViewById<UserTextView>(R.id.txt_signup_artlover).setTextColor(resources.getColor(R.color.white))
                findViewById<UserTextView>(R.id.txt_signup_both).setTextColor(resources.getColor(R.color.colorPrimary))

                // Art lover button maps to role id 3.
                selected_role = 3
            }
        })
        findViewById<LinearLayout>(R.id.ll_signup_both).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                findViewById<LinearLayout>(R.id.ll_signup_artist).setBackgroundResource(R.drawable.rounded_border_gradient)
                findViewById<LinearLayout>(R.id.ll_signup_artlover).setBackgroundResource(R.drawable.rounded_border_gradient)
                findViewById<LinearLayout>(R.id.ll_signup_both).setBackgroundResource(R.drawable.rounded_gradient_button)

                findViewById<UserTextView>(R.id.txt_signup_artist).setTextColor(resources.getColor(R.color.colorPrimary))
                findViewById<UserTextView>(R.id.txt_signup_artlover).setTextColor(resources.getColor(R.color.colorPrimary))
                findViewById<UserTextView>(R.id.txt_signup_both).setTextColor(resources.getColor(R.color.white))

                // The button for both roles maps to role id 4.
                selected_role = 4
            }
        })
    }

    //this function used to check data.
    private fun isValidData(): Boolean {

        // Checks run in a fixed order and only the first failing one shows a toast; every failing
        // branch falls through to return false. Lengths are not trimmed, so a name of a single
        // space passes this check.
        if (findViewById<UserEditText>(R.id.edt_signup_name)!!.text!!.toString().length == 0) {
            Toast.makeText(
                    this,
                    getString(R.string.enter_name),
                    Toast.LENGTH_SHORT
            ).show()

        } else if (findViewById<UserEditText>(R.id.edt_signup_email)!!.text!!.toString().length == 0) {
            Toast.makeText(
                    this,
                    getString(R.string.enter_email_address),
                    Toast.LENGTH_SHORT
            ).show()

        } else if (!Utils.isValidEmail(findViewById<UserEditText>(R.id.edt_signup_email)!!.text!!.toString())) {
            Toast.makeText(
                    this,
                    getString(R.string.enter_valid_email_address),
                    Toast.LENGTH_SHORT
            ).show()

        } else if (findViewById<UserEditText>(R.id.edt_signup_password)!!.text!!.toString().length == 0) {
            Toast.makeText(
                    this,
                    getString(R.string.enter_password),
                    Toast.LENGTH_SHORT
            ).show()
        } else if (findViewById<UserEditText>(R.id.edt_signup_password)!!.text!!.toString().length < 8) {
            // Minimum of eight characters: a seven-character password shows enter_valid_password,
            // while "abc12345" passes.
            Toast.makeText(
                    this,
                    getString(R.string.enter_valid_password),
                    Toast.LENGTH_SHORT
            ).show()
        } else if (findViewById<UserEditText>(R.id.edt_signup_con_password).text.toString().length <= 0) {
            Toast.makeText(
                    this,
                    getString(R.string.enter_con_password),
                    Toast.LENGTH_SHORT
            ).show()
        } else if (findViewById<UserEditText>(R.id.edt_signup_con_password)!!.text!!.toString() == findViewById<UserEditText>(R.id.edt_signup_password)!!.text!!.toString()) {
            // Only way to return true: all earlier checks passed and the two password fields hold
            // identical strings. For example, passwords "abc12345" and "abc12346" reach here,
            // differ, and go to the mismatch toast.
            return true
        } else {

            Toast.makeText(
                    this,
                    getString(R.string.password_does_not_match),
                    Toast.LENGTH_SHORT
            ).show()
        }
        // Reached after any toast branch above.
        return false
    }

    /**
     * Shows the dialog, builds the parameter map from the current field values and enqueues the
     * request; Retrofit runs the call in the background and on Android delivers the callbacks on
     * the main thread, so they can touch views and start activities.
     */
    private fun CallSignupAPI() {
        mDialog = Utils.fcreateDialog(this)

        val call = APIHandler.getApiService().SignupApi(getSignupParams())

        call.enqueue(object : Callback<AuthData> {
            override fun onResponse(
                    call: Call<AuthData>,
                    response: Response<AuthData>
            ) {
                // Dismissed before any branching so that every path through onResponse closes the
                // dialog.
                if (mDialog != null)
                    mDialog!!.dismiss()
                // body holds parsed JSON only for HTTP success codes; status_code is a field
                // inside that body, checked separately from the HTTP status.
                if (response.body() != null) {
                    if (response.body()!!.status_code == 200) {
                        val gson = Gson()
                        // The whole user object is stored as JSON under PREF_USERDATA, in addition
                        // to the individual fields written below.
                        val json = gson.toJson(response.body()!!.data)
                        Pref.setValue(
                                this@SignupActivity,
                                Constants.PREF_USERDATA,
                                json
                        )

                        // Each user field from data is copied to its own preference key so other
                        // screens can read single values without parsing the JSON.
                        Pref.setValue(
                                this@SignupActivity,
                                Constants.PREF_USERID,
                                response.body()!!.data.id
                        )
                        Pref.setValue(
                                this@SignupActivity,
                                Constants.PREF_NAME,
                                response.body()!!.data.name
                        )
                        Pref.setValue(
                                this@SignupActivity,
                                Constants.PREF_EMAIL,
                                response.body()!!.data.email
                        )
                        Pref.setValue(
                                this@SignupActivity,
                                Constants.PREF_PHONE,
                                response.body()!!.data.phone
                        )
                        Pref.setValue(
                                this@SignupActivity,
                                Constants.PREF_ADDRESS,
                                response.body()!!.data.address
                        )
                        Pref.setValue(
                                this@SignupActivity,
                                Constants.PREF_DOB,
                                response.body()!!.data.dob
                        )
                        Pref.setValue(
                                this@SignupActivity,
                                Constants.PREF_COUNTRY,
                                response.body()!!.data.country
                        )
                        Pref.setValue(
                                this@SignupActivity,
                                Constants.PREF_PROFILE_PIC,
                                response.body()!!.data.profile_pic
                        )
                        Pref.setValue(
                                this@SignupActivity,
                                Constants.PREF_USER_TYPE,
                                response.body()!!.data.user_type
                        )
                        Pref.setValue(
                                this@SignupActivity,
                                Constants.PREF_LATITUDE,
                                response.body()!!.data.latitude
                        )
                        Pref.setValue(
                                this@SignupActivity,
                                Constants.PREF_LONGITUDE,
                                response.body()!!.data.longitude
                        )
                        Pref.setValue(
                                this@SignupActivity,
                                Constants.PREF_GENDER,
                                response.body()!!.data.gender
                        )
                        Pref.setValue(
                                this@SignupActivity,
                                Constants.PREF_STATUS,
                                response.body()!!.data.status
                        )
                        Pref.setValue(
                                this@SignupActivity,
                                Constants.PREF_CREATED_AT,
                                response.body()!!.data.created_at
                        )
                        Pref.setValue(
                                this@SignupActivity,
                                Constants.PREF_UPDATED_AT,
                                response.body()!!.data.updated_at
                        )
                        Pref.setValue(
                                this@SignupActivity,
                                Constants.PREF_ROLE,
                                response.body()!!.data.role
                        )
                        Pref.setValue(
                                this@SignupActivity,
                                Constants.PREF_ABOUT,
                                response.body()!!.data.about
                        )
                        Pref.setValue(
                                this@SignupActivity,
                                Constants.PREF_COVER,
                                response.body()!!.data.cover_img
                        )
                        // The token sits at the top level of the response, not inside data.
                        Pref.setValue(
                                this@SignupActivity,
                                Constants.PREF_TOKEN,
                                response.body()!!.token
                        )
                        // Marks this session as an email signup rather than a social login.
                        Pref.setValue(
                                this@SignupActivity,
                                Constants.PREF_IS_SOCIAL_LOGIN,
                                "0"
                        )
                        Toast.makeText(
                                this@SignupActivity,
                                "Signup successful",
                                Toast.LENGTH_LONG
                        ).show()
                        // MainActivity is started and this screen finished, so Back does not
                        // return to signup after the account exists.
                        val intent = Intent(
                                this@SignupActivity,
                                MainActivity::class.java
                        )
                        startActivity(intent)
                        finish()
                    } else if (response.errorBody() != null) {
                        val gson = Gson()
                        // fromErrorBody turns the error payload into an AuthData so its message
                        // can be shown; a null result falls back to the generic text.
                        val mError = gson.fromErrorBody(
                                response,
                                AuthData::class.java
                        )
                        Toast.makeText(
                                this@SignupActivity,
                                "" + (mError?.message ?: "Something is wrong, please try again"),
                                Toast.LENGTH_SHORT
                        ).show()
                    } else
                        Toast.makeText(
                            this@SignupActivity,
                            "" + (response.body()?.message ?: "Something is wrong, please try again"),
                            Toast.LENGTH_SHORT
                        ).show()
                } else {
                    // No parsed body, such as after a non-2xx HTTP status: the error payload's
                    // message is shown when it can be read, and the generic text otherwise.
                    if (response.errorBody() != null) {
                        val gson = Gson()
                        val mError = gson.fromErrorBody(
                                response,
                                AuthData::class.java
                        )
                        Toast.makeText(
                                this@SignupActivity,
                                "" + (mError?.message ?: "Something is wrong, please try again"),
                                Toast.LENGTH_SHORT
                        ).show()
                    } else
                        Toast.makeText(
                            this@SignupActivity,
                            "Something is wrong, please try again",
                            Toast.LENGTH_SHORT
                        ).show()
                }
            }

            // Called for transport failures, such as no connection, or when the response could not
            // be converted; the stack trace goes to the log and the user sees the generic message.
            override fun onFailure(call: Call<AuthData>, t: Throwable) {
                mDialog!!.dismiss()
                t.printStackTrace()
                Toast.makeText(this@SignupActivity, "Something is wrong, please try again", Toast.LENGTH_SHORT).show()
                t.cause
            }
        })
    }

    /**
     * Reads the fields as typed, without trimming, so the server gets exactly what isValidData
     * checked; the confirmation field is only compared locally and is never sent.
     */
    fun getSignupParams(): HashMap<String, String> {
        val params = HashMap<String, String>()
        params["name"] = findViewById<UserEditText>(R.id.edt_signup_name)!!.text.toString()
        params["email"] = findViewById<UserEditText>(R.id.edt_signup_email)!!.text.toString()
        params["password"] = findViewById<UserEditText>(R.id.edt_signup_password)!!.text.toString()
        // String concatenation turns the Int role into text, for example 3 becomes "3".
        params["role_id"] = "" + selected_role
        // Latitude and longitude are added only when the location permission produced a tracker;
        // otherwise both keys are left out of the map.
        if (::mGPS.isInitialized) {
            params["latitude"] = "" + mGPS.latitude
            params["longitude"] = "" + mGPS.longitude
        }
        // Device token saved earlier in preferences, or the given default when none is stored.
        params["device_token"] = "" + Pref.getValue(
                this@SignupActivity,
                Constants.PREF_DEVICE_TOKEN,
                ""
        )
        // Fixed device type value from Constants, sent with every signup.
        params["device"] = Constants.PREF_DEVICE_TYPE
        // Sends the device time zone as computed by Utils.getTimezone.
        params["timezone"] = Utils.getTimezone()

        return params
    }

    /* Private Functions */
    private fun hideShowPassword() {
        // The tag holds the drawable id currently shown; close_eye means the fields are masked, so
        // this branch shows the characters and switches the icon and tag to eye. The else branch
        // masks them again and sets close_eye.
        if (findViewById<ImageView>(R.id.iv_pwd_hide_showsign).tag == R.drawable.close_eye) {
            findViewById<ImageView>(R.id.iv_pwd_hide_showsign).setImageResource(R.drawable.eye)
            findViewById<ImageView>(R.id.iv_pwd_hide_showsign).tag = R.drawable.eye
            findViewById<UserEditText>(R.id.edt_signup_password).transformationMethod = HideReturnsTransformationMethod()
            findViewById<UserEditText>(R.id.edt_signup_con_password).transformationMethod = HideReturnsTransformationMethod()
        } else {
            findViewById<ImageView>(R.id.iv_pwd_hide_showsign).setImageResource(R.drawable.close_eye)
            findViewById<ImageView>(R.id.iv_pwd_hide_showsign).tag = R.drawable.close_eye
            findViewById<UserEditText>(R.id.edt_signup_password).transformationMethod = PasswordTransformationMethod()
            findViewById<UserEditText>(R.id.edt_signup_con_password).transformationMethod = PasswordTransformationMethod()
        }
        // Replacing the transformation method can move the cursor, so it is set to the trimmed
        // text length; for "abc " (four characters) it lands at 3, before the trailing space.
        findViewById<UserEditText>(R.id.edt_signup_password).setSelection(findViewById<UserEditText>(R.id.edt_signup_password).text.toString().trim().length)
        findViewById<UserEditText>(R.id.edt_signup_con_password).setSelection(findViewById<UserEditText>(R.id.edt_signup_con_password).text.toString().trim().length)
    }
}
