package com.app.arteills.activities

import android.app.ActionBar
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.AsyncTask
import android.os.Bundle
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.util.Log
import android.view.Gravity
import android.view.Window
import android.view.WindowManager
import android.webkit.CookieManager
import android.webkit.CookieSyncManager
import android.widget.LinearLayout
import android.widget.Toast

import androidx.core.app.ActivityCompat

import com.app.arteills.R
import com.app.arteills.model.AuthData
import com.app.arteills.uc.UserEditText
import com.app.arteills.uc.UserTextView
import com.app.arteills.utils.Constants
import com.app.arteills.utils.Constants.Companion.PREF_ABOUT
import com.app.arteills.utils.Constants.Companion.PREF_ADDRESS
import com.app.arteills.utils.Constants.Companion.PREF_COUNTRY
import com.app.arteills.utils.Constants.Companion.PREF_COVER
import com.app.arteills.utils.Constants.Companion.PREF_CREATED_AT
import com.app.arteills.utils.Constants.Companion.PREF_DEVICE_TOKEN
import com.app.arteills.utils.Constants.Companion.PREF_DEVICE_TYPE
import com.app.arteills.utils.Constants.Companion.PREF_DOB
import com.app.arteills.utils.Constants.Companion.PREF_EMAIL
import com.app.arteills.utils.Constants.Companion.PREF_GENDER
import com.app.arteills.utils.Constants.Companion.PREF_IS_SOCIAL_LOGIN
import com.app.arteills.utils.Constants.Companion.PREF_LATITUDE
import com.app.arteills.utils.Constants.Companion.PREF_LONGITUDE
import com.app.arteills.utils.Constants.Companion.PREF_NAME
import com.app.arteills.utils.Constants.Companion.PREF_PHONE
import com.app.arteills.utils.Constants.Companion.PREF_PROFILE_PIC
import com.app.arteills.utils.Constants.Companion.PREF_ROLE
import com.app.arteills.utils.Constants.Companion.PREF_STATUS
import com.app.arteills.utils.Constants.Companion.PREF_TOKEN
import com.app.arteills.utils.Constants.Companion.PREF_UPDATED_AT
import com.app.arteills.utils.Constants.Companion.PREF_USERDATA
import com.app.arteills.utils.Constants.Companion.PREF_USERID
import com.app.arteills.utils.Constants.Companion.PREF_USER_TYPE
import com.app.arteills.utils.Pref
import com.app.arteills.utils.UtilityActivity
import com.app.mia.utils.Utils
import com.app.mia.utils.fromErrorBody
import com.app.mia.webservices.APIHandler
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.Profile
import com.facebook.internal.CallbackManagerImpl
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.google.android.gms.auth.api.Auth
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.FirebaseApp
import com.google.firebase.iid.FirebaseInstanceId
import com.google.gson.Gson

import java.util.HashMap
import java.util.concurrent.atomic.AtomicReference

import kotlinx.android.synthetic.main.activity_login.*

import okhttp3.MultipartBody

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Drives four flows from one screen: email-and-password login, Facebook and Google tokens
 * exchanged with the app server, and a password-reset request. Each successful login writes the
 * same set of profile fields and the server token into Pref, then opens MainActivity and finishes
 * this screen. The server calls share the mDialog progress dialog and report server errors with
 * toasts.
 */
class LoginActivity : UtilityActivity() {

    /**
     * Request code for the Google account picker; onActivityResult compares against it to tell the
     * Google result apart from the Facebook one.
     */
    val RC_SIGN_IN = 101
    /**
     * Built in googleLoginIntialize during onCreate; signIn dereferences it with !!, so signIn
     * must not run before onCreate has finished.
     */
    var mGoogleSignInClient: GoogleSignInClient? = null
    /**
     * Progress dialog shared by every API call in this class. Each call replaces it with a new one
     * from Utils.fcreateDialog, and each callback dismisses whichever instance the field holds
     * when the reply arrives.
     */
    internal var mDialog: Dialog? = null
    /**
     * Kept as a field so the reset request's callback can close the reset sheet once the server
     * answers with status_code 200.
     */
    internal var forgot_dialog: Dialog? = null
    /**
     * Held so CallUpdateProfileAPI can dismiss the role-choice sheet after the role update
     * succeeds.
     */
    private var social_dialog: Dialog? = null
    /**
     * No method in this class assigns it; getSocialParams sends whatever it holds at call time
     * when the provider is google.
     */
    internal var google_token: String? = null
    /**
     * Set from the Facebook login result just before CallSocialAPI("facebook") reads it through
     * getSocialParams.
     */
    private var facebook_token: String? = null
    private var google_email: String? = null
    var accessToken: String? = null
    /**
     * Created in facebookSignIn; onActivityResult forwards the Facebook result to it, and while it
     * is still null the safe call skips that forward.
     */
    private var callbackManager: CallbackManager? = null

