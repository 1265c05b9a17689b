package com.app.arteills.activities

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.webkit.CookieManager
import android.webkit.CookieSyncManager
import android.widget.Toast

import androidx.core.app.ActivityCompat

import com.app.arteills.R
import com.app.arteills.model.ArtResData
import com.app.arteills.model.AuthData
import com.app.arteills.model.FriendData
import com.app.arteills.model.FriendResData
import com.app.arteills.model.LogoutModel
import com.app.arteills.model.UserData
import com.app.arteills.uc.UserEditText
import com.app.arteills.uc.UserTextView
import com.app.arteills.utils.Constants
import com.app.arteills.utils.Pref
import com.app.arteills.utils.UtilityActivity
import com.app.mia.utils.Utils
import com.app.mia.utils.fromErrorBody
import com.app.mia.webservices.APIHandler
import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.facebook.login.LoginManager
import com.google.gson.Gson

import kotlinx.android.synthetic.main.activity_my_profile.*

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Shows one profile in one of two modes chosen by the "from" intent extra: "my" loads the
 * signed-in user's profile from the server, and "other" renders a UserData parcel passed in by the
 * caller without a network call. Every API method here follows the same pattern. It shows a
 * progress dialog, sends the saved token as a Bearer header, and enqueues a Retrofit call. The
 * callback then dismisses the dialog and either updates userData and the views, or handles the
 * error. A 401 wipes the local session and returns to LoginActivity.
 */
