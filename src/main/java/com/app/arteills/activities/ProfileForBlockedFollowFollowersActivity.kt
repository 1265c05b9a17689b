/*
 * Shows another user's profile and lets the signed-in user follow, unfollow, cancel a request,
 * remove a follower, block or unblock them. onCreate reads the intent. A "FriendData" extra starts
 * a profile fetch, and when "from" is "FriendData" the reply picks the follower or following
 * renderer by listType. The "blockedUserData" and "artLis" sources render straight away from the
 * object passed in. Each renderer fills the same views and sets a label, and the click listeners
 * later read that label back to choose which request to send. Every request shows mDialog and
 * sends the stored token as a Bearer header.
 */
package com.app.arteills.activities

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.webkit.CookieManager
import android.webkit.CookieSyncManager
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat

import com.app.arteills.R
import com.app.arteills.model.ArtResData
import com.app.arteills.model.AuthData
import com.app.arteills.model.BlockedUserData
import com.app.arteills.model.FriendData
import com.app.arteills.model.FriendListResData
import com.app.arteills.model.FriendResData
import com.app.arteills.model.UserData
import com.app.arteills.uc.UserTextView
import com.app.arteills.utils.Constants.Companion.PREF_TOKEN
import com.app.arteills.utils.Pref
import com.app.mia.utils.Utils.Companion.fcreateDialog
import com.app.mia.utils.fromErrorBody
import com.app.mia.webservices.APIHandler
import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.facebook.login.LoginManager
import com.google.gson.Gson

import kotlinx.android.synthetic.main.activity_profile_for_blocked_follow_followers.*

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The text of tv_profile_follow and tv_profile_block acts as this screen's state. Renderers set it
 * from the connection status, successful callbacks rewrite it, and click listeners compare it with
 * exact strings such as "Follow", "Following", "Remove", "Cancel Request", "Block" and "Unblock".
 * Changing any of those strings in one place means changing it in every renderer, listener and
 * callback that uses it.
 */
class ProfileForBlockedFollowFollowersActivity : AppCompatActivity() {
    /**
     * Progress dialog for the request in flight. Each API method assigns a new one from
     * fcreateDialog, and its callback dismisses whatever this field holds when the reply or
     * failure arrives.
     */
    var mDialog: Dialog? = null
    /**
     * Assigned only when "from" is "blockedUserData". The no-argument blockUserApi and
     * unblockUserApi read its id, so they can run only after renderData on that path; reading it
     * earlier would throw for an uninitialised lateinit.
     */
    private lateinit var blockedUserData: BlockedUserData
    /**
     * Assigned only on the "artLis" path. The block listener in renderFriendFollowingDatas reads
     * this field as this.userData.
     */
    private lateinit var userData: UserData
    /**
     * Id returned by the last successful follow request, stored in sendRequestCallback. Cancel
     * Request handlers send it as request_id ahead of connectionId, so a request made on this
     * screen is cancelled by its own id.
     */
    var FriendData_id: String? = null
    /**
     * List the user came from, taken from the intent. "following" or "followers" decides which
     * renderer getProfile calls and which id key SendRequestList writes. The UserData overload
     * also accepts "profile". Comparisons in the map builders ignore case; those in getProfile do
     * not.
     */
    private var listType: String? = null
    /**
     * Id of the first connection in the fetched profile. It is set only when "from" is
     * "FriendData", and it is the fallback request id when cancelling.
     */
    private var connectionId: String? = null
    /**
     * Row passed in the intent under "FriendData". It decides whether getProfile runs, and the
     * followers branch of its callback reads it again.
     */
    private var FriendData: FriendData? = null
    private var friendListResData: FriendListResData? = null
    /**
     * The profile fetch is asynchronous, so on the "FriendData" path the views stay as the layout
     * left them until the reply arrives. The "blockedUserData" and "artLis" sources render
     * synchronously here. The "!!" on those extras means a missing object for the named source
     * crashes the screen at start.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_profile_for_blocked_follow_followers)
        // The back icon ends the screen with RESULT_OK, the same result a successful
        // respondRequestAPI sends.
        iv_profile_back.setOnClickListener {
            setResult(Activity.RESULT_OK)
            finish()
        }
        FriendData = intent.getParcelableExtra("FriendData")
        listType = intent.getStringExtra("listType")
        // Starts the fetch for any FriendData extra, whatever "from" says. Its reply renders
        // something only when "from" is "FriendData".
        if (FriendData != null) FriendData?.let { getProfile(it) }
        if (intent.getStringExtra("from") == "blockedUserData") {
            blockedUserData = intent.getParcelableExtra("blockedUserData")!!
            renderData(blockedUserData)
        } else if (intent.getStringExtra("from") == "artLis") {
            userData = intent.getParcelableExtra("userData")!!
            renderFriendFollowingDatas(userData, "accepted")
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        setResult(Activity.RESULT_OK)
        finish()
    }


    /**
     * Fetches the profile of friendData.receiver_id and, on status_code 200, reads the first entry
     * of data.connections for the follow status and the connection id. With listType "following"
     * it renders following_user, and with "followers" it renders follower_user, in both cases only
     * when "from" is "FriendData". Any other listType leaves the screen unchanged. The error
     * branches follow the same order as the other calls: 401 signs out, another error body toasts
     * its parsed message, and anything else toasts a generic text.
     */
    private fun getProfile(friendData: FriendData) {
        mDialog = fcreateDialog(this)
        val call = APIHandler.getApiService().GetProfile(
            "Bearer " + Pref.getValue(this, PREF_TOKEN, ""), "" + friendData.receiver_id
        )
        call.enqueue(object : Callback<AuthData> {
            override fun onResponse(call: Call<AuthData>, response: Response<AuthData>) {
                if (mDialog!!.isShowing) {
                    mDialog!!.dismiss()
                }
                if (response.body() != null && response.body()!!.status_code == 200) {
                    if (listType == "following") {
                        if (intent.getStringExtra("from") == "FriendData") {
                            // A null connections list gives a null status and id. The following
                            // renderer then hides the follow label, and the follower renderer
                            // shows "Follow".
                            val status = response.body()!!.data.connections?.get(0)?.status
                            connectionId = response.body()!!.data.connections?.get(0)?.id
                            renderFriendFollowingData(FriendData!!, status)
                        }
                        Log.e("Data", "Data")
                        Log.e("Datas", "" + response.body()!!.data.follower_count!!)
                        Log.e("Datas1", "" + response.body()!!.data.following_count!!)
                    }
                    if (listType == "followers") {
                        if (intent.getStringExtra("from") == "FriendData") {
                            // Reads the extra into the field again before rendering; the renderer
                            // takes it as non-null through "!!".
                            FriendData =
                                intent.getParcelableExtra("FriendData")
                            val status = response.body()!!.data.connections?.get(0)?.status
                            connectionId =
                                response.body()!!.data.connections?.get(0)?.id
                            renderFriendFollowerData(FriendData!!, status)
                        }
                    }
                } else if (response.errorBody() != null && response.code() == 401) {
                    Toast.makeText(this@ProfileForBlockedFollowFollowersActivity, "Token has expired", Toast.LENGTH_SHORT).show()
                    Pref.clearAll(this@ProfileForBlockedFollowFollowersActivity)
                    CookieSyncManager.createInstance(this@ProfileForBlockedFollowFollowersActivity)
                    val cookieManager = CookieManager.getInstance()
                    cookieManager.removeSessionCookie()
                    if (LoginManager.getInstance() != null) LoginManager.getInstance().logOut()
                    val intent = Intent(this@ProfileForBlockedFollowFollowersActivity, LoginActivity::class.java)
                    startActivity(intent)
                    ActivityCompat.finishAffinity(this@ProfileForBlockedFollowFollowersActivity)
                } else if (response.errorBody() != null) {
                    // fromErrorBody parses the error JSON as AuthData. A null result or a null
                    // message falls back to the generic text.
                    val ardata = Gson().fromErrorBody(response, AuthData::class.java)
                    Toast.makeText(this@ProfileForBlockedFollowFollowersActivity, "" + (ardata?.message ?: "Something is wrong, please try again"), Toast.LENGTH_SHORT).show()
                } else {
                    Toast.makeText(this@ProfileForBlockedFollowFollowersActivity, "Something is wrong, please try again", Toast.LENGTH_SHORT).show()
                }
            }

            // A network failure only dismisses the dialog and prints the stack trace; the user
            // sees no message.
            override fun onFailure(call: Call<AuthData>, t: Throwable) {
                mDialog!!.dismiss()
                t.printStackTrace()
                t.cause
            }
        })
    }

