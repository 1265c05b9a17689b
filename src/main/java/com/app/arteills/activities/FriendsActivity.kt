/*
 * Shows one list of people in a RecyclerView: users, following, followers, sent requests, received
 * requests or blocked users, chosen by the "listType" intent extra. init reads listType and either
 * fills the list from parcelable lists passed in the launching intent or starts an API call, while
 * onResume loads the blocked list. For following and followers it also fetches pending requests to
 * fill a summary row. The activity relaunches itself with another listType from the add button and
 * the request row, and any activity result refreshes the profile through CallGetProfileAPI. Every
 * API call sends a bearer token read from Pref, and a 401 response clears the stored session and
 * restarts at LoginActivity.
 */
package com.app.arteills.activities

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.webkit.CookieManager
import android.webkit.CookieSyncManager
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat

import com.app.arteills.R
import com.app.arteills.adapter.BlockedUserListAdapter
import com.app.arteills.adapter.FriendListAdapter
import com.app.arteills.adapter.UserListAdapter
import com.app.arteills.model.ArtResData
import com.app.arteills.model.BlockedUserData
import com.app.arteills.model.FriendData
import com.app.arteills.model.FriendListResData
import com.app.arteills.model.UserData
import com.app.arteills.model.UserListResData
import com.app.arteills.utils.Constants.Companion.PREF_TOKEN
import com.app.arteills.utils.Constants.Companion.REQUEST_FOR_ADD_USERS
import com.app.arteills.utils.Constants.Companion.REQUEST_FOR_RECEIVED
import com.app.arteills.utils.Constants.Companion.REQUEST_FOR_SENT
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

import java.util.ArrayList
import java.util.HashMap

import kotlinx.android.synthetic.main.activity_friends.*

import retrofit2.Call
import retrofit2.Callback

class FriendsActivity : AppCompatActivity() {
    /**
     * Shared Glide options for the request-row avatar: the profile drawable as placeholder and
     * error image, full disk caching and high priority. They are built in init and must exist
     * before any getRequestListAPI response arrives, because that code dereferences them with !!.
     */
    var options1: RequestOptions? = null

    /**
     * The list fields start empty and are replaced either by intent extras in init or by server
     * data in the response handlers, so the request row click always forwards whatever list was
     * assigned last.
     */
    var following: ArrayList<FriendData>? = ArrayList()
    var followers: ArrayList<FriendData>? = ArrayList()
    var sent: ArrayList<FriendData>? = ArrayList()
    var received: ArrayList<FriendData>? = ArrayList()
    var users: ArrayList<UserData>? = ArrayList()
    var blocked: ArrayList<BlockedUserData>? = ArrayList()

    /**
     * Stays empty when the intent has no "listType" extra. In that case init matches no branch,
     * onResume loads nothing and onBack does nothing.
     */
    var listType: String = ""
    lateinit var userListAdapter: UserListAdapter
    lateinit var friendListAdapter: FriendListAdapter
    internal lateinit var blockedUserListadapter: BlockedUserListAdapter