class MyProfileActivity : UtilityActivity() {
    /**
     * Holds the progress dialog of the most recently started request. Each API method overwrites
     * it, so a callback only dismisses whichever dialog was created last.
     */
    var mDialog: Dialog? = null
    /**
     * Set to true only after EditProfileActivity returns RESULT_OK in "my" mode. onBack then
     * reports RESULT_OK so the caller knows the profile changed.
     */
    var is_edit: Boolean = false
    /**
     * Assigned only in ChangePassword. ChangepassAPI reads it on success, which is safe because
     * ChangepassAPI is only reached from the dialog's own button.
     */
    lateinit var change_dialog: Dialog
    /**
     * The profile currently on screen. It is replaced by the edit result, the GetProfile response
     * or the intent parcel. The follow calls also rewrite its connections list in place.
     */
    var userData: UserData? = null
    /**
     * Compared case-insensitively against "my" and "other". If the intent has no "from" extra it
     * stays empty: init then loads nothing, and the "my" branches in onActivityResult never run.
     */
    var from: String? = ""
    /**
     * List index supplied by the caller in "other" mode. It is sent back unchanged by onBack so
     * the caller can find the row to update.
     */
    var position: Int? = 0
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_profile)
        // init has to run after setContentView because the synthetic view properties it uses look
        // up views in the inflated layout.
        init()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful edit takes the first branch. Every other result, including a cancelled
        // edit or a return from the followers, following, blocked or notification screens, falls
        // into the else branch and reloads the profile when in "my" mode. For example, returning
        // from FriendsActivity refreshes the follower and following counts.
        if (requestCode == Constants.REQUEST_FOR_EDIT_PROFILE && resultCode == Activity.RESULT_OK) {
            if (from.equals("my", true)) {
                is_edit = true
                // Uses the UserData returned by the edit screen directly, with no server round
                // trip. If that extra is absent, userData becomes null and renderData leaves every
                // view as it was.
                userData = data?.getParcelableExtra<UserData>("userData")
                renderData()
            }
        } else {
            if (from.equals("my", true)) {
                CallGetProfileAPI()
            }
        }
    }

    override fun onBackPressed() {
        // onBack sets the result and calls finish before super.onBackPressed runs, so the result
        // is already in place when the activity closes.
        onBack()
        super.onBackPressed()
    }

    fun onBack() {
        // In "other" mode the result is always RESULT_OK and carries position and the possibly
        // changed userData, so the caller can refresh that list item with the new connection
        // state.
        if (from.equals("other", true)) {
            var intent = Intent()
            intent.putExtra("position", position)
            intent.putExtra("userData", userData)
            setResult(Activity.RESULT_OK, intent)
        } else {
            // In "my" mode a result is set only after an edit. Otherwise the activity closes with
            // whatever result the framework defaults to.
            if (is_edit) {
                setResult(Activity.RESULT_OK)
            }
        }
        finish()

    }

    fun init() {
        iv_profile_back.setOnClickListener {
            onBack()
        }
        iv_profile_edit.setOnClickListener {
            var intent = Intent(this@MyProfileActivity, EditProfileActivity::class.java)
            startActivityForResult(intent, Constants.REQUEST_FOR_EDIT_PROFILE)
        }
        ll_profile_followers.setOnClickListener {
            // The follower list only opens on the signed-in user's own profile. This compares
            // userData.id with the stored PREF_USERID string. When userData is null, the nullable
            // equals compares null with a non-null string and returns false, so the tap does
            // nothing.
            if (userData?.id.equals(Pref.getValue(this@MyProfileActivity, Constants.PREF_USERID, "").toString())) {
                var intent = Intent(this@MyProfileActivity, FriendsActivity::class.java)
                intent.putExtra("listType", "followers")
                if (userData != null) {
                    // Passes the follower list already held in userData, so FriendsActivity does
                    // not need to fetch it first.
                    intent.putParcelableArrayListExtra("followers", userData?.follower)
                }
                startActivityForResult(intent, Constants.REQUEST_FOR_FOLLOWERS)
            }
        }
        ll_profile_following.setOnClickListener {
            // Uses the same own-profile check as the followers row, but passes the following list
            // under the "following" key.
            if (userData?.id.equals(Pref.getValue(this@MyProfileActivity, Constants.PREF_USERID, "").toString())) {
                var intent = Intent(this@MyProfileActivity, FriendsActivity::class.java)
                intent.putExtra("listType", "following")
                if (userData != null) {
                    intent.putParcelableArrayListExtra("following", userData?.following)
                }
                startActivityForResult(intent, Constants.REQUEST_FOR_FOLLOWING)
            }
        }
        ll_profile_blocked.setOnClickListener {
            // Unlike the two rows above, the blocked list opens with no id check and no list in
            // the intent.
            var intent = Intent(this@MyProfileActivity, FriendsActivity::class.java)
            intent.putExtra("listType", "blocked")
            startActivityForResult(intent, Constants.REQUEST_FOR_BLOCKED)
        }
        // Logout and follow taps are handled by separate listener objects that receive this
        // activity.
        ll_profile_logout.setOnClickListener(LogoutClickListener(this@MyProfileActivity))
        ll_profile_change_password.setOnClickListener {
            ChangePassword()
        }
        iv_profile_notification.setOnClickListener {
            var intent = Intent(this@MyProfileActivity, NotificationActivity::class.java)
            startActivityForResult(intent, Constants.REQUEST_FOR_NOTIFICATION)
        }
        tv_profile_follow.setOnClickListener(ProfileFollowClickListener(this@MyProfileActivity))
        // Picks the data source only after all listeners are attached. Without a "from" extra no
        // data is loaded at all.
        if (intent.hasExtra("from")) {
            from = intent.getStringExtra("from")
            if (from.equals("other", true)) {
                userData = intent.getParcelableExtra<UserData>("userData")
                position = intent.getIntExtra("position", 0)
                // Renders straight from the parcel. The other user's profile is not refetched
                // here.
                renderDataOther()
            } else {
                // Any value other than "other", including "my", fetches the signed-in user's
                // profile.
                CallGetProfileAPI()
            }
        }
    }


    /**
     * Posts the device token to the logout endpoint. The local session is wiped on three outcomes:
     * a 200 body, any failure without an error body, and a 401. Wiping means clearing prefs,
     * clearing session cookies, logging out of Facebook and opening LoginActivity. Only a non-401
     * error body keeps the user signed in and shows the server's message.
     */
    internal fun CallLogOutAPI() {
        mDialog = Utils.fcreateDialog(this@MyProfileActivity)
        // If getApiService returns null, call is null and no request is sent.
        val call = APIHandler.getApiService()?.Logout(getSigninParams(), "Bearer " + Pref.getValue(this@MyProfileActivity, Constants.PREF_TOKEN, ""))
        call?.enqueue(object : Callback<LogoutModel> {
            override fun onResponse(call: Call<LogoutModel>, response: Response<LogoutModel>) {
                mDialog?.dismiss()
                // Success needs both a parsed body and status_code 200 inside that body, not just
                // an HTTP 2xx.
                if (response.body() != null && response.body()?.status_code == 200) {
                    Pref.clearAll(this@MyProfileActivity)
                    CookieSyncManager.createInstance(this@MyProfileActivity)
                    val cookieManager = CookieManager.getInstance()
                    cookieManager.removeSessionCookie()
                    LoginManager.getInstance()?.logOut()
                    val i = Intent(this@MyProfileActivity, LoginActivity::class.java)
                    startActivity(i)
                    // finishAffinity closes this activity and the ones below it in the task that
                    // share its affinity, so pressing back on the login screen cannot return to
                    // the profile.
                    finishAffinity()
                } else {
                    // A 401 falls through to the else branch and logs out locally, since the token
                    // is already rejected by the server.
                    if (response.errorBody() != null && response.code() != 401) {
                        val gson = Gson()
                        val error = gson.fromErrorBody(response, LogoutModel::class.java)
                        // Shows the generic text when the error body cannot be parsed or has no
                        // message.
                        Toast.makeText(this@MyProfileActivity, "" + (error?.message ?: "Something is wrong, please try again"), Toast.LENGTH_SHORT).show()

                    } else {
                        Pref.clearAll(this@MyProfileActivity)
                        CookieSyncManager.createInstance(this@MyProfileActivity)
                        val cookieManager = CookieManager.getInstance()
                        cookieManager.removeSessionCookie()
                        LoginManager.getInstance()?.logOut()
                        val i = Intent(this@MyProfileActivity, LoginActivity::class.java)
                        startActivity(i)
                        finishAffinity()
                    }
                }
            }

            override fun onFailure(call: Call<LogoutModel>, t: Throwable) {
                // On a transport failure the dialog is closed and the stack trace is printed. No
                // message is shown and the user stays signed in.
                mDialog!!.dismiss()
                t.printStackTrace()
                var cause = t.cause
            }
        })
    }

    /**
     * Builds the single-field form body for logout. The stored device token is converted to a
     * string by concatenating it onto "".
     */
    fun getSigninParams(): HashMap<String, String> {
        var params = HashMap<String, String>()
        params.put("device_token", "" + Pref.getValue(this@MyProfileActivity, Constants.PREF_DEVICE_TOKEN, ""))
        return params
    }

    /**
     * Fills every view from userData. Optional text rows are hidden when empty. Owner-only
     * controls are shown only on the user's own profile. Both images load through Glide, the
     * counts come from list sizes, the follow button label comes from the first connection, and
     * the follower and following rows are shown according to the stored role.
     */
    fun renderData() {
        // Copying the property into a local lets the null check smart-cast userData for the whole
        // block, which Kotlin does not allow on a mutable property.
        var userData = userData
        if (userData != null) {
            // An empty string is treated like null. The name row is never hidden, only cleared,
            // while the mail, about and mobile rows are hidden.
            if (userData.name != null && !userData.name.equals("")) {
                txt_profile_name?.setText("" + userData.name)
            } else {
                txt_profile_name?.setText("")
            }
            if (userData.email != null && !userData.email.equals("")) {
                txt_profile_mail?.setText("" + userData.email)
                ll_profile_mail?.visibility = View.VISIBLE
            } else {
                txt_profile_mail?.setText("")
                ll_profile_mail?.visibility = View.GONE
            }
            if (userData.about != null && !userData.about.equals("")) {
                txt_profile_about?.setText("" + userData.about)
                ll_profile_about?.visibility = View.VISIBLE
            } else {
                txt_profile_about?.setText("")
                ll_profile_about?.visibility = View.GONE
            }
            if (userData.phone != null && !userData.phone.equals("")) {
                txt_profile_mobile?.setText("" + userData.phone)
                ll_profile_mobile?.visibility = View.VISIBLE
            } else {
                txt_profile_mobile.setText("")
                ll_profile_mobile?.visibility = View.GONE
            }
            // An own profile is detected by matching the shown id against PREF_USERID. Edit,
            // logout and change-password controls appear only in that case, and the follow button
            // only otherwise.
            if (userData.id.equals(Pref.getValue(this@MyProfileActivity, Constants.PREF_USERID, "").toString())) {
                // Change password is hidden when the stored PREF_IS_SOCIAL_LOGIN value equals "1".
                if (Pref.getValue(this@MyProfileActivity, Constants.PREF_IS_SOCIAL_LOGIN, "").toString().equals("1")) {
                    ll_profile_change_password?.visibility = View.GONE
                } else {
                    ll_profile_change_password?.visibility = View.VISIBLE
                }
                iv_profile_edit?.visibility = View.VISIBLE
                tv_profile_follow?.visibility = View.GONE
                ll_profile_logout?.visibility = View.VISIBLE
            } else {
                ll_profile_change_password?.visibility = View.GONE
                iv_profile_edit?.visibility = View.GONE
                tv_profile_follow?.visibility = View.VISIBLE
                ll_profile_logout?.visibility = View.GONE

            }
            // DiskCacheStrategy.ALL keeps both the downloaded original and the transformed result
            // on disk. The placeholder shows while loading and the error drawable shows if loading
            // fails.
            var cover_options = RequestOptions()
                    .centerCrop()
                    .placeholder(R.drawable.cover_bg)
                    .error(R.drawable.cover_bg)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .priority(Priority.HIGH)
            // Glide.with throws for a destroyed activity, which can happen when a network response
            // arrives after the screen closed. The catch keeps that from crashing the app.
            try {
                // Because of the "" + prefix, a null cover_img becomes the string "null", which
                // fails to load and shows cover_bg.
                Glide.with(this@MyProfileActivity).load("" + userData.cover_img).apply(cover_options.centerCrop()).into(iv_profile_cover)
            } catch (e: Exception) {
                e.printStackTrace()
            }

            var user_options = RequestOptions()
                    .centerCrop()
                    .placeholder(R.drawable.profile)
                    .error(R.drawable.profile)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .priority(Priority.HIGH)
            try {
                // The profile picture gets a circle crop, so it appears round over the square
                // placeholder area.
                Glide.with(this@MyProfileActivity).load("" + userData.profile_pic).apply(user_options.circleCrop()).into(iv_profile_img)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            if (userData.follower != null) {
                // The counts are the sizes of the lists held in userData. For example, a follower
                // list of 3 entries shows "3", and a null list shows "0".
                txt_profile_followers.setText("" + userData.follower?.size.toString())
            } else {
                txt_profile_followers.setText("0")
            }
            if (userData.following != null) {
                txt_profile_following.setText("" + userData.following?.size.toString())
            } else {
                txt_profile_following.setText("0")
            }
            // Only the first connection is checked. A status of "pendding" (any case) shows
            // "Cancel Request", "accepted" shows "Following" with the gradient border and primary
            // text color, and anything else, including an empty or null list, shows "Follow". The
            // size check runs before get(0), so an empty list never reaches get.
            if (userData.connections != null && userData.connections?.size!! > 0 && userData.connections?.get(0)?.status.equals("pendding", true)) {
                tv_profile_follow.setText("Cancel Request")
            } else {
                if (userData.connections != null && userData.connections?.size!! > 0 && userData.connections?.get(0)?.status.equals("accepted", true)) {
                    tv_profile_follow.setText("Following")
                    tv_profile_follow.setBackgroundResource(R.drawable.rounded_border_gradient)
                    tv_profile_follow.setTextColor(resources.getColor(R.color.colorPrimary))
                } else {
                    tv_profile_follow.setText("Follow")
                }
            }
            // On the user's own profile, PREF_ROLE 2 shows only the followers row and role 3 shows
            // only the following row. For example, own profile with role 3 hides followers. Any
            // other role, or any other user's profile, shows both rows.
            if (userData.id.equals(Pref.getValue(this@MyProfileActivity, Constants.PREF_USERID, "").toString(), false) && Pref.getValue(this@MyProfileActivity, Constants.PREF_ROLE, 0) == 2) {
                ll_profile_following.visibility = View.GONE
                ll_profile_followers.visibility = View.VISIBLE
            } else {
                if (userData.id.equals(Pref.getValue(this@MyProfileActivity, Constants.PREF_USERID, "").toString(), false) && Pref.getValue(this@MyProfileActivity, Constants.PREF_ROLE, 0) == 3) {
                    ll_profile_following.visibility = View.VISIBLE
                    ll_profile_followers.visibility = View.GONE
                } else {
                    ll_profile_followers.visibility = View.VISIBLE
                    ll_profile_following.visibility = View.VISIBLE
                }
            }

        }

    }


    /**
     * Renders the same fields as renderData. The difference is the end, which ignores the role and
     * always hides the following and blocked rows while showing followers.
     */
    fun renderDataOther() {
        var userData = userData
        if (userData != null) {
            if (userData.name != null && !userData.name.equals("")) {
                txt_profile_name?.setText("" + userData.name)
            } else {
                txt_profile_name?.setText("")
            }
            if (userData.email != null && !userData.email.equals("")) {
                txt_profile_mail?.setText("" + userData.email)
                ll_profile_mail?.visibility = View.VISIBLE
            } else {
                txt_profile_mail?.setText("")
                ll_profile_mail?.visibility = View.GONE
            }
            if (userData.about != null && !userData.about.equals("")) {
                txt_profile_about?.setText("" + userData.about)
                ll_profile_about?.visibility = View.VISIBLE
            } else {
                txt_profile_about?.setText("")
                ll_profile_about?.visibility = View.GONE
            }
            if (userData.phone != null && !userData.phone.equals("")) {
                txt_profile_mobile?.setText("" + userData.phone)
                ll_profile_mobile?.visibility = View.VISIBLE
            } else {
                txt_profile_mobile.setText("")
                ll_profile_mobile?.visibility = View.GONE
            }
            // This still checks ownership, so a parcel that holds the signed-in user's own data
            // gets the owner controls.
            if (userData.id.equals(Pref.getValue(this@MyProfileActivity, Constants.PREF_USERID, "").toString())) {
                if (Pref.getValue(this@MyProfileActivity, Constants.PREF_IS_SOCIAL_LOGIN, "").toString().equals("1")) {
                    ll_profile_change_password?.visibility = View.GONE
                } else {
                    ll_profile_change_password?.visibility = View.VISIBLE
                }
                iv_profile_edit?.visibility = View.VISIBLE
                tv_profile_follow?.visibility = View.GONE
                ll_profile_logout?.visibility = View.VISIBLE
            } else {
                ll_profile_change_password?.visibility = View.GONE
                iv_profile_edit?.visibility = View.GONE
                tv_profile_follow?.visibility = View.VISIBLE
                ll_profile_logout?.visibility = View.GONE

            }
            var cover_options = RequestOptions()
                    .centerCrop()
                    .placeholder(R.drawable.cover_bg)
                    .error(R.drawable.cover_bg)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .priority(Priority.HIGH)
            try {
                Glide.with(this@MyProfileActivity).load("" + userData.cover_img).apply(cover_options.centerCrop()).into(iv_profile_cover)
            } catch (e: Exception) {
                e.printStackTrace()
            }

            var user_options = RequestOptions()
                    .centerCrop()
                    .placeholder(R.drawable.profile)
                    .error(R.drawable.profile)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .priority(Priority.HIGH)
            try {
                Glide.with(this@MyProfileActivity).load("" + userData.profile_pic).apply(user_options.circleCrop()).into(iv_profile_img)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            if (userData.follower != null) {
                txt_profile_followers.setText("" + userData.follower?.size.toString())
            } else {
                txt_profile_followers.setText("0")
            }
            if (userData.following != null) {
                txt_profile_following.setText("" + userData.following?.size.toString())
            } else {
                txt_profile_following.setText("0")
            }
            if (userData.connections != null && userData.connections?.size!! > 0 && userData.connections?.get(0)?.status.equals("pendding", true)) {
                tv_profile_follow.setText("Cancel Request")
            } else {
                if (userData.connections != null && userData.connections?.size!! > 0 && userData.connections?.get(0)?.status.equals("accepted", true)) {
                    tv_profile_follow.setText("Following")
                    tv_profile_follow.setBackgroundResource(R.drawable.rounded_border_gradient)
                    tv_profile_follow.setTextColor(resources.getColor(R.color.colorPrimary))
                } else {
                    tv_profile_follow.setText("Follow")
                }
            }
            // These three visibilities are fixed for this mode, unlike renderData's role-based
            // choice.
            ll_profile_following.visibility = View.GONE
            ll_profile_blocked.visibility = View.GONE
            ll_profile_followers.visibility = View.VISIBLE
        }

    }


    /**
     * Fetches the signed-in user's profile. A 500 shows the generic toast. A 200 body replaces
     * userData and re-renders. A 401 with an error body logs out locally, and other error bodies
     * are parsed without showing anything. A response with neither a usable body nor an error body
     * shows the generic toast.
     */
    private fun CallGetProfileAPI() {
        mDialog = Utils.fcreateDialog(this@MyProfileActivity)
        val call = APIHandler.getApiService()?.GetProfile("Bearer " + Pref.getValue(this@MyProfileActivity, Constants.PREF_TOKEN, ""))
        call?.enqueue(object : Callback<AuthData> {
            override fun onResponse(call: Call<AuthData>, response: Response<AuthData>) {

                // The dialog is checked before dismissing because mDialog may hold a dialog that
                // is already closed.
                if (mDialog != null && mDialog!!.isShowing()) {
                    mDialog!!.dismiss()
                }
                if (response.code() == 500) {
                    Toast.makeText(this@MyProfileActivity, "Something is wrong, please try again", Toast.LENGTH_SHORT).show()
                } else {
                    if (response.body() != null && response.body()?.status_code == 200) {
                        // Replaces the whole object, so any connection changes made locally by the
                        // follow calls are discarded in favor of the server copy.
                        userData = response.body()?.data
                        renderData()
                    } else {
                        if (response.errorBody() != null) {
                            val gson = Gson()
                            if (response.code() == 401) {
                                Toast.makeText(this@MyProfileActivity, "Token has expired", Toast.LENGTH_SHORT).show()
                                Pref.clearAll(this@MyProfileActivity)
                                CookieSyncManager.createInstance(this@MyProfileActivity)
                                val cookieManager = CookieManager.getInstance()
                                cookieManager.removeSessionCookie()
                                LoginManager.getInstance()?.logOut()
                                val i = Intent(this@MyProfileActivity, LoginActivity::class.java)
                                startActivity(i)
                                ActivityCompat.finishAffinity(this@MyProfileActivity as Activity)
                            } else {
                                // the error body is read and parsed but not shown
                                gson.fromErrorBody(response, AuthData::class.java)
                            }

                        } else {
                            Toast.makeText(this@MyProfileActivity, "Something is wrong, please try again", Toast.LENGTH_SHORT).show()

                        }
                    }
                }

            }

            override fun onFailure(call: Call<AuthData>, t: Throwable) {
                // On failure the stale data stays on screen and no message is shown.
                mDialog?.dismiss()
                t.printStackTrace()
                var cause = t.cause
            }
        })
    }

    /**
     * Sends a follow request for the shown user, with receiver_id set to userData.id and the given
     * flag. On success, connections becomes a one-element list holding the returned FriendData.
     * That entry becomes the first connection that renderData and respondRequestAPI read.
     */
    internal fun sendRequestAPI(flag: String) {
        mDialog = Utils.fcreateDialog(this@MyProfileActivity)
        // If userData is null, the receiver_id sent is the string "null", because toString is
        // called on a null id.
        val call = APIHandler.getApiService()?.sendRequestApi(SendRequestList(userData?.id.toString() + "", flag), "Bearer " + Pref.getValue(this@MyProfileActivity, Constants.PREF_TOKEN, ""))
        call?.enqueue(object : Callback<FriendResData> {
            override fun onResponse(call: Call<FriendResData>, response: Response<FriendResData>) {

                if (mDialog != null && mDialog!!.isShowing()) {
                    mDialog!!.dismiss()
                }
                if (response.body() != null && response.body()?.status_code == 200) {
                    var list = ArrayList<FriendData?>()
                    list.add(response.body()?.data)
                    // The list holds only what the response returned. Any earlier connections are
                    // dropped.
                    userData?.connections = list as ArrayList<FriendData>
                    // Only the label changes. The background and text color set by an earlier
                    // "Following" render are left as they were.
                    tv_profile_follow.setText("Cancel Request")
                } else {
                    if (response.errorBody() != null) {
                        val gson = Gson()
                        if (response.code() == 401) {
                            Toast.makeText(this@MyProfileActivity, "Token has expired", Toast.LENGTH_SHORT).show()
                            Pref.clearAll(this@MyProfileActivity)
                            CookieSyncManager.createInstance(this@MyProfileActivity)
                            val cookieManager = CookieManager.getInstance()
                            cookieManager.removeSessionCookie()
                            LoginManager.getInstance()?.logOut()
                            val i = Intent(this@MyProfileActivity, LoginActivity::class.java)
                            startActivity(i)
                            finishAffinity()
                        } else {
                            val error = gson.fromErrorBody(response, ArtResData::class.java)
                            Toast.makeText(this@MyProfileActivity, "" + (error?.message ?: "Something is wrong, please try again"), Toast.LENGTH_SHORT).show()
                        }

                    } else {
                        Toast.makeText(this@MyProfileActivity, "Something is wrong, please try again", Toast.LENGTH_SHORT).show()
                    }
                }

            }

            override fun onFailure(call: Call<FriendResData>, t: Throwable) {
                if (mDialog != null && mDialog!!.isShowing()) {
                    mDialog!!.dismiss()
                }
                t.printStackTrace()
            }
        })
    }

    /**
     * Both values are converted to strings for the form body. Only two keys are sent.
     */
    private fun SendRequestList(receiver_id: String, flag: String): HashMap<String, String> {
        val params = HashMap<String, String>()
        params["receiver_id"] = "" + receiver_id
        params["flag"] = "" + flag
        return params
    }


    /**
     * Sends the id of the first connection as request_id along with the given status. The caller
     * must make sure connections has at least one entry, because get(0) on an empty list throws
     * before any request is built. On success the connections list is emptied and the button reads
     * "Follow".
     */
    internal fun respondRequestAPI(status: String) {
        mDialog = Utils.fcreateDialog(this@MyProfileActivity)
        // A null connections list makes this send the string "null" as request_id.
        val call = APIHandler.getApiService()?.respondRequestApi(RespondRequestList(userData?.connections?.get(0)?.id.toString() + "", status), "Bearer " + Pref.getValue(this@MyProfileActivity, Constants.PREF_TOKEN, ""))
        call?.enqueue(object : Callback<FriendResData> {
            override fun onResponse(call: Call<FriendResData>, response: Response<FriendResData>) {

                if (mDialog != null && mDialog!!.isShowing()) {
                    mDialog!!.dismiss()
                }
                if (response.body() != null && response.body()?.status_code == 200) {
                    var list = ArrayList<FriendData>()
                    // An empty list makes the next renderData fall through to the "Follow" label,
                    // since the size check fails.
                    userData?.connections = list
                    tv_profile_follow.setText("Follow")
                } else {
                    if (response.errorBody() != null) {
                        val gson = Gson()
                        if (response.code() == 401) {
                            Toast.makeText(this@MyProfileActivity, "Token has expired", Toast.LENGTH_SHORT).show()
                            Pref.clearAll(this@MyProfileActivity)
                            CookieSyncManager.createInstance(this@MyProfileActivity)
                            val cookieManager = CookieManager.getInstance()
                            cookieManager.removeSessionCookie()
                            LoginManager.getInstance()?.logOut()
                            val i = Intent(this@MyProfileActivity, LoginActivity::class.java)
                            startActivity(i)
                            finishAffinity()
                        } else {
                            val error = gson.fromErrorBody(response, ArtResData::class.java)
                            Toast.makeText(this@MyProfileActivity, "" + (error?.message ?: "Something is wrong, please try again"), Toast.LENGTH_SHORT).show()
                        }

                    } else {
                        Toast.makeText(this@MyProfileActivity, "Something is wrong, please try again", Toast.LENGTH_SHORT).show()

                    }
                }

            }

            override fun onFailure(call: Call<FriendResData>, t: Throwable) {
                if (mDialog != null && mDialog!!.isShowing()) {
                    mDialog!!.dismiss()
                }
                t.printStackTrace()
            }
        })
    }

    /**
     * The first argument is stored under "request_id", whatever name the parameter has.
     */
    private fun RespondRequestList(receiver_id: String, status: String): HashMap<String, String> {
        val params = HashMap<String, String>()
        params["request_id"] = "" + receiver_id
        params["status"] = "" + status
        return params
    }

    /**
     * Builds a new bottom-sheet-style dialog on every tap and stores it in change_dialog,
     * replacing the previous reference.
     */
    private fun ChangePassword() {
        change_dialog = Dialog(this@MyProfileActivity, R.style.DialogSlideAnim)
        change_dialog.requestWindowFeature(1 /*Window.FEATURE_NO_TITLE*/)
        change_dialog.setContentView(R.layout.dialog_change_password)
        val edt_change_old_password = change_dialog.findViewById(R.id.edt_change_old_password) as UserEditText
        val edt_change_new_password = change_dialog.findViewById(R.id.edt_change_new_password) as UserEditText
        val edt_change_re_password = change_dialog.findViewById(R.id.edt_change_re_password) as UserEditText
        val ll_change = change_dialog.findViewById(R.id.ll_change) as UserTextView

        change_dialog.setCanceledOnTouchOutside(true)
        change_dialog.setCancelable(true)
        // Keeps the keyboard closed when the dialog opens. The dialog spans the full width at
        // wrapped height, sits at the bottom, and has a transparent window so only the layout's
        // own background shows.
        change_dialog.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
        change_dialog.getWindow()?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
        change_dialog.getWindow()?.setGravity(Gravity.BOTTOM)
        change_dialog.getWindow()?.setBackgroundDrawableResource(R.color.transparent)
        // The checks run in order and the first failure shows its toast and stops. The order is:
        // old password non-empty, new password non-empty, new password at least 8 characters,
        // confirmation non-empty, confirmation equal to new. For example, a 7-character new
        // password gets enter_valid_password, while an 8-character one passes. The old password is
        // only checked for being non-empty.
        ll_change.setOnClickListener(View.OnClickListener {
            if (edt_change_old_password.getText().toString().length <= 0) {
                Toast.makeText(this@MyProfileActivity, getString(R.string.enter_old_password), Toast.LENGTH_SHORT).show()
            } else if (edt_change_new_password.getText().toString().length <= 0) {
                Toast.makeText(this@MyProfileActivity, getString(R.string.enter_new_pass), Toast.LENGTH_SHORT).show()
            } else if (edt_change_new_password.getText().toString().length < 8) {
                Toast.makeText(this@MyProfileActivity, getString(R.string.enter_valid_password), Toast.LENGTH_SHORT).show()
            } else if (edt_change_re_password.getText().toString().length <= 0) {
                Toast.makeText(this@MyProfileActivity, getString(R.string.enter_con__new_password), Toast.LENGTH_SHORT).show()
            } else if (!edt_change_re_password.getText().toString().equals(edt_change_new_password.getText().toString())) {
                Toast.makeText(this@MyProfileActivity, getString(R.string.password_both_not_match), Toast.LENGTH_SHORT).show()
            } else {
                // The dialog stays open while the request runs, so a failed attempt keeps the
                // typed text for another try.
                ChangepassAPI(edt_change_old_password.getText().toString(), edt_change_new_password.getText().toString())
            }
        })

        change_dialog.show()
    }

    /**
     * Posts the old and new passwords. On success it closes the dialog and shows the server's
     * message. A 401 logs out locally, other error bodies show their message, and a response with
     * no body shows the generic text.
     */
    private fun ChangepassAPI(oldPass: String, newPass: String) {
        mDialog = Utils.fcreateDialog(this@MyProfileActivity)
        val call = APIHandler.getApiService()?.ChangeApi(ChangePass(oldPass, newPass), "Bearer " + Pref.getValue(this@MyProfileActivity, Constants.PREF_TOKEN, ""))
        call?.enqueue(object : Callback<AuthData> {
            override fun onResponse(call: Call<AuthData>, response: Response<AuthData>) {

                if (mDialog != null && mDialog!!.isShowing()) {
                    mDialog!!.dismiss()
                }
                if (response.body() != null && response.body()?.status_code == 200) {
                    // The dialog may already be gone, since the user can cancel it by touching
                    // outside while the request is running.
                    if (change_dialog.isShowing) {
                        change_dialog.dismiss()
                    }
                    Toast.makeText(this@MyProfileActivity, "" + response.body()?.message, Toast.LENGTH_SHORT).show()
                } else {
                    if (response.errorBody() != null) {
                        val gson = Gson()
                        if (response.code() == 401) {
                            Toast.makeText(this@MyProfileActivity, "Token has expired", Toast.LENGTH_SHORT).show()
                            Pref.clearAll(this@MyProfileActivity)
                            CookieSyncManager.createInstance(this@MyProfileActivity)
                            val cookieManager = CookieManager.getInstance()
                            cookieManager.removeSessionCookie()
                            LoginManager.getInstance()?.logOut()
                            val i = Intent(this@MyProfileActivity, LoginActivity::class.java)
                            startActivity(i)
                            finishAffinity()
                        } else {
                            val error = gson.fromErrorBody(response, AuthData::class.java)
                            Toast.makeText(this@MyProfileActivity, "" + (error?.message ?: "Something is wrong, please try again"), Toast.LENGTH_SHORT).show()
                        }

                    } else {
                        Toast.makeText(this@MyProfileActivity, "Something is wrong, please try again", Toast.LENGTH_SHORT).show()

                    }
                }

            }

            override fun onFailure(call: Call<AuthData>, t: Throwable) {
                // The change dialog is left open on transport failure, and no message is shown.
                mDialog?.dismiss()
                t.printStackTrace()
                var cause = t.cause
            }
        })
    }

    /**
     * The new password is sent under the key "password" and the old one under "old_password".
     */
    private fun ChangePass(oldPass: String, newPass: String): HashMap<String, String> {
        val params = HashMap<String, String>()
        params["old_password"] = "" + oldPass
        params["password"] = "" + newPass
        return params
    }
}