    /**
     * Renders a follower row, with all text taken from follower_user, which must be non-null
     * because every access uses "!!". An empty or null name hides the name view. An empty or null
     * email, about or phone hides that field's whole row. The counter shows the follower's
     * following_count under the title "Following", so a count of 12 reads "12"; a null count
     * throws because of "!!".
     */
    private fun renderFriendFollowerData(FriendData: FriendData, status: String?) {
        if (FriendData.follower_user!!.name != null && FriendData.follower_user!!.name != "") {
            txt_profile_name.text = FriendData.follower_user!!.name

        } else {
            txt_profile_name?.setText("")
            txt_profile_name?.setVisibility(View.GONE)
        }
        if (FriendData.follower_user!!.email != null && FriendData.follower_user!!.email != "") {
            txt_profile_mail.text = FriendData.follower_user!!.email
            ll_profile_mail.visibility = View.VISIBLE
        } else {
            txt_profile_mail.text = ""
            ll_profile_mail.visibility = View.GONE
        }
        if (FriendData.follower_user!!.about != null && FriendData.follower_user!!.about != "") {
            txt_profile_about.text = FriendData.follower_user!!.about
            ll_profile_about.visibility = View.VISIBLE
        } else {
            txt_profile_about.text = ""
            ll_profile_about.visibility = View.GONE
        }
        if (FriendData.follower_user!!.phone != null && FriendData.follower_user!!.phone != "") {
            txt_profile_mobile.setText(FriendData.follower_user!!.phone)
            ll_profile_mobile.visibility = View.VISIBLE
        } else {
            txt_profile_mobile.setText("")
            ll_profile_mobile.visibility = View.GONE
        }
        followtitle.text = "Following"
        txt_follow_count.setText("" + FriendData.follower_user!!.following_count!!)
        val requestOptions = RequestOptions()
            .centerCrop()
            .placeholder(R.drawable.cover_bg)
            .error(R.drawable.cover_bg)
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .priority(Priority.HIGH)
        // A null cover_img becomes the text "null" through the "" + concatenation. Loading that
        // fails, so the cover_bg error drawable is shown, and cover_bg is also the placeholder
        // while a real image loads.
        try {
            Glide.with(this)
                .load("" + FriendData.follower_user!!.cover_img)
                .apply(requestOptions.centerCrop())
                .into(iv_profile_cover)
        } catch (ignored: Exception) {
            ignored.printStackTrace()
        }
        val requestOptionsProfile = RequestOptions()
            .centerCrop()
            .placeholder(R.drawable.profile)
            .error(R.drawable.profile)
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .priority(Priority.HIGH)
        // Uses the profile drawable as placeholder and error image, and circleCrop draws the
        // picture as a circle.
        try {
            Glide.with(this)
                .load("" + FriendData.follower_user!!.profile_pic)
                .apply(requestOptionsProfile.circleCrop())
                .into(iv_profile_img)
        } catch (ignored: Exception) {
            ignored.printStackTrace()
        }
        ll_profile_follow.visibility = View.VISIBLE
        ll_profile_block.visibility = View.VISIBLE
        // Maps the status to the label the listener below reads. "pendding" gives "Cancel
        // Request", "accepted" gives "Remove", and anything else, null included, gives "Follow".
        if (status == "pendding") {
            tv_profile_follow.text = "Cancel Request"
        } else if (status == "accepted") {
            tv_profile_follow.text = "Remove"
        } else {
            tv_profile_follow.text = "Follow"
        }
        // "Remove" sends a "cancel" response keyed by the row's own id (FriendData.id). "Follow"
        // sends a follow request through SendRequestListFollow. "Cancel Request" uses
        // FriendData_id if a follow was sent here, otherwise the fetched connectionId. A
        // successful respond call finishes the screen, so both Remove and Cancel Request end it on
        // success.
        ll_profile_follow.setOnClickListener {
            if (tv_profile_follow.text.toString() == "Remove") {
                respondRequestAPI("cancel", tv_profile_follow, FriendData.id)
            } else if (tv_profile_follow.text.toString() == "Follow") {
                sendRequestAPIFollow(FriendData, "follow")
            } else if (tv_profile_follow.text.toString() == "Cancel Request") {
                respondRequestAPI("cancel", tv_profile_follow, FriendData_id ?: connectionId)
            }
        }
        // tv_profile_block starts with the layout's text. Each successful block or unblock flips
        // the label, so repeated taps alternate between the two calls for follower_user.id.
        ll_profile_block.setOnClickListener {
            if (tv_profile_block.text.toString() == "Unblock") {
                unblockUserApi("" + FriendData.follower_user!!.id)
            } else if (tv_profile_block.text.toString() == "Block") {
                blockUserApi("" + FriendData.follower_user!!.id)
            }
        }
    }