    /**
     * Reassigned by each call that shows a progress dialog (blocked list, user list, unblock) and
     * dismissed in that call's Retrofit callback. getRequestListAPI and CallGetProfileAPI never
     * create one.
     */
    lateinit var mDialog: Dialog

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_friends)

        init()
    }

    /**
     * Runs for every request code and result code, including a cancelled child, so returning from
     * any screen started here refreshes the profile.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        CallGetProfileAPI()
    }

    /**
     * The default back handling runs first, then onBack sets RESULT_OK and calls finish for the
     * known list types.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        onBack()
    }

    override fun onResume() {
        super.onResume()
        // The blocked list is loaded here rather than in init, so it is fetched again each time
        // the screen comes back to the front, for example after returning from a blocked user's
        // profile.
        if (listType.equals("blocked", true)) {
            ll_friend_request.visibility = GONE
            iv_friends_add.visibility = GONE
            tv_friends_title.setText("Blocked Users")

            getBlockedUserList()
        }
    }


    fun init() {

        options1 = RequestOptions()
            .centerCrop()
            .placeholder(R.drawable.profile)
            .error(R.drawable.profile)
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .priority(Priority.HIGH)

        // Extras are checked for null first, so a launch with no extras leaves listType empty
        // instead of failing on the !! below.
        val intent = intent

        if (intent!!.extras != null)
            if (getIntent().extras!!.containsKey("listType")) {
                listType = getIntent().getStringExtra("listType") ?: ""
            }



        // The users list comes only from the server, and the request row and add button are hidden
        // for it.
        if (listType.equals("users", true)) {
            getUserListAPI()

            ll_friend_request.visibility = GONE
            iv_friends_add.visibility = GONE
            tv_friends_title.setText("Users")
        } else if (listType.equals("following", true)) {
            if (intent.extras!!.containsKey("following")) {
                following = getIntent().getParcelableArrayListExtra("following")
            }


            if (following!!.size > 0) {
                tv_friends_empty.visibility = GONE
                rv_friends.visibility = VISIBLE

                following!!.reverse()
                friendListAdapter = FriendListAdapter(
                    following!!,
                    listType,
                    this,
                    this,
                    object : FriendListAdapter.OnUserClick {
                        // Tapping a followed person opens their profile through openScreen, and
                        // coming back triggers onActivityResult.
                        override fun onUserClickListener(items: FriendData) {
                            openScreen(items)
                        }

                        // The adapter calls newStart to ask the screen to refresh the profile from
                        // the server.
                        override fun newStart() {
                            CallGetProfileAPI()
                        }

                    }
                )
                rv_friends.adapter = friendListAdapter
            } else {
                tv_friends_empty.visibility = VISIBLE
                rv_friends.visibility = GONE
            }

            iv_friends_add.visibility = VISIBLE

            tv_friends_title.setText("Following")

            getRequestListAPI("sent")

        } else if (listType.equals("followers", true)) {
            if (intent.extras!!.containsKey("followers")) {
                followers = getIntent().getParcelableArrayListExtra("followers")
            }

            if (followers!!.size > 0) {
                tv_friends_empty.visibility = GONE
                rv_friends.visibility = VISIBLE

                followers!!.reverse()
                friendListAdapter = FriendListAdapter(
                    followers!!,
                    listType,
                    this,
                    this,
                    object : FriendListAdapter.OnUserClick {
                        override fun onUserClickListener(items: FriendData) {
                            openScreen(items)
                        }

                        override fun newStart() {
                            CallGetProfileAPI()
                        }

                    }
                )
                rv_friends.adapter = friendListAdapter
            } else {
                tv_friends_emptyd.visibility = VISIBLE
                rv_friends.visibility = GONE
            }

            iv_friends_add.visibility = GONE

            tv_friends_title.setText("Followers")

            getRequestListAPI("recevied")

        } else if (listType.equals("sent", true)) {
            if (intent.extras!!.containsKey("sent")) {
                sent = getIntent().getParcelableArrayListExtra("sent")
            }

            sent!!.reverse()

            friendListAdapter = FriendListAdapter(
                sent!!,
                listType,
                this,
                this,
                object : FriendListAdapter.OnUserClick {
                    override fun onUserClickListener(items: FriendData) {
                    }

                    override fun newStart() {
                        CallGetProfileAPI()
                    }

                }
            )
            rv_friends.adapter = friendListAdapter

            if (sent!!.size > 0) {
                tv_friends_empty.visibility = GONE
                rv_friends.visibility = VISIBLE
            } else {
                tv_friends_empty.visibility = VISIBLE
                rv_friends.visibility = GONE
            }

            ll_friend_request.visibility = GONE
            iv_friends_add.visibility = GONE

            tv_friends_title.setText("Sent Requests")

        } else if (listType.equals("received", true)) {
            if (intent.extras!!.containsKey("received")) {
                received = getIntent().getParcelableArrayListExtra("received")
            }

            if (received!!.size > 0) {
                tv_friends_empty.visibility = GONE
                rv_friends.visibility = VISIBLE

                received!!.reverse()

                friendListAdapter = FriendListAdapter(
                    received!!,
                    listType,
                    this,
                    this,
                    object : FriendListAdapter.OnUserClick {
                        override fun onUserClickListener(items: FriendData) {
                        }

                        override fun newStart() {
                            if (friendListAdapter.itemCount <= 0) {
                                tv_friends_empty.visibility = VISIBLE
                                tv_friends_empty.text = "No Request Found"

                                rv_friends.visibility = GONE
                            }
                        }

                    }
                )
                rv_friends.adapter = friendListAdapter
            } else {
                tv_friends_empty.visibility = VISIBLE
                rv_friends.visibility = GONE
            }

            ll_friend_request.visibility = GONE
            iv_friends_add.visibility = GONE

            tv_friends_title.setText("Received Requests")

        }


        // The toolbar back button goes straight to onBack and skips the default back handling.
        iv_friends_back.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                onBack()
                Log.e("Ts", "if")
            }
        })

        // Opens a new instance of this activity in users mode. Its result, whatever it is, leads
        // to a profile refresh in onActivityResult.
        iv_friends_add.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val intent = Intent(this@FriendsActivity, FriendsActivity::class.java)
                intent.putExtra("listType", "users")
                startActivityForResult(intent, REQUEST_FOR_ADD_USERS)
            }
        })

        // From following, the row opens the sent-requests screen. From followers, it opens the
        // received-requests screen. Each passes the current list, which getRequestListAPI may
        // already have replaced with server data. In any other mode the click does nothing.
        ll_friend_request.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (listType.equals("following", true)) {
                    val intent = Intent(this@FriendsActivity, FriendsActivity::class.java)
                    intent.putExtra("listType", "sent")
                    if (sent != null) {
                        intent.putParcelableArrayListExtra("sent", sent)
                    }
                    startActivityForResult(intent, REQUEST_FOR_SENT)
                } else if (listType.equals("followers", true)) {
                    val intent = Intent(this@FriendsActivity, FriendsActivity::class.java)
                    intent.putExtra("listType", "received")
                    if (received != null) {
                        intent.putParcelableArrayListExtra("received", received)
                    }
                    startActivityForResult(intent, REQUEST_FOR_RECEIVED)
                }
            }
        })

    }


    /**
     * For each of the six known list types, this logs the branch name, sets RESULT_OK and
     * finishes, so the caller's onActivityResult always runs. An unknown listType falls through
     * without finishing.
     */
    fun onBack() {
        if (listType.equals("users", true)) {
            Log.e("users", "if")
            setResult(RESULT_OK)
            finish()
        } else if (listType.equals("following", true)) {
            Log.e("following", "if")
            setResult(RESULT_OK)
            finish()
        } else if (listType.equals("followers", true)) {
            Log.e("followers", "if")
            setResult(RESULT_OK)
            finish()
        } else if (listType.equals("sent", true)) {
            Log.e("sent", "if")
            setResult(RESULT_OK)
            finish()
        } else if (listType.equals("received", true)) {
            Log.e("received", "if")
            setResult(RESULT_OK)
            finish()
        } else if (listType.equals("blocked", true)) {
            Log.e("blocked", "if")
            setResult(RESULT_OK)
            finish()
        }
    }

    /**
     * Shows a progress dialog and requests the blocked users with the stored token. The response
     * is handed to BlockedUserListCallback, which receives this activity.
     */
    private fun getBlockedUserList() {
        mDialog = Utils.fcreateDialog(this)

        val call = APIHandler.getApiService().getBlockedUserListApi(
            "Bearer " + Pref.getValue(this, PREF_TOKEN, "")
        )

        call.enqueue(BlockedUserListCallback(this))
    }


    /**
     * Shows a progress dialog, fetches all users and, on success, puts them in a UserListAdapter.
     * This is the only place userListAdapter is assigned.
     */
    private fun getUserListAPI() {
        mDialog = Utils.fcreateDialog(this)

        val call: Call<UserListResData> = APIHandler.getApiService().GetUserListApi(
            "Bearer " + Pref.getValue(this, PREF_TOKEN, "")
        )
        call!!.enqueue(object : Callback<UserListResData?> {
            override fun onResponse(
                call: Call<UserListResData?>,
                response: retrofit2.Response<UserListResData?>
            ) {
                mDialog.dismiss()
                // Success needs both a body and status_code 200. A 200 body with any other
                // status_code falls into neither error branch and shows the generic message.
                if (response.body() != null && response.body()?.status_code == 200) {
                    // An empty data list hides the RecyclerView and shows the "No users found yet"
                    // text.
                    if (response.body()?.data!!.size > 0) {
                        tv_friends_empty.visibility = GONE
                        rv_friends.visibility = VISIBLE

                        users = response.body()!!.data
                        userListAdapter = UserListAdapter(users!!, listType, this@FriendsActivity, this@FriendsActivity)
                        rv_friends.adapter = userListAdapter
                    } else {
                        tv_friends_empty.visibility = VISIBLE
                        rv_friends.visibility = GONE

                        tv_friends_empty.text = "No users found yet"
                    }
                } else if (response.errorBody() != null) {
                    if (response.code() == 401) {
                        Toast.makeText(this@FriendsActivity, "Token has expired", Toast.LENGTH_SHORT)
                            .show()
                        // Logout order: clear all prefs, drop session cookies, log out of the
                        // Facebook SDK, start LoginActivity, then close every activity in this
                        // task so back cannot return here.
                        Pref.clearAll(this@FriendsActivity)
                        CookieSyncManager.createInstance(this@FriendsActivity)
                        val cookieManager = CookieManager.getInstance()
                        cookieManager.removeSessionCookie()
                        if (LoginManager.getInstance() != null) {
                            LoginManager.getInstance().logOut()
                        }
                        val intent = Intent(this@FriendsActivity, LoginActivity::class.java)
                        startActivity(intent)
                        ActivityCompat.finishAffinity(this@FriendsActivity)
                    } else {
                        // Other HTTP errors are parsed from the error body as ArtResData to get
                        // the server message. If parsing yields nothing, the generic message is
                        // shown instead.
                        val gson = Gson()
                        val data: ArtResData? =
                            gson.fromErrorBody(
                                response,
                                ArtResData::class.java
                            )
                        Toast.makeText(
                            this@FriendsActivity,
                            "" + (data?.message ?: "Something is wrong, please try again"),
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                } else {
                    Toast.makeText(
                        this@FriendsActivity,
                        "Something is wrong, please try again",
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }

            // A network failure only dismisses the dialog and logs the stack trace, so the list
            // keeps whatever it showed before.
            override fun onFailure(call: Call<UserListResData?>, t: Throwable) {
                mDialog.dismiss()
                t.printStackTrace()
            }
        })
    }

    /**
     * Unblocks the user with the given id. On success it shows the server's message and, in
     * blocked mode, reloads the blocked list so the unblocked user disappears. Error handling
     * follows the same 401 and error-body rules as getUserListAPI.
     */
    internal fun unblockUserApi(id: String) {
        mDialog = Utils.fcreateDialog(this)

        val call: Call<ArtResData> = APIHandler.getApiService().unblockUserApi(
            "" + id,
            "Bearer " + Pref.getValue(this, PREF_TOKEN, "")
        )

        call!!.enqueue(object : Callback<ArtResData?> {
            override fun onResponse(
                call: Call<ArtResData?>,
                response: retrofit2.Response<ArtResData?>
            ) {
                if (mDialog != null) {
                    mDialog!!.dismiss()
                }

                if (response.body() != null && response.body()!!.status_code == 200) {
                    Toast.makeText(
                        this@FriendsActivity,
                        "" + response.body()!!.message,
                        Toast.LENGTH_SHORT
                    ).show()
                    // The reload is limited to blocked mode, because only that mode shows a
                    // blocked list to refresh.
                    if (listType.equals("blocked", true)) {
                        ll_friend_request.visibility = GONE
                        iv_friends_add.visibility = GONE
                        tv_friends_title.setText("Blocked Users")

                        getBlockedUserList()
                    }
                } else if (response.errorBody() != null) {
                    if (response.code() == 401) {
                        Toast.makeText(
                            this@FriendsActivity,
                            "Token has expired",
                            Toast.LENGTH_SHORT
                        ).show()
                        Pref.clearAll(this@FriendsActivity)
                        CookieSyncManager.createInstance(this@FriendsActivity)
                        val cookieManager = CookieManager.getInstance()
                        cookieManager.removeSessionCookie()
                        if (LoginManager.getInstance() != null) {
                            LoginManager.getInstance().logOut()
                        }
                        val intent = Intent(this@FriendsActivity, LoginActivity::class.java)
                        startActivity(intent)
                        ActivityCompat.finishAffinity(this@FriendsActivity)
                    } else {
                        val gson = Gson()
                        val data: ArtResData? =
                            gson.fromErrorBody(response, ArtResData::class.java)
                        Toast.makeText(
                            this@FriendsActivity,
                            "" + (data?.message ?: "Something is wrong, please try again"),
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                } else {
                    Toast.makeText(
                        this@FriendsActivity,
                        "Something is wrong, please try again",
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }

            override fun onFailure(call: Call<ArtResData?>, t: Throwable) {
                if (mDialog != null) {
                    mDialog!!.dismiss()
                }
                t.printStackTrace()
            }
        })
    }


    /**
     * Fetches pending follow requests for the summary row, sending type as the "flag" field. It
     * shows no progress dialog, so nothing blocks the list already on screen.
     */
    internal fun getRequestListAPI(type: String) {
        val call: Call<FriendListResData> = APIHandler.getApiService().GetRequestListApi(
            RequestList(type), "Bearer " + Pref.getValue(this, PREF_TOKEN, "")
        )

        call!!.enqueue(object : Callback<FriendListResData?> {
            override fun onResponse(
                call: Call<FriendListResData?>,
                response: retrofit2.Response<FriendListResData?>
            ) {
                if (response.body() != null && response.body()?.status_code == 200) {
                    // An empty result hides the request row, whatever the type.
                    if (response.body()!!.data.size > 0) {
                        // Compared ignoring case. Every other value, including the flag sent from
                        // the followers branch, is handled as received requests.
                        if (type.equals("sent", true)) {
                            // This replaces the sent list with the server's list, which the
                            // request row click then forwards to the sent-requests screen.
                            sent = response.body()!!.data
                            if (response.body()!!.data.size > 0) {
                                ll_friend_request.visibility = VISIBLE

                                // The count is the number of pending items, for example three sent
                                // requests show "3".
                                tv_friend_request_count.setText("" + response.body()!!.data.size)
                                tv_friends_request_title.setText(R.string.follow_requests)
                                tv_friends_request_desc.setText(R.string.cancel_requests)
                                if (response.body()!!.data.size > 0) {
                                    // The avatar comes from the first item's following_user.
                                    // Without a user or a picture, the image view keeps whatever
                                    // it showed before.
                                    if (response.body()!!.data[0].following_user != null) {
                                        if (response.body()!!.data[0].following_user!!.profile_pic != null) {
                                            try {
                                                Glide.with(this@FriendsActivity)
                                                    .load(response.body()!!.data[0].following_user!!.profile_pic.toString())
                                                    .apply(
                                                        options1!!.circleCrop()
                                                    )
                                                    .into(iv_friend_request_profile!!)
                                            } catch (e: Exception) {
                                                e.printStackTrace()
                                            }
                                        }
                                    }
                                }
                            } else {
                                ll_friend_request.visibility = GONE
                            }
                        } else {
                            received = response.body()!!.data

                            if (response.body()!!.data.size > 0) {
                                // received is the same list object that the response body holds,
                                // so reversing it also reverses the data read below. A server
                                // order [A, B, C] becomes [C, B, A], and the avatar is taken from
                                // C's follower_user.
                                received!!.reverse()

                                ll_friend_request.visibility = VISIBLE

                                tv_friend_request_count.setText("" + response.body()!!.data.size)
                                tv_friends_request_title.setText(R.string.follow_request)
                                tv_friends_request_desc.setText(R.string.approve_or_ignore_requests)
                                if (response.body()!!.data.size > 0) {
                                    if (response.body()!!.data[0].follower_user != null) {
                                        if (response.body()!!.data[0].follower_user!!.profile_pic != null) {
                                            try {
                                                Glide.with(this@FriendsActivity)
                                                    .load(response.body()!!.data[0].follower_user!!.profile_pic.toString())
                                                    .apply(
                                                        options1!!.circleCrop()
                                                    )
                                                    .into(iv_friend_request_profile!!)
                                            } catch (e: Exception) {
                                                e.printStackTrace()
                                            }
                                        }
                                    }
                                }
                            } else {
                                ll_friend_request.visibility = GONE
                            }
                        }
                    } else {
                        ll_friend_request.visibility = GONE
                    }

                } else if (response.errorBody() != null) {
                    if (response.code() == 401) {
                        Toast.makeText(
                            this@FriendsActivity,
                            "Token has expired",
                            Toast.LENGTH_SHORT
                        )
                            .show()
                        Pref.clearAll(this@FriendsActivity)
                        CookieSyncManager.createInstance(this@FriendsActivity)
                        val cookieManager = CookieManager.getInstance()
                        cookieManager.removeSessionCookie()
                        if (LoginManager.getInstance() != null) {
                            LoginManager.getInstance().logOut()
                        }
                        val intent =
                            Intent(
                                this@FriendsActivity,
                                LoginActivity::class.java
                            )
                        startActivity(intent)
                        // Same logout sequence as the other 401 handlers.
                        finishAffinity()
                    } else {
                        val gson = Gson()
                        val data: ArtResData? =
                            gson.fromErrorBody(response, ArtResData::class.java)
                        Toast.makeText(
                            this@FriendsActivity,
                            "" + (data?.message ?: "Something is wrong, please try again"),
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                } else {
                    Toast.makeText(
                        this@FriendsActivity,
                        "Something is wrong, please try again",
                        Toast.LENGTH_SHORT
                    )
                        .show()
                }
            }

            // On failure the request row is left as it was, and nothing is shown to the user.
            override fun onFailure(call: Call<FriendListResData?>, t: Throwable) {
                t.printStackTrace()
            }
        })
    }


    /**
     * Builds the request body map. For example, "sent" produces {flag=sent}.
     */
    private fun RequestList(type: String): HashMap<String?, String?>? {
        val map: HashMap<String?, String?> = HashMap()
        map.put("flag", "" + type)
        return map
    }


    /**
     * Refreshes the profile with the stored token and no progress dialog. The response goes to
     * FriendsProfileCallback, which receives this activity.
     */
    internal fun CallGetProfileAPI() {
        val call = APIHandler.getApiService().GetProfile(
            "Bearer " + Pref.getValue(
                this,
                PREF_TOKEN,
                ""
            )
        )
        call.enqueue(FriendsProfileCallback(this))
    }


    /**
     * Opens the profile screen for a blocked user, marked with from = "blockedUserData". The
     * result triggers the profile refresh in onActivityResult.
     */
    private fun openDetailScreen(blockedUserData: BlockedUserData) {
        val intent = Intent(this, ProfileForBlockedFollowFollowersActivity::class.java)
        intent.putExtra("blockedUserData", blockedUserData)
        intent.putExtra("from", "blockedUserData")
        startActivityForResult(intent, REQUEST_FOR_ADD_USERS)
    }

    /**
     * Opens the profile screen for a friend entry, marked with from = "FriendData" and the current
     * listType, so that screen knows which list it came from. Its result also triggers the profile
     * refresh.
     */
    internal fun openScreen(data: FriendData) {
        val intent = Intent(this, ProfileForBlockedFollowFollowersActivity::class.java)
        intent.putExtra("FriendData", data)
        intent.putExtra("from", "FriendData")
        intent.putExtra("listType", listType)
        startActivityForResult(intent, REQUEST_FOR_ADD_USERS)
    }

}