    companion object {
        private val TAG = LoginActivity.javaClass.simpleName
    }

    /**
     * The Google client is prepared first, Firebase is initialised, a device-token lookup is
     * started, and then the password toggle and the click listeners are wired.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        googleLoginIntialize()
        FirebaseApp.initializeApp(this)

        // The token lookup is asynchronous. Until its success listener stores the value under
        // PREF_DEVICE_TOKEN, getSigninParams and getSocialParams fall back to their own defaults,
        // so a very early tap on sign-in sends the default instead of a real token.
        FirebaseInstanceId.getInstance().instanceId
            .addOnSuccessListener(OnSuccessListener { instanceIdResult ->
                val deviceToken = instanceIdResult.token
                Pref.setValue(applicationContext, PREF_DEVICE_TOKEN, deviceToken)
                println("token:- asdnasl $deviceToken")
            })
        // Failure of the lookup goes to InstanceIdFailureListener; this class stores no token in
        // that case, so the defaults in the parameter builders stay in use.
        FirebaseInstanceId.getInstance().instanceId
            .addOnFailureListener(InstanceIdFailureListener)
        setWindowWhite()

        // Runs before init so the eye icon gets an image and a tag. If the view's tag is not
        // close_eye at this point, the else branch runs and the field starts masked, with the
        // closed-eye icon.
        hideShowPassword()
        init()

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // This is the Facebook SDK's login request code. Only RESULT_OK results are passed to
        // callbackManager, so a cancelled or failed Facebook dialog returns here without reaching
        // the FacebookCallback.
        if (requestCode == CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode()) {
            if (resultCode == Activity.RESULT_OK) {
                callbackManager?.onActivityResult(requestCode, resultCode, data)
            }
        } else if (requestCode == RC_SIGN_IN) {
            // Reads the chosen Google account from the picker's result intent. getResult throws
            // ApiException when the user backs out or sign-in fails, and that case is only logged.
            val task = GoogleSignIn.getSignedInAccountFromIntent(data)
            try {
                val account = task.getResult(ApiException::class.java)!!
                google_email = account.getEmail()
                // The account is handed to GoogleTokenTask on the AsyncTask background executor,
                // which keeps that work off the main thread.
                AsyncTask.execute(GoogleTokenTask(this, account))


            } catch (e: ApiException) {
                Log.w("TAG", "Google sign in failed", e)
            }

        }

    }

    /**
     * Wires the screen's buttons. Sign-in runs only when isValidData passes and
     * Utils.isNetworkConnected returns true; otherwise this listener sends nothing.
     */
    fun init() {
        // Sets the masked mode again after hideShowPassword has already run from onCreate.
        edt_signin_password.setTransformationMethod(PasswordTransformationMethod())
        ll_signin.setOnClickListener {
            if (isValidData())
            {
                if (Utils.isNetworkConnected(this))
                {
                    CallLoginAPI()
                }
            }
        }
        ll_signin_signup.setOnClickListener {
            val chngSt = Intent(this, SignupActivity::class.java)
            // Signup opens for a result under Constants.REQUEST_FOR_SIGNUP. onActivityResult in
            // this class has no branch for that code, so the result reaches only the superclass.
            startActivityForResult(chngSt, Constants.REQUEST_FOR_SIGNUP)
        }
        facebook.setOnClickListener {
            facebookSignIn()
        }
        google.setOnClickListener {
            signIn()
        }
        txt_signin_forgot.setOnClickListener {
            ForgotPassword()
        }

        // Each tap flips between masked and plain text through the tag check in hideShowPassword.
        iv_pwd_hide_show.setOnClickListener {

            hideShowPassword()
        }

    }