    /**
     * Blocks the user with the given id. On status_code 200 it toasts the server message and sets
     * the label to "Unblock", so the next tap on the block control calls unblockUserApi.
     */
    private fun blockUserApi(userId: String) {
        mDialog = fcreateDialog(this)
        // For this endpoint the Bearer header is the first argument and the user id the second.
        val call = APIHandler.getApiService().blockUserApi(
            "Bearer "
                    + Pref.getValue(this, PREF_TOKEN, ""), "" + userId
        )
        call.enqueue(object : Callback<ArtResData> {
            override fun onResponse(call: Call<ArtResData>, response: Response<ArtResData>) {
                if (mDialog != null) {
                    mDialog!!.dismiss()
                }
                if (response.body() != null && response.body()!!.status_code == 200) {
                    Toast.makeText(
                        this@ProfileForBlockedFollowFollowersActivity, "" + response.body()!!
                                .message, Toast.LENGTH_SHORT
                    ).show()
                    // Only the label changes on success. The follow control and the counters keep
                    // their current state.
                    tv_profile_block.text = "Unblock"
                } else if (response.errorBody() != null && response.code() == 401) {
                    Toast.makeText(this@ProfileForBlockedFollowFollowersActivity, "Token has expired", Toast.LENGTH_SHORT).show()
                    Pref.clearAll(this@ProfileForBlockedFollowFollowersActivity)
                    CookieSyncManager.createInstance(this@ProfileForBlockedFollowFollowersActivity)
                    val cookieManager = CookieManager.getInstance()
                    cookieManager.removeSessionCookie()
                    if (LoginManager.getInstance() != null) LoginManager.getInstance().logOut()
                    val intent = Intent(
                        this@ProfileForBlockedFollowFollowersActivity,
                        LoginActivity::class.java
                    )
                    startActivity(intent)
                    ActivityCompat.finishAffinity(this@ProfileForBlockedFollowFollowersActivity)
                } else if (response.errorBody() != null) {
                    val ardata =
                        Gson().fromErrorBody(response, ArtResData::class.java)
                    Toast.makeText(
                        this@ProfileForBlockedFollowFollowersActivity, "" + (ardata?.message ?: "Something is wrong, please try again"),
                        Toast.LENGTH_SHORT
                    ).show()
                } else {
                    Toast.makeText(
                        this@ProfileForBlockedFollowFollowersActivity,
                        "Something is wrong, please try again", Toast.LENGTH_SHORT
                    ).show()
                }
            }

            // On failure the block label keeps its text, so a retry tap sends the same call again.
            override fun onFailure(call: Call<ArtResData>, t: Throwable) {
                if (mDialog != null) {
                    mDialog!!.dismiss()
                }
                t.printStackTrace()
            }
        })
    }

