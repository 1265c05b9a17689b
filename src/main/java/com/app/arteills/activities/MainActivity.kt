/*
 * Main home screen: it loads categories, art lists, frame lists and a notification badge from the
 * REST service, and it opens the map, profile, chat, notification and add-art screens. Each resume
 * (unless isDetails is non-zero) wires the click handlers, requests categories and the badge
 * count, and joins the socket room for the stored user id. The art and frame tabs swap which
 * RecyclerView is shown and request that list. Every request sends the stored token as a Bearer
 * header; the loading calls keep their progress dialog in the shared mDialog so callbacks can
 * dismiss it, and a 401 clears the session and returns to login.
 */
package com.app.arteills.activities

import android.Manifest
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.webkit.CookieManager
import android.webkit.CookieSyncManager
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatSpinner
import androidx.recyclerview.widget.RecyclerView

import com.app.arteills.R
import com.app.arteills.adapter.ArtListAdapter
import com.app.arteills.adapter.FrameAdpter
import com.app.arteills.model.ArtData
import com.app.arteills.model.ArtResData
import com.app.arteills.model.AuthData
import com.app.arteills.model.CategoryData
import com.app.arteills.model.GetFrameModel
import com.app.arteills.model.NotificationCountModel
import com.app.arteills.uc.UserTextView
import com.app.arteills.utils.Constants
import com.app.arteills.utils.Constants.Companion.PREF_ROLE
import com.app.arteills.utils.Constants.Companion.PREF_TOKEN
import com.app.arteills.utils.Constants.Companion.PREF_USERID
import com.app.arteills.utils.Constants.Companion.REQUEST_FOR_MY_ACCOUNT
import com.app.arteills.utils.Constants.Companion.REQUEST_FOR_NOTIFICATION
import com.app.arteills.utils.Pref
import com.app.arteills.utils.SocketHelper
import com.app.kinect.ui.model.MessageModel
import com.app.kinect.ui.model.MesseageListModel
import com.app.mia.utils.Utils.Companion.fcreateDialog
import com.app.mia.utils.fromErrorBody
import com.app.mia.webservices.APIHandler
import com.facebook.login.LoginManager
import com.google.gson.Gson
import com.karumi.dexter.Dexter
import com.karumi.dexter.MultiplePermissionsReport
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.multi.MultiplePermissionsListener

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Activity that also takes report requests from ArtListAdapter and socket events from
 * SocketHelper; the socket callbacks below leave the screen unchanged.
 */
