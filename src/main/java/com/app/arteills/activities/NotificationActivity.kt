/*
 * Shows the signed-in user's notifications fetched from the server and lets them delete all of
 * them after a confirmation dialog. On creation, init fetches the list when online and wires the
 * delete and back icons. Each network call stores a progress dialog in mDialog, and its callback
 * dismisses that dialog before updating views. A successful delete, or the adapter's clean
 * callback, triggers a fresh list fetch. A 401 from either call clears stored preferences, session
 * cookies and the Facebook login, then opens the login screen and finishes the task's activities.
 */
package com.app.arteills.activities

import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.webkit.CookieManager
import android.webkit.CookieSyncManager
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import com.app.arteills.R
import com.app.arteills.adapter.NotificationAdapter
import com.app.arteills.model.ArtResData
import com.app.arteills.model.NotificationFirData
import com.app.arteills.model.NotificationListResData
import com.app.arteills.model.NotificationResData
import com.app.arteills.utils.Constants
import com.app.arteills.utils.Pref
import com.app.mia.utils.Utils
import com.app.mia.utils.fromErrorBody
import com.app.mia.webservices.APIHandler
import com.facebook.login.LoginManager
import com.google.gson.Gson
import kotlinx.android.synthetic.main.activity_notification.*
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The adapter built in getNotificationAPI gets its own anonymous NotificationAdapter.data
 * listener, so this class's own clean override is not the one that adapter calls.
 */
class NotificationActivity : AppCompatActivity(), NotificationAdapter.data {