    /**
     * Unblocks the user with the given id. On success it toasts the server message and sets the
     * label back to "Block"; the error handling matches blockUserApi(userId), including the 401
     * sign-out.
     */
    private fun unblockUserApi(userId: String) {
        mDialog = fcreateDialog(this)
        // Argument order is the reverse of blockUserApi: the user id comes first and the Bearer
        // header second.
        val call = APIHandler.getApiService().unblockUserApi(
            "" + userId,
            "Bearer " + (Pref.getValue(this, PREF_TOKEN, ""))
        )
        call.enqueue(object : Callback<ArtResData> {
            override fun onResponse(call: Call<ArtResData>, response: Response<ArtResData>) {
                if (mDialog != null) {
                    mDialog!!.dismiss()
                }
                if (response.body() != null && response.body()!!.status_code == 200) {
                    Toast.makeText(
                        this@ProfileForBlockedFollowFollowersActivity, "" + response.body()!!
                            .message, Toast.LENGTH_SHORT
                    ).show()
                    tv_profile_block.text = "Block"
                } else if (response.errorBody() != null && response.code() == 401) {
                    Toast.makeText(this@ProfileForBlockedFollowFollowersActivity, "Token has expired", Toast.LENGTH_SHORT).show()
                    Pref.clearAll(this@ProfileForBlockedFollowFollowersActivity)
                    CookieSyncManager.createInstance(this@ProfileForBlockedFollowFollowersActivity)
                    val cookieManager = CookieManager.getInstance()
                    cookieManager.removeSessionCookie()
                    if (LoginManager.getInstance() != null) LoginManager.getInstance().logOut()
                    val intent = Intent(
                        this@ProfileForBlockedFollowFollowersActivity,
                        LoginActivity::class.java
                    )
                    startActivity(intent)
                    ActivityCompat.finishAffinity(this@ProfileForBlockedFollowFollowersActivity)
                } else if (response.errorBody() != null) {
                    val ardata =
                        Gson().fromErrorBody(response, ArtResData::class.java)
                    Toast.makeText(
                        this@ProfileForBlockedFollowFollowersActivity,
                        "" + (ardata?.message ?: "Something is wrong, please try again"), Toast.LENGTH_SHORT
                    ).show()
                } else {
                    Toast.makeText(
                        this@ProfileForBlockedFollowFollowersActivity,
                        "Something is wrong, please try again", Toast.LENGTH_SHORT
                    ).show()
                }
            }

            override fun onFailure(call: Call<ArtResData>, t: Throwable) {
                if (mDialog != null) {
                    mDialog!!.dismiss()
                }
                t.printStackTrace()
            }
        })
    }

    /**
     * Renders a UserData from the "artLis" path, where onCreate always passes "accepted", so the
     * label starts as "Following". Unlike the FriendData renderers, a null follower_count hides
     * the whole counter block instead of throwing. A count of 0 is not null, so it still shows "0"
     * under "Followers".
     */
    private fun renderFriendFollowingDatas(userData: UserData, status: String?) {
        if (userData.name != null && userData.name != "") {
            txt_profile_name.text = userData.name
        } else {
            txt_profile_name?.setText("")
            txt_profile_name?.setVisibility(View.GONE)
        }
        if (userData.follower_count == null) {
            ll_profile_followsss?.setVisibility(View.GONE)
        } else {
            followtitle.text = "Followers"
            txt_follow_count.setText("" + userData.follower_count)
        }
        if (userData.email != null && userData.email != "") {
            txt_profile_mail.text = userData.email
            ll_profile_mail.visibility = View.VISIBLE
        } else {
            txt_profile_mail.text = ""
            ll_profile_mail.visibility = View.GONE
        }
        if (userData.about != null && userData.about != "") {
            txt_profile_about.text = userData.about
            ll_profile_about.visibility = View.VISIBLE
        } else {
            txt_profile_about.text = ""
            ll_profile_about.visibility = View.GONE
        }
        if (userData.phone != null && userData.phone != "") {
            txt_profile_mobile.setText(userData.phone)
            ll_profile_mobile.visibility = View.VISIBLE
        } else {
            txt_profile_mobile.setText("")
            ll_profile_mobile.visibility = View.GONE
        }
        val requestOptions = RequestOptions()
            .centerCrop()
            .placeholder(R.drawable.cover_bg)
            .error(R.drawable.cover_bg)
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .priority(Priority.HIGH)
        try {
            Glide.with(this)
                .load("" + userData.cover_img)
                .apply(requestOptions.centerCrop())
                .into(iv_profile_cover)
        } catch (ignored: Exception) {
            ignored.printStackTrace()
        }
        val requestOptionsProfile = RequestOptions()
            .centerCrop()
            .placeholder(R.drawable.profile)
            .error(R.drawable.profile)
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .priority(Priority.HIGH)
        try {
            Glide.with(this)
                .load("" + userData.profile_pic)
                .apply(requestOptionsProfile.circleCrop())
                .into(iv_profile_img)
        } catch (ignored: Exception) {
            ignored.printStackTrace()
        }
        ll_profile_follow.visibility = View.VISIBLE
        ll_profile_block.visibility = View.VISIBLE
        if (status == "pendding") {
            tv_profile_follow.text = "Cancel Request"
        } else if (status == "accepted") {
            // The accepted state also restyles the follow control with the gradient border
            // background and the colorPrimary text color.
            tv_profile_follow.setBackgroundResource(R.drawable.rounded_border_gradient)
            tv_profile_follow.setTextColor(getResources().getColor(R.color.colorPrimary))
            tv_profile_follow.text = "Following"
        } else {
            tv_profile_follow.text = "Follow"
        }
        // "Following" sends "unfollow" and "Follow" sends "follow", both through the UserData
        // overload of SendRequestList. "Cancel Request" passes only FriendData_id because
        // connectionId is set only when "from" is "FriendData". If no follow was sent here, the
        // request_id becomes the text "null".
        ll_profile_follow.setOnClickListener {
            if (tv_profile_follow.text.toString() == "Following") {
                sendRequestAPI(userData, "unfollow")
            } else if (tv_profile_follow.text.toString() == "Follow") {
                sendRequestAPI(userData, "follow")
            } else if (tv_profile_follow.text.toString() == "Cancel Request") {
                respondRequestAPI("cancel", tv_profile_follow, FriendData_id)
            }
        }
        // This listener is attached to tv_profile_block itself, not its row. It reads the field
        // this.userData, which holds the same object onCreate passed in.
        tv_profile_block.setOnClickListener {
            if (tv_profile_block.text.toString() == "Unblock") {
                unblockUserApi("" + this.userData.id)
            } else if (tv_profile_block.text.toString() == "Block") {
                blockUserApi("" + this.userData.id)
            }
        }
    }