class MainActivity : AppCompatActivity(), View.OnClickListener,
    ArtListAdapter.reportToAdmin, SocketHelper.OnMessageReceiveListener {
    var artListAdapter: ArtListAdapter? = null
    var frameListAdapter: FrameAdpter? = null
    var categoryData: ArrayList<CategoryData>? = null
    /**
     * Passed as-is to MapActivity when the map icon is tapped, so it may be null.
     */
    internal var latitude: Double? = null
    internal var longitude: Double? = null
    /**
     * Holds only the most recent progress dialog; each new request overwrites it, so a callback
     * dismisses whichever dialog was created last.
     */
    var mDialog: Dialog? = null
    /**
     * Read by the art tab, the report flow and the header toggle through !!, so it must be set
     * before any of them runs.
     */
    var selCategory: CategoryData? = null
    /**
     * Either "artbook" or "myart"; the secondary header click flips it and compares
     * case-insensitively.
     */
    var listType = "artbook"
    var myArtListData: ArrayList<ArtData>? = ArrayList<ArtData>()
    var usersArtListData: ArrayList<ArtData>? = ArrayList<ArtData>()
    var frameListData: ArrayList<GetFrameModel.Data>? = ArrayList<GetFrameModel.Data>()
    /**
     * Routes a launch intent: a true "isChat" extra opens the chat list, otherwise a "from" extra
     * opens notifications for a result.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        val intent = intent
        if (intent.extras != null) {
            // Example: isChat=false plus a "from" extra fails this test and falls through to the
            // notification branch.
            if (intent.hasExtra("isChat") && intent.getBooleanExtra("isChat", false)) {
                val handler = Handler(Looper.myLooper()!!)
                // Opens the chat list about one second after creation on this thread's looper
                // instead of immediately.
                handler.postDelayed({
                    val intent = Intent(this@MainActivity, UserChatListActivity::class.java)
                    startActivity(intent)
                }, 1000)
            } else if (intent.hasExtra("from")) {
                val i = Intent(this@MainActivity, NotificationActivity::class.java)
                startActivityForResult(i, REQUEST_FOR_NOTIFICATION)
            }
        }
    }

    /**
     * Applies the same routing as onCreate to an intent delivered to the running instance; the
     * intent is asserted non-null.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        if (intent!!.extras != null) {
            if (intent.hasExtra("isChat") && intent.getBooleanExtra("isChat", false)) {
                val handler = Handler(Looper.myLooper()!!)
                handler.postDelayed({
                    val intent = Intent(this@MainActivity, UserChatListActivity::class.java)
                    startActivity(intent)
                }, 1000)
            } else if (intent.hasExtra("from")) {
                val i = Intent(this@MainActivity, NotificationActivity::class.java)
                startActivityForResult(i, REQUEST_FOR_NOTIFICATION)
            }
        }
    }

    /**
     * Refreshes the screen on every resume unless isDetails is non-zero.
     */
    override fun onResume() {
        super.onResume()
        if (isDetails == 0) {
            init()
            CallCountAPI()
            // Connects, then calls connectSocket a second time if isConnect still reports false,
            // and only then joins the room named by the stored user id (empty string if none is
            // stored).
            SocketHelper
                .connectSocket(this@MainActivity)
            if (!SocketHelper.isConnect()) SocketHelper
                .connectSocket(this@MainActivity)
            SocketHelper.joinRoom(
                Pref.getValue(this@MainActivity, PREF_USERID, "").toString()
            )
        }
        isDetails = 0
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Re-registers the same click listener on every control (setOnClickListener replaces the
     * previous one) and then reloads categories; it runs on each qualifying resume and after a
     * successful report.
     */
    fun init() {
        findViewById<View>(R.id.iv_map).setOnClickListener(this)
        findViewById<View>(R.id.iv_my_profile).setOnClickListener(this)
        findViewById<View>(R.id.iv_add_art).setOnClickListener(this)
        findViewById<View>(R.id.txt_home_header2).setOnClickListener(this)
        findViewById<View>(R.id.iv_chat).setOnClickListener(this)
        findViewById<View>(R.id.txt_home_sec_header).setOnClickListener(this)
        findViewById<View>(R.id.iv_profile_notification).setOnClickListener(this)
        findViewById<View>(R.id.ll_art).setOnClickListener(this)
        findViewById<View>(R.id.ll_frame).setOnClickListener(this)
        getCategoriesAPI()
    }

    override fun onClick(v: View?) {
        // A null view throws here, because the id is read through !!.
        when (v!!.id) {
            // Asks for coarse location through Dexter and opens the map only when every requested
            // permission is granted; on denial nothing happens.
            R.id.iv_map ->
                Dexter.withActivity(this)
                    .withPermissions(Manifest.permission.ACCESS_COARSE_LOCATION)
                    .withListener(object : MultiplePermissionsListener {
                        override fun onPermissionsChecked(report: MultiplePermissionsReport) {
                            if (report.areAllPermissionsGranted()) {
                                val intent = Intent(this@MainActivity, MapActivity::class.java)
                                intent.putExtra("latitude", latitude)
                                intent.putExtra("longitude", longitude)
                                startActivity(intent)
                            }
                        }

                        override fun onPermissionRationaleShouldBeShown(
                            permissions: List<PermissionRequest>,
                            token: PermissionToken
                        ) {
                            // Lets the system permission prompt appear again with no extra
                            // explanation to the user.
                            token.continuePermissionRequest()
                        }

                    })
                    .check()

            // Opens the user's own profile, marked by from="my", with REQUEST_FOR_MY_ACCOUNT as
            // the request code.
            R.id.iv_my_profile -> {
                val intent = Intent(this@MainActivity, MyProfileActivity::class.java)
                intent.putExtra("from", "my")
                startActivityForResult(intent, REQUEST_FOR_MY_ACCOUNT)
            }

            R.id.iv_add_art -> {
                startActivity(Intent(this@MainActivity, AddEditArtActivity::class.java))
            }

            R.id.iv_profile_notification -> {
                val i = Intent(this@MainActivity, NotificationActivity::class.java)
                startActivityForResult(i, REQUEST_FOR_NOTIFICATION)
            }

            R.id.iv_chat -> {
                startActivity(Intent(this@MainActivity, UserChatListActivity::class.java))
            }
            R.id.txt_home_sec_header -> {
                // The value read is the stored role, despite the variable name; with the default 0
                // or any role other than 4, the click does nothing.
                val userId = Pref.getValue(this@MainActivity, PREF_ROLE, 0)
                if (userId == 4) {
                    // Toggling from "artbook" sets "myart", shows user_art_book in header2 and
                    // my_art_book in the secondary header, and loads through getUserArtListAPI;
                    // the else branch reverses labels and loads through getMyArtListAPI.
                    if (listType.equals("artbook", ignoreCase = true)) {
                        listType = "myart"
                        findViewById<UserTextView>(R.id.txt_home_header1).visibility = View.GONE
                        findViewById<UserTextView>(R.id.txt_home_header2).visibility = View.VISIBLE
                        findViewById<UserTextView>(R.id.txt_home_header2).text =
                            resources.getString(R.string.user_art_book)
                        findViewById<UserTextView>(R.id.txt_home_sec_header).visibility = View.VISIBLE
                        findViewById<UserTextView>(R.id.txt_home_sec_header).text =
                            resources.getString(R.string.my_art_book)
                        // Needs selCategory and its id to be non-null; otherwise !! throws before
                        // any request is sent.
                        getUserArtListAPI(selCategory!!.id!!.toInt())
                    } else {
                        listType = "artbook"
                        findViewById<UserTextView>(R.id.txt_home_header1).visibility = View.GONE
                        findViewById<UserTextView>(R.id.txt_home_header2).visibility = View.VISIBLE
                        findViewById<UserTextView>(R.id.txt_home_header2).text =
                            resources.getString(R.string.my_art_book)
                        findViewById<UserTextView>(R.id.txt_home_sec_header).visibility = View.VISIBLE
                        findViewById<UserTextView>(R.id.txt_home_sec_header).text =
                            resources.getString(R.string.user_art_book)
                        getMyArtListAPI(selCategory!!.id!!.toInt())
                    }
                }
            }
            R.id.ll_art -> {
                // Tapping the art tab before a category is selected throws here through !!.
                val id = selCategory!!.id!!
                llArt(id.toInt())
            }
            R.id.ll_frame ->
                llFrame()
        }
    }

    /**
     * Selects the art tab: the category spinner is shown, the filled and bordered backgrounds and
     * text colours are swapped, the frame list is hidden, and the category's user art list is
     * requested.
     */
    internal fun llArt(id: Int) {
        findViewById<AppCompatSpinner>(R.id.sp_addart_categorys).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.ll_frame).setBackgroundResource(R.drawable.rounded_border_gradient)
        findViewById<LinearLayout>(R.id.ll_art).setBackgroundResource(R.drawable.rounded_gradient_button)
        findViewById<UserTextView>(R.id.txt_art).setTextColor(resources.getColor(R.color.white))
        findViewById<UserTextView>(R.id.txt_frame).setTextColor(resources.getColor(R.color.colorPrimary))
        findViewById<RecyclerView>(R.id.rv_art_book_list).visibility = View.VISIBLE
        findViewById<RecyclerView>(R.id.rv_frame).visibility = View.GONE
        getUserArtListAPI(id)
    }

    /**
     * Mirror of llArt for frames; the spinner becomes INVISIBLE rather than GONE, so it keeps its
     * space in the layout, and the frame request takes no category.
     */
    private fun llFrame() {
        findViewById<AppCompatSpinner>(R.id.sp_addart_categorys).visibility = View.INVISIBLE
        findViewById<LinearLayout>(R.id.ll_frame).setBackgroundResource(R.drawable.rounded_gradient_button)
        findViewById<LinearLayout>(R.id.ll_art).setBackgroundResource(R.drawable.rounded_border_gradient)
        findViewById<UserTextView>(R.id.txt_art).setTextColor(resources.getColor(R.color.colorPrimary))
        findViewById<UserTextView>(R.id.txt_frame).setTextColor(resources.getColor(R.color.white))
        findViewById<RecyclerView>(R.id.rv_frame).visibility = View.VISIBLE
        findViewById<RecyclerView>(R.id.rv_art_book_list).visibility = View.GONE
        getFrameListAPI()
    }

    /*
	 *
	 * Report to admin api call
     */
    private fun ReportToAdmin(position: Int, des: String, itemId: Int): HashMap<String, String> {
        // Builds the form fields for the report call; the values become strings by concatenation
        // with "", e.g. itemId 42 gives art_id "42".
        val map: HashMap<String, String> = HashMap()
        map["art_id"] = "" + itemId
        map["description"] = "" + des
        return map
    }
    /**
     * Sends a report for one art item and, on success, reloads categories and switches back to the
     * art tab for the selected category.
     */
    internal fun reportToAdminAPI(position: Int, des: String, itemId: Int) {
        mDialog = fcreateDialog(this@MainActivity)
        APIHandler.getApiService().reportToAdminApi(
            ReportToAdmin(position, des, itemId),
            "Bearer " + Pref.getValue(this@MainActivity, PREF_TOKEN, "")
        )
            .enqueue(object : Callback<AuthData> {
                override fun onResponse(call: Call<AuthData>, response: Response<AuthData>) {
                    // Dismisses the dialog only if one exists and is still showing, so a dismissal
                    // done elsewhere has no further effect.
                    if (mDialog != null && mDialog!!.isShowing) mDialog!!.dismiss()

                    // Success needs both a parsed body and status_code 200 inside it; a body with
                    // any other status_code and no error body falls to the generic toast at the
                    // end.
                    if (response.body() != null && response.body()!!.status_code == 200) {
                        Toast.makeText(
                            this@MainActivity, response.body()!!.message, Toast.LENGTH_SHORT
                        ).show()

                        // init re-requests categories, and llArt then reloads the art list with
                        // the category already selected, so the list reflects the report.
                        init()
                        llArt(selCategory!!.id!!.toInt())


                    } else if (response.errorBody() != null && response.code() == 401) {
                        Toast.makeText(
                            this@MainActivity,
                            "Token has expired",
                            Toast.LENGTH_SHORT
                        ).show()
                        // Session teardown: stored preferences and session cookies are cleared and
                        // the Facebook login is ended before the login screen opens.
                        Pref.clearAll(this@MainActivity)
                        CookieSyncManager.createInstance(this@MainActivity)
                        CookieManager.getInstance().removeSessionCookie()
                        if (LoginManager.getInstance() != null)
                            LoginManager.getInstance().logOut()
                        val intent = Intent(this@MainActivity, LoginActivity::class.java)
                        startActivity(intent)
                        // Closes every activity of this task below this one, so Back cannot return
                        // to the signed-out screens.
                        finishAffinity()
                    } else if (response.errorBody() != null) {
                        val gson = Gson()
                        // Reads the server message from the error body as ArtResData; when parsing
                        // yields null, the generic message is shown instead.
                        val data = gson.fromErrorBody(
                            response,
                            ArtResData::class.java
                        )
                        Toast.makeText(this@MainActivity, "" + (data?.message ?: "Something is wrong, please try again"), Toast.LENGTH_SHORT)
                            .show()
                    } else
                        Toast.makeText(
                            this@MainActivity, "Something is wrong, please try again",
                            Toast.LENGTH_SHORT
                        ).show()
                }

                // A network failure only closes the dialog and logs the stack trace; the user sees
                // no message.
                override fun onFailure(call: Call<AuthData>, t: Throwable) {
                    if (mDialog != null && mDialog!!.isShowing) mDialog!!.dismiss()
                    t.printStackTrace()
                }
            })
    }
    /*
	 *
	 * Get my art list api call
     */
    internal fun getMyArtListAPI(id: Int) {
        // Sends the category id as a string; MyArtListCallback receives this activity and the
        // numeric id.
        mDialog = fcreateDialog(this@MainActivity)
        APIHandler.getApiService().GetMyArtListApi(
            "Bearer " + Pref.getValue(this@MainActivity, PREF_TOKEN, ""), id.toString()
        ).enqueue(MyArtListCallback(this@MainActivity, id))
    }

    /*
	 *
	 * Get User art list api call
     */
    private fun getUserArtListAPI(id: Int) {
        // Same request shape as getMyArtListAPI, but for other users' art; its callback receives
        // only the activity.
        mDialog = fcreateDialog(this@MainActivity)
        APIHandler.getApiService().GetUserArtListApi(
            "Bearer " + Pref.getValue(this@MainActivity, PREF_TOKEN, ""), id.toString()
        ).enqueue(UserArtListCallback(this@MainActivity))
    }

    /*
	 *
	 * Get all frame list  api call
     */
    private fun getFrameListAPI() {
        mDialog = fcreateDialog(this@MainActivity)
        APIHandler.getApiService().GetFrameListApi(
            "Bearer " + Pref.getValue(
                this@MainActivity, Constants.PREF_TOKEN,
                ""
            )
        )
            .enqueue(object : Callback<GetFrameModel> {
                // Fills the frame list or shows the empty state, depending on the response.
                override fun onResponse(
                    call: Call<GetFrameModel>,
                    response: Response<GetFrameModel>
                ) {
                    // Dismisses unconditionally, without the isShowing check used in the report
                    // callback.
                    mDialog?.dismiss()
                         if (response.body() != null && response.body()!!.status_code == 200) {
                            // Example: 3 frames hides the empty label and binds a new FrameAdpter
                            // over them, while 0 frames shows no_art_yet and hides the list.
                            if (response.body()!!.data.size > 0) {
                                findViewById<UserTextView>(R.id.tv_arts_empty).visibility = View.GONE
                                findViewById<RecyclerView>(R.id.rv_frame).visibility = View.VISIBLE
                                // Replaces the stored list and builds a fresh adapter on each
                                // response instead of updating the previous one.
                                frameListData = response.body()!!.data
                                frameListAdapter = FrameAdpter(frameListData!!,this@MainActivity)
                                findViewById<RecyclerView>(R.id.rv_frame).adapter = frameListAdapter
                            } else {
                                findViewById<UserTextView>(R.id.tv_arts_empty).visibility = View.VISIBLE
                                findViewById<UserTextView>(R.id.tv_arts_empty).text =resources.getString(R.string.no_art_yet)
                                findViewById<RecyclerView>(R.id.rv_frame).visibility = View.GONE
                            }
                         } else if (response.errorBody() != null && response.code() == 401) {
                            Toast.makeText(this@MainActivity, "Token has expired", Toast.LENGTH_SHORT).show()
                            Pref.clearAll(this@MainActivity)
                            CookieSyncManager.createInstance(this@MainActivity)
                            CookieManager.getInstance().removeSessionCookie()
                             if (LoginManager.getInstance() != null) LoginManager.getInstance().logOut()
                             val intent = Intent(this@MainActivity, LoginActivity::class.java)
                             startActivity(intent)
                             finishAffinity()
                        }
                        else if (response.errorBody() != null) {
                            val gson = Gson()
                            val data = gson.fromErrorBody(response, ArtResData::class.java)
                            Toast.makeText(
                                this@MainActivity, "" + (data?.message ?: "Something is wrong, please try again"),
                                Toast.LENGTH_SHORT
                            ).show()
                        } else {
                            // A reply with neither a successful body nor an error body shows the
                            // same empty state as an empty frame list.
                            findViewById<UserTextView>(R.id.tv_arts_empty).visibility = View.VISIBLE
                            findViewById<UserTextView>(R.id.tv_arts_empty).text =resources.getString(R.string.no_art_yet)
                            findViewById<RecyclerView>(R.id.rv_frame).visibility = View.GONE
                        }

                }
                override fun onFailure(call: Call<GetFrameModel>, t: Throwable) {
                    if (mDialog != null) mDialog!!.dismiss()
                    t.printStackTrace()
                }


            })

    }
    /*
	 * Call api for notification count
	 */
    private fun CallCountAPI() {
        // Requests the unread notification count without showing a progress dialog.
        APIHandler.getApiService().notificationCount(
            "Bearer " + Pref.getValue(
                this, Constants.PREF_TOKEN,
                ""
            )
        ).enqueue(object : Callback<NotificationCountModel> {
            override fun onResponse(
                call: Call<NotificationCountModel>,
                response: Response<NotificationCountModel>
            ) {
                if (response.body() != null && response.body()!!.status_code == 200) {
                    // Example: a count of 3 shows the txtCount badge; 0 makes it INVISIBLE, so the
                    // toolbar layout keeps its space.
                    if(response.body()!!.data > 0) {
                       findViewById<TextView>(R.id.txtCount).visibility = View.VISIBLE
                    }else{
                        findViewById<TextView>(R.id.txtCount).visibility = View.INVISIBLE
                    }
                }
                else {
                    // Any reply without status_code 200, including a 401, only shows the generic
                    // toast here; no logout happens.
                    Toast.makeText(
                        this@MainActivity,
                        "Something is wrong, please try again",
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }

            override fun onFailure(
                call: Call<NotificationCountModel>,
                t: Throwable
            ) {
                // Dismisses whatever dialog mDialog currently holds, which may belong to a
                // different request.
                mDialog!!.dismiss()
                t.printStackTrace()
                t.cause
            }
        })
    }

    /**
     * Adapter callback for a report; the row position is not known here, so 0 is passed.
     */
    override fun report(des: String, itemId: Int) {
        reportToAdminAPI(0, des, itemId)
    }

    override fun onReceive(arr: ArrayList<MessageModel>) {
    }

    override fun onTyping(obj: Boolean) {
    }

    override fun onUnreadMsgCount(count: Int) {
    }

    override fun onReceiveSingleMessage(obj: MessageModel) {
    }

    override fun onSentMessage(obj: MessageModel) {
    }

    override fun onUserListing(arr: ArrayList<MesseageListModel>) {
    }

    override fun onMessageDeleted(messageId: String) {
    }

    override fun onMessageDelivered(messageId: String) {
    }

    /*
	 * Api call for get categories
     */
    private fun getCategoriesAPI() {
        // The category list is requested with a progress dialog, and the reply is handled by
        // HomeCategoriesCallback, which receives this activity.
        mDialog = fcreateDialog(this@MainActivity)
        APIHandler.getApiService().GetCategoryListApis(
            "Bearer " + Pref.getValue(
                this@MainActivity, Constants.PREF_TOKEN,
                ""
            )
        ).enqueue(HomeCategoriesCallback(this@MainActivity))
    }

    companion object {
        /**
         * Shared by all instances of this class for the life of the process; a non-zero value
         * makes the next onResume skip its reload, and onResume always sets it back to 0.
         */
        var isDetails = 0
    }
}