    lateinit var notificationAdapter: NotificationAdapter
    /**
     * Holds the list from the latest successful non-empty fetch; each such fetch replaces it
     * rather than merging.
     */
    var notificationFirData: ArrayList<NotificationFirData>? = arrayListOf()
    /**
     * Progress dialog of the most recent API call; each API method overwrites it before enqueuing,
     * and callbacks dismiss whatever it holds when they run.
     */
    var mDialog: Dialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_notification)

        init()
    }

    /**
     * Back behaviour depends on launch extras: with extras the normal back runs, and if "ischat"
     * contains "noti" MainActivity is started and every activity in the task is finished; without
     * extras onBack returns RESULT_OK to the caller.
     */
    override fun onBackPressed() {
        if (intent.extras != null) {
            super.onBackPressed()
            val isChat = intent.extras?.getString("ischat")
            if (isChat?.contains("noti")!!) {
                startActivity(Intent(this, MainActivity::class.java))
                finishAffinity()
            }
        } else {
            onBack()
        }
    }

    fun init() {
        // When offline no request is made and no message is shown, so the views keep their layout
        // defaults.
        if (Utils.isNetworkConnected(this)) {
            getNotificationAPI()
        }

        // Delete All Notifications Click Event
        // We are going to call delete all notification api for deleting each notification from the server
        iv_notifications_delete.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // This local builder shadows the mDialog field, so the confirmation dialog never
                // replaces the stored progress dialog.
                val mDialog: AlertDialog.Builder =
                    AlertDialog.Builder(this@NotificationActivity, R.style.AlertButtonStyle)
                mDialog.setTitle(this@NotificationActivity.getString(R.string.delete_notifications))
                mDialog.setMessage(this@NotificationActivity.getString(R.string.delete_notification_alert))
                mDialog.setPositiveButton(
                    this@NotificationActivity.getString(R.string.yes),
                    object : DialogInterface.OnClickListener {
                        override fun onClick(p0: DialogInterface?, p1: Int) {
                            // We are going to call delete all notification api for deleting each notification from the server
                            if (Utils.isNetworkConnected(this@NotificationActivity)) {
                                // Tapping Yes while offline closes the dialog without any request
                                // or message.
                                deleteAllNotificationAPI()
                            }
                        }
                    })

                mDialog.setNegativeButton(
                    this@NotificationActivity.getString(R.string.no),
                    object : DialogInterface.OnClickListener {
                        // No only dismisses the dialog.
                        override fun onClick(p0: DialogInterface?, p1: Int) {
                        }
                    })

                // Any exception from creating or showing the dialog is caught and only its stack
                // trace printed.
                try {
                    val dialog: AlertDialog = mDialog.create()
                    if (!dialog.isShowing) {
                        dialog.show()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        })


        // Back Press Event
        iv_notifications_back.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Routed through onBackPressed so the icon follows the same extras-based rules as
                // the system back button.
                onBackPressed()
            }
        })
    }

    fun onBack() {
        setResult(RESULT_OK)
        finish()
    }

    // This method would call get notification list api
    private fun getNotificationAPI() {
        // The dialog is created before the request and dismissed in both onResponse and onFailure.
        mDialog = Utils.fcreateDialog(this)

        // The stored token defaults to an empty string and is sent as a Bearer Authorization
        // value.
        var token: String? =
            Pref.getValue(this, Constants.PREF_TOKEN, "") as String?
        val call: Call<NotificationListResData> =
            APIHandler.getApiService()
                .GetNotificationListApi("Bearer " + token)
        // The request runs asynchronously; Retrofit on Android delivers these callbacks on the
        // main thread, which is why views are changed directly inside them.
        call.enqueue(object : Callback<NotificationListResData> {
            override fun onResponse(
                call: Call<NotificationListResData>,
                response: Response<NotificationListResData>
            ) {
                if (mDialog != null) {
                    if (mDialog!!.isShowing) {
                        mDialog!!.dismiss()
                    }
                }
                // Success needs both a body and status_code 200; for example an HTTP 200 whose
                // body has status_code 400 has no error body, so it falls through to the generic
                // toast below.
                if (response.body() != null && response.body()?.status_code == 200) {
                    // If notification list has data to show then we are going to show notification view in the screen
                    if (response.body()?.data?.size!! > 0) {
                        tv_notifications_empty.visibility = View.GONE
                        rv_notifications.visibility = View.VISIBLE

                        notificationFirData = response.body()!!.data
                        // A new adapter is built on every fetch, and its clean callback reloads
                        // the whole list instead of removing one row by position.
                        notificationAdapter =
                            NotificationAdapter(
                                notificationFirData!!,
                                this@NotificationActivity,
                                object : NotificationAdapter.data {
                                    override fun clean(position: Int) {
                                        // Now get notification list
                                        getNotificationAPI()
                                    }
                                }
                            )
                        rv_notifications.adapter = notificationAdapter
                    } else {
                        // An empty list shows the empty label and also hides the delete icon.
                        tv_notifications_empty.visibility = View.VISIBLE
                        rv_notifications.visibility = View.GONE
                        iv_notifications_delete.visibility = View.GONE
                    }

                    // If notification list has no data to show then we are going to show notification empty label in the screen
                    if (response.body()?.data?.size == 0) {
                        tv_notifications_empty.visibility = View.VISIBLE
                        rv_notifications.visibility = View.GONE
                        iv_notifications_delete.visibility = View.GONE
                    }
                } else {
                    // A 401 with an error body is treated as an expired token and forces a full
                    // sign-out.
                    if (response?.errorBody() != null && response?.code() == 401) {
                        Toast.makeText(
                            this@NotificationActivity,
                            "Token has expired",
                            Toast.LENGTH_SHORT
                        ).show()

                        //Clear all pref values
                        Pref.clearAll(this@NotificationActivity)

                        // CookieSyncManager is initialised before CookieManager is used, then
                        // session cookies are removed from the WebView cookie store.
                        CookieSyncManager.createInstance(this@NotificationActivity);
                        val cookieManager = CookieManager.getInstance()
                        cookieManager.removeSessionCookie()
                        if (LoginManager.getInstance() != null) {
                            LoginManager.getInstance().logOut()
                        }

                        // Login is started first, then finishAffinity closes this activity and the
                        // ones below it in the task, so back cannot return to signed-in screens.
                        val intent = Intent(this@NotificationActivity, LoginActivity::class.java)
                        startActivity(intent)
                        ActivityCompat.finishAffinity(this@NotificationActivity)
                    } else if (response?.errorBody() != null) {
                        // The error body is parsed as ArtResData and its message shown, or a
                        // generic text when parsing yields no message.
                        val gson = Gson()
                        val data2 =
                            gson.fromErrorBody(response, ArtResData::class.java)
                        Toast.makeText(
                            this@NotificationActivity,
                            "" + (data2?.message ?: "Something is wrong, please try again"),
                            Toast.LENGTH_SHORT
                        )
                            .show()
                    } else {
                        Toast.makeText(
                            this@NotificationActivity,
                            "Something is wrong, please try again",
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }
            }

            // On network or conversion failure only the dialog is dismissed and the trace printed;
            // the user sees no message and the list is unchanged.
            override fun onFailure(call: Call<NotificationListResData>, t: Throwable) {
                if (mDialog != null) {
                    if (mDialog!!.isShowing) {
                        mDialog!!.dismiss()
                    }
                }
                t.printStackTrace()
            }
        })
    }

    // This method would call notification delete api
    private fun deleteAllNotificationAPI() {
        // Follows the same dialog, token and response pattern as getNotificationAPI.
        mDialog = Utils.fcreateDialog(this)

        var token: String? =
            Pref.getValue(this, Constants.PREF_TOKEN, "") as String?
        val call: Call<NotificationResData> =
            APIHandler.getApiService().DeleteAllNotificationApi("Bearer " + token)
        call.enqueue(object : Callback<NotificationResData> {
            override fun onResponse(
                call: Call<NotificationResData>,
                response: Response<NotificationResData>
            ) {
                if (mDialog != null) {
                    if (mDialog!!.isShowing) {
                        mDialog!!.dismiss()
                    }
                }
                // On success the server message is shown, then the list is fetched again, which
                // opens a new progress dialog and will usually show the empty label.
                if (response.body() != null && response.body()?.status_code == 200) {
                    Toast.makeText(
                        this@NotificationActivity,
                        response.body()?.message,
                        Toast.LENGTH_SHORT
                    )
                        .show()
                    // After deleting notification then we are going to call get notification list api
                    getNotificationAPI()
                } else {
                    // Same forced sign-out as in the list call.
                    if (response?.errorBody() != null && response?.code() == 401) {
                        Toast.makeText(
                            this@NotificationActivity,
                            "Token has expired",
                            Toast.LENGTH_SHORT
                        ).show()

                        //Clear all pref values
                        Pref.clearAll(this@NotificationActivity)

                        CookieSyncManager.createInstance(this@NotificationActivity);
                        val cookieManager = CookieManager.getInstance()
                        cookieManager.removeSessionCookie()
                        if (LoginManager.getInstance() != null) {
                            LoginManager.getInstance().logOut()
                        }

                        val intent = Intent(this@NotificationActivity, LoginActivity::class.java)
                        startActivity(intent)
                        ActivityCompat.finishAffinity(this@NotificationActivity)
                    } else {
                        // Message order: the body's message (such as an HTTP 200 with another
                        // status_code), else the error body's message, else the generic text.
                        Toast.makeText(
                            this@NotificationActivity,
                            "" + (response.body()?.message ?: Gson().fromErrorBody(response, ArtResData::class.java)?.message
                                ?: "Something is wrong, please try again"),
                            Toast.LENGTH_SHORT
                        )
                            .show()
                    }
                }
            }

            // Failure only dismisses the dialog and prints the trace; nothing is reloaded.
            override fun onFailure(call: Call<NotificationResData>, t: Throwable) {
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
     * Empty implementation that satisfies NotificationAdapter.data for this activity.
     */
    override fun clean(position: Int) {
    }
}