    /**
     * Renders a followed user from following_user, which every access forces non-null. The counter
     * shows that user's follower_count under the title "Followers". Example: status "accepted"
     * with follower_count 30 shows "30" and the label "Following". Any status other than
     * "pendding" or "accepted", null included, hides the label view while its row stays visible
     * and clickable.
     */
    private fun renderFriendFollowingData(FriendData: FriendData, status: String?) {
        if (FriendData.following_user!!.name != null && FriendData.following_user!!.name != "") {
            txt_profile_name.text = FriendData.following_user!!.name
        } else {
            txt_profile_name?.setText("")
            txt_profile_name?.setVisibility(View.GONE)
        }
        if (FriendData.following_user!!.email != null && FriendData.following_user!!.email != "") {
            txt_profile_mail.text = FriendData.following_user!!.email
            ll_profile_mail.visibility = View.VISIBLE
        } else {
            txt_profile_mail.text = ""
            ll_profile_mail.visibility = View.GONE
        }
        if (FriendData.following_user!!.about != null && FriendData.following_user!!.about != "") {
            txt_profile_about.text = FriendData.following_user!!.about
            ll_profile_about.visibility = View.VISIBLE
        } else {
            txt_profile_about.text = ""
            ll_profile_about.visibility = View.GONE
        }
        if (FriendData.following_user!!.phone != null && FriendData.following_user!!.phone != "") {
            txt_profile_mobile.setText(FriendData.following_user!!.phone)
            ll_profile_mobile.visibility = View.VISIBLE
        } else {
            txt_profile_mobile.setText("")
            ll_profile_mobile.visibility = View.GONE
        }
        followtitle.text = "Followers"
        txt_follow_count.setText("" + FriendData.following_user!!.follower_count!!)
        val requestOptions = RequestOptions()
            .centerCrop()
            .placeholder(R.drawable.cover_bg)
            .error(R.drawable.cover_bg)
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .priority(Priority.HIGH)
        try {
            Glide.with(this)
                .load("" + FriendData.following_user!!.cover_img)
                .apply(requestOptions.centerCrop())
                .into(iv_profile_cover)
        } catch (ignored: Exception) {
            ignored.printStackTrace()
        }
        // The block listener is set before the images load. It only runs on a tap, so its place in
        // this method does not affect rendering.
        tv_profile_block.setOnClickListener {
            if (tv_profile_block.text.toString() == "Unblock") {
                unblockUserApi("" + FriendData.following_user!!.id)
            } else if (tv_profile_block.text.toString() == "Block") {
                blockUserApi("" + FriendData.following_user!!.id)
            }
        }
        val requestOptionsProfile = RequestOptions()
            .centerCrop()
            .placeholder(R.drawable.profile)
            .error(R.drawable.profile)
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .priority(Priority.HIGH)
        try {
            Glide.with(this)
                .load("" + FriendData.following_user!!.profile_pic)
                .apply(requestOptionsProfile.circleCrop())
                .into(iv_profile_img)
        } catch (ignored: Exception) {
            ignored.printStackTrace()
        }
        ll_profile_follow.visibility = View.VISIBLE
        ll_profile_block.visibility = View.VISIBLE
        if (status == "pendding") {
            tv_profile_follow.text = "Cancel Request"
        } else if (status == "accepted") {
            tv_profile_follow.setBackgroundResource(R.drawable.rounded_border_gradient)
            tv_profile_follow.setTextColor(getResources().getColor(R.color.colorPrimary))
            tv_profile_follow.text = "Following"
        } else {
            tv_profile_follow.visibility = View.GONE
        }
        // "Follow" and "Following" go through the FriendData overload of SendRequestList. With
        // listType "following" that overload writes following_user.id as receiver_id.
        ll_profile_follow.setOnClickListener {
            if (tv_profile_follow.text.toString() == "Following") {
                sendRequestAPI(FriendData, "unfollow")
            } else if (tv_profile_follow.text.toString() == "Follow") {
                sendRequestAPI(FriendData, "follow")
            } else if (tv_profile_follow.text.toString() == "Cancel Request") {
                respondRequestAPI("cancel", tv_profile_follow, FriendData_id ?: connectionId)
            }
        }
    }