    /**
     * requestIdToken with the web client id asks for an ID token meant for a server, alongside the
     * email and the account id.
     */
    private fun googleLoginIntialize() {
        val gso =
            GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.default_web_client_id))
                .requestEmail()
                .requestId()
                .build()

        val mGoogleApiClient = GoogleApiClient.Builder(this)
            .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
            .build()
        if (mGoogleApiClient.isConnected()) {
            mGoogleApiClient.clearDefaultAccountAndReconnect().await()
        }

        // signIn uses this client to sign out and to build the picker intent.
        mGoogleSignInClient = GoogleSignIn.getClient(this, gso)

    }

    /**
     * The icon's tag records the current state. Tag close_eye means masked, so a tap switches to
     * plain text and sets tag eye. Any other tag, including none, switches to masked with tag
     * close_eye. Example: with tag close_eye, the eye icon appears and
     * HideReturnsTransformationMethod shows the text.
     */
    private fun hideShowPassword() {
        if (iv_pwd_hide_show.getTag() == R.drawable.close_eye) {
            iv_pwd_hide_show.setImageResource(R.drawable.eye)
            iv_pwd_hide_show.setTag(R.drawable.eye)
            edt_signin_password.setTransformationMethod(HideReturnsTransformationMethod())
        } else {
            iv_pwd_hide_show.setImageResource(R.drawable.close_eye)
            iv_pwd_hide_show.setTag(R.drawable.close_eye)
            edt_signin_password.setTransformationMethod(PasswordTransformationMethod())
        }
        // Puts the cursor at the end after the transformation change. The length is taken after
        // trim, so for the text "abc  " the cursor lands after "abc", before the trailing spaces.
        edt_signin_password.setSelection(edt_signin_password.getText().toString().trim().length)
    }

    /**
     * Signing out first drops the previously chosen account, so the picker asks for an account
     * again instead of reusing the last one.
     */
    private fun signIn() {
        mGoogleSignInClient!!.signOut()
        val signInIntent = mGoogleSignInClient!!.signInIntent
        startActivityForResult(signInIntent, RC_SIGN_IN)

    }

    /**
     * Checks run in order and stop at the first failure, each showing one toast. Example: an empty
     * email with an empty password shows only the enter-email toast. The email is not trimmed, and
     * the password check rejects only length 0, so a password made of spaces passes.
     */
    private fun isValidData(): Boolean {
        if (edt_signin_email.getText().toString().isEmpty()) {
            Toast.makeText(this, getString(R.string.enter_email_address), Toast.LENGTH_SHORT).show()
        } else if (!Utils.isValidEmail(edt_signin_email.getText().toString())) {
            Toast.makeText(this, getString(R.string.enter_valid_email_address), Toast.LENGTH_SHORT)
                .show()
        } else if (edt_signin_password.getText().toString().length == 0) {
            Toast.makeText(this, getString(R.string.enter_password), Toast.LENGTH_SHORT).show()
        } else {
            return true
        }
        return false
    }


    /**
     * Sends the credentials from getSigninParams. Success needs a parsed body with status_code
     * 200. Retrofit leaves the body null for non-2xx replies, and those go through errorBody and
     * fromErrorBody to read the server's message.
     */
    private fun CallLoginAPI() {
        mDialog = Utils.fcreateDialog(this)
        val apiService = APIHandler.getApiService()
        val call = apiService.LoginApi(getSigninParams())

        call.enqueue(object : Callback<AuthData> {
            override fun onResponse(call: Call<AuthData>, response: Response<AuthData>) {
                if (mDialog != null) mDialog!!.dismiss()
                // Example: an HTTP 200 reply whose status_code is 401 has a body but no errorBody,
                // so it ends in the generic toast below rather than the server's message.
                if (response.body() != null &&
                    response.body()!!.status_code
                    == 200
                ) {
                    // The whole data object is stored as JSON under PREF_USERDATA, and each field
                    // is also stored under its own key, so later readers can use either form.
                    val gson = Gson()
                    val userData = gson.toJson(response.body()!!.data)
                    Pref.setValue(this@LoginActivity, PREF_USERDATA, userData)
                    Pref.setValue(this@LoginActivity, PREF_USERID, response.body()!!.data.id)
                    Pref.setValue(this@LoginActivity, PREF_NAME, response.body()!!.data.name)
                    Pref.setValue(this@LoginActivity, PREF_EMAIL, response.body()!!.data.email)
                    Pref.setValue(this@LoginActivity, PREF_PHONE, response.body()!!.data.phone)
                    Pref.setValue(this@LoginActivity, PREF_ADDRESS, response.body()!!.data.address)
                    Pref.setValue(this@LoginActivity, PREF_DOB, response.body()!!.data.dob)
                    Pref.setValue(this@LoginActivity, PREF_COUNTRY, response.body()!!.data.country)
                    Pref.setValue(
                        this@LoginActivity,
                        PREF_PROFILE_PIC,
                        response.body()!!.data.profile_pic
                    )
                    Pref.setValue(
                        this@LoginActivity,
                        PREF_USER_TYPE,
                        response.body()!!.data.user_type
                    )
                    Pref.setValue(this@LoginActivity, PREF_LATITUDE, response.body()!!.data.latitude)
                    Pref.setValue(
                        this@LoginActivity,
                        PREF_LONGITUDE,
                        response.body()!!.data.longitude
                    )
                    Pref.setValue(this@LoginActivity, PREF_GENDER, response.body()!!.data.gender)
                    Pref.setValue(this@LoginActivity, PREF_STATUS, response.body()!!.data.status)
                    Pref.setValue(
                        this@LoginActivity,
                        PREF_CREATED_AT,
                        response.body()!!.data.created_at
                    )
                    Pref.setValue(
                        this@LoginActivity,
                        PREF_UPDATED_AT,
                        response.body()!!.data.updated_at
                    )
                    Pref.setValue(this@LoginActivity, PREF_ROLE, response.body()!!.data.role)
                    Pref.setValue(this@LoginActivity, PREF_ABOUT, response.body()!!.data.about)
                    Pref.setValue(this@LoginActivity, PREF_COVER, response.body()!!.data.cover_img)
                    // The token sits on the response root, not inside data.
                    Pref.setValue(this@LoginActivity, PREF_TOKEN, response.body()!!.token)
                    // "0" marks an email-and-password login; the social paths store "1" under the
                    // same key.
                    Pref.setValue(this@LoginActivity, PREF_IS_SOCIAL_LOGIN, "0")
                    Toast.makeText(this@LoginActivity, "Login successful", Toast.LENGTH_LONG).show()
                    val goToNext = Intent(this@LoginActivity, MainActivity::class.java)
                    startActivity(goToNext)
                    // finish removes the login screen, so Back from MainActivity does not return
                    // here.
                    finish()
                } else {
                    if (response.errorBody() != null) {
                        val gson = Gson()
                        val message = gson.fromErrorBody(
                            response,
                            AuthData::class.java
                        )
                        // Falls back to the generic text when no message can be read from the
                        // error body.
                        Toast.makeText(this@LoginActivity, "" + (message?.message ?: "Something is wrong, please try again"), Toast.LENGTH_SHORT)
                            .show()
                    } else
                        Toast.makeText(
                            this@LoginActivity,
                            "Something is wrong, please try again",
                            Toast.LENGTH_SHORT
                        ).show()
                }


            }

            // A network or parsing failure only dismisses the progress dialog and prints the stack
            // trace; no toast is shown.
            override fun onFailure(call: Call<AuthData>, t: Throwable) {
                mDialog!!.dismiss()
                t.printStackTrace()
                t.cause
            }
        })
    }

    /**
     * Builds the login parameters. device_token comes from Pref, with a fixed default if the
     * Firebase token has not been stored yet. device carries the PREF_DEVICE_TYPE constant itself
     * as its value, and timezone comes from Utils.getTimezone.
     */
    fun getSigninParams(): HashMap<String, String> {
        val params = HashMap<String, String>()
        params.put("email", edt_signin_email.getText().toString())
        params.put("password", edt_signin_password.getText().toString())
        params.put("device_token",
            "" + Pref.getValue(this@LoginActivity, PREF_DEVICE_TOKEN,
                "DEVICE_TOKEN_PLACEHOLDER")
        )
        params.put("device", PREF_DEVICE_TYPE)
        params.put("timezone", Utils.getTimezone())
        return params
    }

    /**
     * socialType chooses which stored token getSocialParams sends. The AuthData reply then decides
     * between logging in directly and asking the user for a role.
     */
    fun CallSocialAPI(socialType: String) {
        mDialog = Utils.fcreateDialog(this)
        val apiService = APIHandler.getApiService()
        val call = apiService.SocialApi(getSocialParams(socialType))

        call.enqueue(object : Callback<AuthData> {
            override fun onResponse(call: Call<AuthData>, response: Response<AuthData>) {
                if (mDialog != null) mDialog!!.dismiss()
                if (response.body() != null && response.body()!!.status_code == 200) {
                    // Only a role that is present and is neither 0 nor 1 counts as complete.
                    // Example: role 2 saves the profile and opens MainActivity. Role 0, role 1 or
                    // a null role opens the role picker with the returned token, and nothing is
                    // stored yet.
                    if (response.body()!!.data.role != null &&
                        !(response.body()!!.data.role == 0 ||
                                response.body()!!.data.role == 1)
                    ) {
                        val gson = Gson()
                        val userData = gson.toJson(response.body()!!.data)
                        Pref.setValue(this@LoginActivity, PREF_USERDATA, userData)
                        Pref.setValue(this@LoginActivity, PREF_USERID, response.body()!!.data.id)
                        Pref.setValue(this@LoginActivity, PREF_NAME, response.body()!!.data.name)
                        Pref.setValue(this@LoginActivity, PREF_EMAIL, response.body()!!.data.email)
                        Pref.setValue(this@LoginActivity, PREF_PHONE, response.body()!!.data.phone)
                        Pref.setValue(this@LoginActivity,
                            PREF_ADDRESS,
                            response.body()!!.data.address)
                        Pref.setValue(this@LoginActivity, PREF_DOB, response.body()!!.data.dob)
                        Pref.setValue(this@LoginActivity,
                            PREF_COUNTRY,
                            response.body()!!.data.country)
                        Pref.setValue(this@LoginActivity,
                            PREF_PROFILE_PIC,
                            response.body()!!.data.profile_pic)
                        Pref.setValue(this@LoginActivity,
                            PREF_USER_TYPE,
                            response.body()!!.data.user_type)
                        Pref.setValue(this@LoginActivity,
                            PREF_LATITUDE,
                            response.body()!!.data.latitude)
                        Pref.setValue(this@LoginActivity,
                            PREF_LONGITUDE,
                            response.body()!!.data.longitude)
                        Pref.setValue(this@LoginActivity, PREF_GENDER, response.body()!!.data.gender)
                        Pref.setValue(this@LoginActivity, PREF_STATUS, response.body()!!.data.status)
                        Pref.setValue(this@LoginActivity,
                            PREF_CREATED_AT,
                            response.body()!!.data.created_at)
                        Pref.setValue(this@LoginActivity,
                            PREF_UPDATED_AT,
                            response.body()!!.data.updated_at)
                        Pref.setValue(this@LoginActivity, PREF_ROLE, response.body()!!.data.role)
                        Pref.setValue(this@LoginActivity, PREF_ABOUT, response.body()!!.data.about)
                        Pref.setValue(this@LoginActivity,
                            PREF_COVER,
                            response.body()!!.data.cover_img)
                        Pref.setValue(this@LoginActivity, PREF_TOKEN, response.body()!!.token)
                        Pref.setValue(this@LoginActivity, PREF_IS_SOCIAL_LOGIN, "1")
                        Toast.makeText(this@LoginActivity, "Login successful", Toast.LENGTH_LONG)
                            .show()
                        val goToNext = Intent(this@LoginActivity, MainActivity::class.java)
                        startActivity(goToNext)
                        finish()

                    } else {
                        // The token is passed on rather than saved, so it is stored only after
                        // CallUpdateProfileAPI succeeds.
                        SocialUserType(response.body()!!.token)
                    }


                } else {
                    if (response.errorBody() != null) {
                        val gson = Gson()
                        val message = gson.fromErrorBody(
                            response,
                            AuthData::class.java
                        )
                        Toast.makeText(this@LoginActivity, "" + (message?.message ?: "Something is wrong, please try again"), Toast.LENGTH_SHORT)
                            .show()
                    } else
                        Toast.makeText(
                            this@LoginActivity,
                            "Something is wrong, please try again",
                            Toast.LENGTH_SHORT
                        ).show()
                }


            }

            override fun onFailure(call: Call<AuthData>, t: Throwable) {
                mDialog!!.dismiss()
                t.printStackTrace()
                t.cause
            }
        })
    }

    /**
     * Only "facebook" and "google" match, ignoring case; any other value leaves out provider and
     * access_token. A null token becomes the text "null" through the string concatenation. Unlike
     * getSigninParams, a missing device token defaults to an empty string.
     */
    fun getSocialParams(socialType: String): HashMap<String, String> {
        val params = HashMap<String, String>()
        if (socialType.equals("facebook", ignoreCase = true)) {
            params.put("provider", "facebook")
            params.put("access_token", "" + facebook_token)
        } else if (socialType.equals("google", ignoreCase = true)) {
            params.put("provider", "google")
            params.put("access_token", "" + google_token)
        }
        params.put("device", PREF_DEVICE_TYPE)
        params.put("device_token",
            "" + Pref.getValue(this@LoginActivity, PREF_DEVICE_TOKEN, ""))
        params.put("timezone", Utils.getTimezone())

        return params
    }

    /**
     * Shows a bottom sheet that asks a social user for a role. The views are wrapped in
     * AtomicReference so the same references can go to the listener classes and to the inline
     * lambda. selected_role is the shared cell that the confirm button reads.
     */
    private fun SocialUserType(token: String) {
        social_dialog = Dialog(this, R.style.DialogSlideAnim)
        social_dialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        social_dialog!!.setContentView(R.layout.dialog_usertype)
        val ll_social_artist = AtomicReference<LinearLayout?>(
            social_dialog!!.findViewById(R.id.ll_social_artist) as LinearLayout)
        val ll_social_artlover = AtomicReference<LinearLayout?>(
            social_dialog!!.findViewById(R.id.ll_social_artlover) as LinearLayout)
        val ll_social_both = AtomicReference<LinearLayout?>(
            social_dialog!!.findViewById(R.id.ll_social_both) as LinearLayout)
        val ll_social = social_dialog!!.findViewById(R.id.ll_social) as UserTextView
        val txt_social_artist = AtomicReference<UserTextView?>(
            social_dialog!!.findViewById(R.id.txt_social_artist) as UserTextView)
        val txt_social_artlover = AtomicReference<UserTextView?>(
            social_dialog!!.findViewById(R.id.txt_social_artlover) as UserTextView)
        val txt_social_both = AtomicReference<UserTextView?>(
            social_dialog!!.findViewById(R.id.txt_social_both) as UserTextView)

        social_dialog!!.setCanceledOnTouchOutside(true)
        social_dialog!!.setCancelable(true)
        // Hides the soft keyboard, stretches the sheet to full width at the bottom of the screen,
        // and makes the window background transparent.
        social_dialog!!.getWindow()?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
        social_dialog!!.getWindow()
            ?.setLayout(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT)
        social_dialog!!.getWindow()?.setGravity(Gravity.BOTTOM)
        social_dialog!!.getWindow()?.setBackgroundDrawableResource(R.color.transparent)
        // Starts at 2, so confirming without tapping any option sends role 2. The both option sets
        // 4, and the artist and art-lover listeners receive the same cell.
        val selected_role = AtomicReference<Int?>(2)

        ll_social_artist.get()!!.setOnClickListener(SocialArtistClickListener(this,
            ll_social_artist,
            ll_social_artlover,
            ll_social_both,
            txt_social_artist,
            txt_social_artlover,
            txt_social_both,
            selected_role))
        ll_social_artlover.get()!!.setOnClickListener(SocialArtLoverClickListener(this,
            ll_social_artist,
            ll_social_artlover,
            ll_social_both,
            txt_social_artist,
            txt_social_artlover,
            txt_social_both,
            selected_role))
        // Highlights the both option with the filled background and white text, resets the other
        // two options to the bordered style, and records role 4.
        ll_social_both.get()!!.setOnClickListener {
            ll_social_artist.get()!!.setBackgroundResource(R.drawable.rounded_border_gradient)
            ll_social_artlover.get()!!.setBackgroundResource(R.drawable.rounded_border_gradient)
            ll_social_both.get()!!.setBackgroundResource(R.drawable.rounded_gradient_button)
            txt_social_artist.get()!!.setTextColor(getResources().getColor(R.color.colorPrimary))
            txt_social_artlover.get()!!.setTextColor(getResources().getColor(R.color.colorPrimary))
            txt_social_both.get()!!.setTextColor(getResources().getColor(R.color.white))
            selected_role.set(4)
        }
        // Confirm sends whatever role selected_role holds. The sheet stays open unless the update
        // succeeds.
        ll_social.setOnClickListener {
            CallUpdateProfileAPI(selected_role.get()!!, token)
        }
        social_dialog!!.show()
    }

    /**
     * Sends role_id as a multipart form field, with the social token in a Bearer header. On
     * success the returned profile is stored as in the other login paths, but PREF_TOKEN takes the
     * token passed in, not a token from this reply.
     */
    private fun CallUpdateProfileAPI(selected_role: Int, token: String) {
        val body = MultipartBody.Builder().setType(MultipartBody.FORM).apply {
            // Appending an empty string gives the plain decimal text, so role 4 is sent as "4".
            addFormDataPart("role_id", selected_role.toString() + "")
        }.build()
        mDialog = Utils.fcreateDialog(this)
        val apiService = APIHandler.getApiService()
        val call = apiService.UpdateProfileApi(body, "Bearer " + token)

        call.enqueue(object : Callback<AuthData> {
            override fun onResponse(call: Call<AuthData>, response: Response<AuthData>) {
                if (mDialog != null) mDialog!!.dismiss()
                if (response.body() != null &&
                    response.body()!!.status_code
                    == 200
                ) {
                    val gson = Gson()
                    val userData = gson.toJson(response.body()!!.data)
                    Pref.setValue(this@LoginActivity, PREF_USERDATA, userData)
                    Pref.setValue(this@LoginActivity, PREF_USERID, response.body()!!.data.id)
                    Pref.setValue(this@LoginActivity, PREF_NAME, response.body()!!.data.name)
                    Pref.setValue(this@LoginActivity, PREF_EMAIL, response.body()!!.data.email)
                    Pref.setValue(this@LoginActivity, PREF_PHONE, response.body()!!.data.phone)
                    Pref.setValue(this@LoginActivity, PREF_ADDRESS, response.body()!!.data.address)
                    Pref.setValue(this@LoginActivity, PREF_DOB, response.body()!!.data.dob)
                    Pref.setValue(this@LoginActivity, PREF_COUNTRY, response.body()!!.data.country)
                    Pref.setValue(
                        this@LoginActivity,
                        PREF_PROFILE_PIC,
                        response.body()!!.data.profile_pic
                    )
                    Pref.setValue(
                        this@LoginActivity,
                        PREF_USER_TYPE,
                        response.body()!!.data.user_type
                    )
                    Pref.setValue(this@LoginActivity, PREF_LATITUDE, response.body()!!.data.latitude)
                    Pref.setValue(
                        this@LoginActivity,
                        PREF_LONGITUDE,
                        response.body()!!.data.longitude
                    )
                    Pref.setValue(this@LoginActivity, PREF_GENDER, response.body()!!.data.gender)
                    Pref.setValue(this@LoginActivity, PREF_STATUS, response.body()!!.data.status)
                    Pref.setValue(
                        this@LoginActivity,
                        PREF_CREATED_AT,
                        response.body()!!.data.created_at
                    )
                    Pref.setValue(
                        this@LoginActivity,
                        PREF_UPDATED_AT,
                        response.body()!!.data.updated_at
                    )
                    Pref.setValue(this@LoginActivity, PREF_ROLE, response.body()!!.data.role)
                    Pref.setValue(this@LoginActivity, PREF_ABOUT, response.body()!!.data.about)
                    Pref.setValue(this@LoginActivity, PREF_COVER, response.body()!!.data.cover_img)
                    Pref.setValue(this@LoginActivity, PREF_TOKEN, token)
                    Pref.setValue(this@LoginActivity, PREF_IS_SOCIAL_LOGIN, "1")
                    Toast.makeText(this@LoginActivity, "Login successful", Toast.LENGTH_LONG).show()
                    social_dialog?.dismiss()
                    val goToNext = Intent(this@LoginActivity, MainActivity::class.java)
                    startActivity(goToNext)
                    finish()
                } else {
                    // A 401 with an error body is handled as an expired token. All prefs are
                    // cleared, session cookies are removed and Facebook is logged out. A fresh
                    // LoginActivity then starts while finishAffinity closes this task's
                    // activities.
                    if (response.errorBody() != null && response.code() == 401) {
                        Toast.makeText(
                            this@LoginActivity,
                            "Token has expired", Toast.LENGTH_SHORT
                        ).show()
                        Pref.clearAll(this@LoginActivity)
                        CookieSyncManager.createInstance(this@LoginActivity)
                        val cookieManager = CookieManager.getInstance()
                        cookieManager.removeSessionCookie()
                        if (LoginManager.getInstance() != null) {
                            LoginManager.getInstance().logOut()
                        }
                        val goToLogin = Intent(this@LoginActivity, LoginActivity::class.java)
                        startActivity(goToLogin)
                        ActivityCompat.finishAffinity(this@LoginActivity)

                    } else if (response.errorBody() != null) {
                        val gson = Gson()
                        val message = gson.fromErrorBody(
                            response,
                            AuthData::class.java
                        )
                        Toast.makeText(this@LoginActivity, "" + (message?.message ?: "Something is wrong, please try again"), Toast.LENGTH_SHORT)
                            .show()
                    } else
                        Toast.makeText(
                            this@LoginActivity,
                            "Something is wrong, please try again",
                            Toast.LENGTH_SHORT
                        ).show()
                }


            }

            override fun onFailure(call: Call<AuthData>, t: Throwable) {
                mDialog!!.dismiss()
                t.printStackTrace()
                t.cause
            }
        })
    }

    /**
     * Shows a bottom sheet for the reset request. The email is checked first for being non-empty
     * and then for format, with the error shown on the field rather than as a toast; only a valid
     * address reaches ForgotpassAPI.
     */
    private fun ForgotPassword() {
        forgot_dialog = Dialog(this@LoginActivity, R.style.DialogSlideAnim)
        forgot_dialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        forgot_dialog!!.setContentView(R.layout.dialog_forgot_password)
        val edt_forgot_email = forgot_dialog!!.findViewById(R.id.edt_forgot_email) as UserEditText
        val ll_forgot = forgot_dialog!!.findViewById(R.id.ll_forgot) as UserTextView

        forgot_dialog!!.setCanceledOnTouchOutside(true)
        forgot_dialog!!.setCancelable(true)
        forgot_dialog!!.getWindow()?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
        forgot_dialog!!.getWindow()
            ?.setLayout(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT)
        forgot_dialog!!.getWindow()?.setGravity(Gravity.BOTTOM)
        forgot_dialog!!.getWindow()?.setBackgroundDrawableResource(R.color.transparent)

        ll_forgot.setOnClickListener {
            if (edt_forgot_email.getText().toString().length > 0) {
                if (Utils.isValidEmail(edt_forgot_email.getText().toString())) {
                    ForgotpassAPI(edt_forgot_email.getText().toString())
                } else {
                    edt_forgot_email.setError(getString(R.string.enter_valid_email_address))
                    edt_forgot_email.requestFocus()
                }
            } else {
                edt_forgot_email.setError(getString(R.string.enter_email_address))
                edt_forgot_email.requestFocus()

            }
        }
        forgot_dialog!!.show()
    }

    /**
     * Posts the email built by ForgotPass. The progress dialog is dismissed only if it is still
     * showing. On status_code 200 the reset sheet closes and the server's message is shown; on any
     * error the sheet stays open, so the address can be corrected and sent again.
     */
    private fun ForgotpassAPI(toString: String) {
        mDialog = Utils.fcreateDialog(this)
        val apiService = APIHandler.getApiService()
        val call = apiService.ForgotApi(ForgotPass(toString))

        call.enqueue(object : Callback<AuthData> {
            override fun onResponse(call: Call<AuthData>, response: Response<AuthData>) {
                if (mDialog != null) {
                    if (mDialog!!.isShowing())
                        mDialog!!.dismiss()
                }
                if (response.body() != null &&
                    response.body()!!.status_code
                    == 200
                ) {
                    if (forgot_dialog != null) {
                        if (forgot_dialog!!.isShowing) {
                            forgot_dialog!!.dismiss()
                        }
                    }
                    Toast.makeText(
                        this@LoginActivity,
                        "" + response.body()!!.message,
                        Toast.LENGTH_SHORT
                    ).show()
                } else {
                    if (response.errorBody() != null) {
                        val gson = Gson()
                        val message = gson.fromErrorBody(
                            response,
                            AuthData::class.java
                        )
                        Toast.makeText(this@LoginActivity, "" + (message?.message ?: "Something is wrong, please try again"), Toast.LENGTH_SHORT)
                            .show()
                    } else
                        Toast.makeText(
                            this@LoginActivity,
                            "Something is wrong, please try again",
                            Toast.LENGTH_SHORT
                        ).show()
                }


            }

            override fun onFailure(call: Call<AuthData>, t: Throwable) {
                mDialog!!.dismiss()
                t.printStackTrace()
                t.cause
            }
        })
    }

    /**
     * Builds the one-entry body for the reset endpoint.
     */
    private fun ForgotPass(toString: String): HashMap<String, String> {
        val params = HashMap<String, String>()
        params.put("email", toString)
        return params
    }

    /**
     * Login is requested before callbackManager is created and registered. The result comes back
     * later through onActivityResult, so both steps are done by the time it arrives.
     */
    private fun facebookSignIn() {
        Profile.getCurrentProfile()
        // Asks for the public_profile and email read permissions.
        LoginManager.getInstance().logInWithReadPermissions(this, listOf("public_profile", "email"))
        callbackManager = CallbackManager.Factory.create()
        LoginManager.getInstance()
            .registerCallback(callbackManager, object : FacebookCallback<LoginResult> {
                override fun onSuccess(loginResult: LoginResult) {
                    // This local accessToken shadows the class field of the same name; only the
                    // token string is kept, in facebook_token.
                    val accessToken = loginResult.accessToken
                    Log.d("account", accessToken.userId)
                    facebook_token = loginResult.accessToken.token
                    CallSocialAPI("facebook")
                }

                // Cancel and error only log; they show no toast and make no server call.
                override fun onCancel() {
                    Log.e("facebook_token", "")
                }

                override fun onError(error: FacebookException) {
                    error.printStackTrace()
                }
            })
    }

}