    /**
     * Renders a blocked user. The counter block is hidden, and the text fields follow the same
     * rule as the other renderers: an empty or null value hides its row. The block control uses
     * the no-argument calls, which read blockedUserData.id. This method sets the follow label from
     * listType but attaches no follow click listener.
     */
    fun renderData(blockedUserData: BlockedUserData) {
        ll_profile_followsss.visibility = View.GONE
        if (blockedUserData.name != null && blockedUserData.name != "") {
            txt_profile_name.text = blockedUserData.name
        } else {
            txt_profile_name?.setText("")
            txt_profile_name?.setVisibility(View.GONE)
        }
        if (blockedUserData.email != null && blockedUserData.email != "") {
            txt_profile_mail.text = blockedUserData.email
            ll_profile_mail.visibility = View.VISIBLE
        } else {
            txt_profile_mail.text = ""
            ll_profile_mail.visibility = View.GONE
        }
        if (blockedUserData.about != null && blockedUserData.about != "") {
            txt_profile_about.text = blockedUserData.about
            ll_profile_about.visibility = View.VISIBLE
        } else {
            txt_profile_about.text = ""
            ll_profile_about.visibility = View.GONE
        }
        if (blockedUserData.phone != null && blockedUserData.phone != "") {
            txt_profile_mobile.setText(blockedUserData.phone)
            ll_profile_mobile.visibility = View.VISIBLE
        } else {
            txt_profile_mobile.setText("")
            ll_profile_mobile.visibility = View.GONE
        }
        val requestOptions = RequestOptions()
            .centerCrop()
            .placeholder(R.drawable.cover_bg)
            .error(R.drawable.cover_bg)
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .priority(Priority.HIGH)
        try {
            Glide.with(this)
                .load("" + blockedUserData.cover_img)
                .apply(requestOptions.centerCrop())
                .into(iv_profile_cover)
        } catch (ignored: Exception) {
            ignored.printStackTrace()
        }
        val requestOptionsProfile = RequestOptions()
            .centerCrop()
            .placeholder(R.drawable.profile)
            .error(R.drawable.profile)
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .priority(Priority.HIGH)
        try {
            Glide.with(this)
                .load("" + blockedUserData.profile_pic)
                .apply(requestOptionsProfile.circleCrop())
                .into(iv_profile_img)
        } catch (ignored: Exception) {
            ignored.printStackTrace()
        }
        if (blockedUserData.user_role != null && blockedUserData.phone != "2") {
            ll_profile_block.visibility = View.VISIBLE
            tv_profile_block.text = "Unblock"
        } else if (blockedUserData.user_role != null && blockedUserData.phone != "3") {
            ll_profile_follow.visibility = View.VISIBLE
        } else if (blockedUserData.user_role != null && blockedUserData.phone != "4") {
            ll_profile_follow.visibility = View.VISIBLE
        }
        // These overloads take no id and read it from the blockedUserData field.
        tv_profile_block.setOnClickListener {
            if (tv_profile_block.text.toString() == "Unblock") {
                unblockUserApi()
            } else if (tv_profile_block.text.toString() == "Block") {
                blockUserApi()
            }
        }
        // A null listType makes both ignore-case comparisons false, so the follow label keeps the
        // layout's text.
        if (listType.equals("following", ignoreCase = true)) {
            tv_profile_follow.text = "UnFollow"
        } else if (listType.equals("followers", ignoreCase = true)) {
            tv_profile_follow.text = "Remove"
        }
    }


    /**
     * Unblocks blockedUserData.id, with the same success relabel to "Block" and the same error
     * branches as unblockUserApi(userId).
     */
    private fun unblockUserApi() {
        mDialog = fcreateDialog(this)
        val call = APIHandler.getApiService().unblockUserApi(
            "" + blockedUserData.id,
            "Bearer " + (Pref.getValue(this, PREF_TOKEN, ""))
        )
        call.enqueue(object : Callback<ArtResData> {
            override fun onResponse(call: Call<ArtResData>, response: Response<ArtResData>) {
                if (mDialog != null) {
                    mDialog!!.dismiss()
                }
                if (response.body() != null && response.body()!!.status_code == 200) {
                    Toast.makeText(this@ProfileForBlockedFollowFollowersActivity, "" + response.body()!!.message, Toast.LENGTH_SHORT).show()
                    tv_profile_block.text = "Block"
                } else if (response.errorBody() != null && response.code() == 401) {
                    Toast.makeText(this@ProfileForBlockedFollowFollowersActivity, "Token has expired", Toast.LENGTH_SHORT).show()
                    Pref.clearAll(this@ProfileForBlockedFollowFollowersActivity)
                    CookieSyncManager.createInstance(this@ProfileForBlockedFollowFollowersActivity)
                    val cookieManager = CookieManager.getInstance()
                    cookieManager.removeSessionCookie()
                    if (LoginManager.getInstance() != null) LoginManager.getInstance().logOut()
                    val intent = Intent(this@ProfileForBlockedFollowFollowersActivity, LoginActivity::class.java)
                    startActivity(intent)
                    ActivityCompat.finishAffinity(this@ProfileForBlockedFollowFollowersActivity)
                } else if (response.errorBody() != null) {
                    val ardata = Gson().fromErrorBody(response, ArtResData::class.java)
                    Toast.makeText(this@ProfileForBlockedFollowFollowersActivity, "" + (ardata?.message ?: "Something is wrong, please try again"), Toast.LENGTH_SHORT).show()
                } else {
                    Toast.makeText(this@ProfileForBlockedFollowFollowersActivity, "Something is wrong, please try again", Toast.LENGTH_SHORT).show()
                }
            }

            override fun onFailure(call: Call<ArtResData>, t: Throwable) {
                if (mDialog != null) {
                    mDialog!!.dismiss()
                }
                t.printStackTrace()
            }
        })
    }

    /**
     * Blocks blockedUserData.id and relabels to "Unblock" on success. Its error handling has only
     * the parsed-message toast and the generic toast, so a 401 here is shown as a toast rather
     * than signing the user out.
     */
    private fun blockUserApi() {
        mDialog = fcreateDialog(this)
        val call = APIHandler.getApiService().blockUserApi(
            "Bearer " + Pref.getValue(this, PREF_TOKEN, ""),
            "" + blockedUserData.id
        )
        call.enqueue(object : Callback<ArtResData> {
            override fun onResponse(call: Call<ArtResData>, response: Response<ArtResData>) {
                if (mDialog != null) {
                    mDialog!!.dismiss()
                }
                if (response.body() != null && response.body()!!.status_code == 200) {
                    Toast.makeText(this@ProfileForBlockedFollowFollowersActivity, "" + response.body()!!.message, Toast.LENGTH_SHORT).show()
                    tv_profile_block.text = "Unblock"
                } else if (response.errorBody() != null) {
                    val ardata = Gson().fromErrorBody(response, ArtResData::class.java)
                    Toast.makeText(this@ProfileForBlockedFollowFollowersActivity, "" + (ardata?.message ?: "Something is wrong, please try again"), Toast.LENGTH_SHORT).show()
                } else {
                    Toast.makeText(this@ProfileForBlockedFollowFollowersActivity, "Something is wrong, please try again", Toast.LENGTH_SHORT).show()
                }
            }

            override fun onFailure(call: Call<ArtResData>, t: Throwable) {
                if (mDialog != null) {
                    mDialog!!.dismiss()
                }
                t.printStackTrace()
            }
        })
    }

    /**
     * Sends a follow or unfollow request whose body SendRequestList builds from the list-specific
     * user id. The shared sendRequestCallback handles the reply for all three senders.
     */
    fun sendRequestAPI(FriendData: FriendData, flag: String) {
        mDialog = fcreateDialog(this)
        val call = APIHandler.getApiService().sendRequestApi(
            SendRequestList(FriendData, flag),
            "Bearer " + Pref.getValue(this, PREF_TOKEN, "")
        )
        call.enqueue(sendRequestCallback(flag))
    }

    /**
     * UserData variant, used by renderFriendFollowingDatas. Its body builder keys the id by
     * listType "profile" or "followers".
     */
    private fun sendRequestAPI(FriendData: UserData, flag: String) {
        mDialog = fcreateDialog(this)
        val call = APIHandler.getApiService().sendRequestApi(
            SendRequestList(FriendData, flag),
            "Bearer " + Pref.getValue(this, PREF_TOKEN, "")
        )
        call.enqueue(sendRequestCallback(flag))
    }

    /**
     * Used by the "Follow" branch on the follower screen. Its body always keys receiver_id by
     * follower_user.id, whatever listType is.
     */
    private fun sendRequestAPIFollow(FriendData: FriendData, flag: String) {
        mDialog = fcreateDialog(this)
        val call = APIHandler.getApiService().sendRequestApi(
            SendRequestListFollow(FriendData, flag),
            "Bearer " + Pref.getValue(this, PREF_TOKEN, "")
        )
        call.enqueue(sendRequestCallback(flag))
    }

    // Updates the follow button once a follow / unfollow request has been answered
    private fun sendRequestCallback(flag: String): Callback<FriendResData> {
        // Success only changes the label. "unfollow" sets "Follow", and any other flag sets
        // "Cancel Request" and stores data.id in FriendData_id. Unlike respondRequestAPI, success
        // does not finish the screen, and there is no separate 401 branch, so an expired token
        // shows the parsed error message.
        return object : Callback<FriendResData> {
            override fun onResponse(call: Call<FriendResData>, response: Response<FriendResData>) {
                if (mDialog != null) {
                    mDialog!!.dismiss()
                }
                if (response.body() != null && response.body()!!.status_code == 200) {
                    if (flag == "unfollow") {
                        tv_profile_follow.text = "Follow"
                    } else {
                        tv_profile_follow.text = "Cancel Request"
                        // Example: a follow answered with data.id "57" stores "57". Tapping
                        // "Cancel Request" then sends request_id=57 and status=cancel.
                        FriendData_id = response.body()!!.data.id
                    }
                } else if (response.errorBody() != null) {
                    // Error bodies are parsed as ArtResData, not FriendResData, and only the
                    // message is read.
                    val ardata = Gson().fromErrorBody(response, ArtResData::class.java)
                    Toast.makeText(this@ProfileForBlockedFollowFollowersActivity, "" + (ardata?.message ?: "Something is wrong, please try again"), Toast.LENGTH_SHORT).show()
                } else {
                    Toast.makeText(this@ProfileForBlockedFollowFollowersActivity, "Something is wrong, please try again", Toast.LENGTH_SHORT).show()
                }
            }

            override fun onFailure(call: Call<FriendResData>, t: Throwable) {
                if (mDialog != null) {
                    mDialog!!.dismiss()
                }
                t.printStackTrace()
            }
        }
    }


    /**
     * Builds the follow request body from a FriendData. "following" writes receiver_id from
     * following_user.id, and "followers" writes sender_id from follower_user.id. Any other
     * listType, or null, leaves only the flag. Example: listType "Following", following_user.id 42
     * and flag "unfollow" give {receiver_id=42, flag=unfollow}, because the comparison ignores
     * case.
     */
    private fun SendRequestList(position: FriendData, flag: String): HashMap<String, String> {
        val params = HashMap<String, String>()
        if (listType.equals("following", ignoreCase = true)) {
            params["receiver_id"] = "" + position.following_user!!.id
        } else if (listType.equals("followers", ignoreCase = true)) {
            params["sender_id"] = "" + position.follower_user!!.id
        }
        params["flag"] = "" + flag
        return params
    }

    /**
     * Both accepted list types write the same receiver_id = position.id. For any other listType,
     * "following" included, the map holds only the flag.
     */
    private fun SendRequestList(position: UserData, flag: String): HashMap<String, String> {
        val params = HashMap<String, String>()
        if (listType.equals("profile", ignoreCase = true)) {
            params["receiver_id"] = "" + position.id
        } else if (listType.equals("followers", ignoreCase = true)) {
            params["receiver_id"] = "" + position.id
        }
        params["flag"] = "" + flag
        return params
    }

    /**
     * Unlike SendRequestList, this ignores listType. Example: follower_user.id 9 and flag "follow"
     * give {receiver_id=9, flag=follow}.
     */
    private fun SendRequestListFollow(
        position: FriendData,
        flag: String
    ): HashMap<String, String> {
        val params = HashMap<String, String>()

        params["receiver_id"] = "" + position.follower_user!!.id

        params["flag"] = "" + flag
        return params
    }

    /**
     * Answers a connection request with the given status; every caller in this class passes
     * "cancel". The receiver_id argument is sent as request_id, so a null id becomes the text
     * "null". On status_code 200 the screen finishes with RESULT_OK, and the caller of this
     * activity gets that result.
     */
    fun respondRequestAPI(
        status: String,
        tv_markerdetail_option: UserTextView,
        receiver_id: String?
    ) {
        mDialog = fcreateDialog(this)
        val call = APIHandler.getApiService().respondRequestApi(
            RespondRequestList("" + receiver_id, status),
            "Bearer " + Pref.getValue(this, PREF_TOKEN, "")
        )
        call.enqueue(object : Callback<FriendResData> {
            override fun onResponse(call: Call<FriendResData>, response: Response<FriendResData>) {
                if (mDialog != null) {
                    if (mDialog!!.isShowing) {
                        mDialog!!.dismiss()
                    }
                }
                if (response.body() != null && response.body()!!.status_code == 200) {
                    setResult(Activity.RESULT_OK)
                    finish()
                } else if (response.errorBody() != null && response.code() == 401) {
                    Toast.makeText(this@ProfileForBlockedFollowFollowersActivity, "Token has expired", Toast.LENGTH_SHORT).show()
                    Pref.clearAll(this@ProfileForBlockedFollowFollowersActivity)
                    CookieSyncManager.createInstance(this@ProfileForBlockedFollowFollowersActivity)
                    val cookieManager = CookieManager.getInstance()
                    cookieManager.removeSessionCookie()
                    if (LoginManager.getInstance() != null) LoginManager.getInstance().logOut()
                    val intent = Intent(this@ProfileForBlockedFollowFollowersActivity, LoginActivity::class.java)
                    startActivity(intent)
                    // Activity.finishAffinity has the same effect as the ActivityCompat call used
                    // in the other 401 branches.
                    finishAffinity()
                } else if (response.errorBody() != null) {
                    val ardata = Gson().fromErrorBody(response, ArtResData::class.java)
                    Toast.makeText(this@ProfileForBlockedFollowFollowersActivity, "" + (ardata?.message ?: "Something is wrong, please try again"), Toast.LENGTH_SHORT).show()
                } else {
                    Toast.makeText(this@ProfileForBlockedFollowFollowersActivity, "Something is wrong, please try again", Toast.LENGTH_SHORT).show()
                }
            }

            override fun onFailure(call: Call<FriendResData>, t: Throwable) {
                if (mDialog != null) {
                    if (mDialog!!.isShowing) {
                        mDialog!!.dismiss()
                    }
                }
                t.printStackTrace()
            }
        })
    }

    /**
     * Example: ("57", "cancel") gives {request_id=57, status=cancel}. The parameter named
     * receiver_id ends up under the key request_id.
     */
    private fun RespondRequestList(receiver_id: String, status: String): HashMap<String, String> {
        val params = HashMap<String, String>()
        params["request_id"] = "" + receiver_id
        params["status"] = "" + status
        return params
    }


}
