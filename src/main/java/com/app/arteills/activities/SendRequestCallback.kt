/*
 * Handles the server's reply to a follow or unfollow request and updates the activity's follow
 * button according to flag. onResponse first closes the activity's mDialog and then takes one
 * branch. On status_code 200 it shows the server message, opens a fresh dialog, and after 500 ms
 * closes that dialog and sets the button text. On a 401 it clears the saved login and restarts at
 * LoginActivity. On any other error body it shows the parsed message and resets the button.
 * onFailure only closes the dialog and shows a generic toast.
 */
package com.app.arteills.activities

import android.content.Intent
import android.os.Handler
import android.webkit.CookieManager
import android.webkit.CookieSyncManager
import android.widget.Toast
import com.app.arteills.R
import com.app.arteills.model.ArtResData
import com.app.arteills.model.FriendResData
import com.app.arteills.uc.UserTextView
import com.app.arteills.utils.Pref
import com.app.mia.utils.Utils
import com.app.mia.utils.fromErrorBody
import com.facebook.login.LoginManager
import com.google.gson.Gson
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * flag is compared only with "follow" and "unfollow"; any other value changes no button text in
 * any branch.
 */
class SendRequestCallback internal constructor(
    private val activity: ProfileForBlockedFollowFollowersActivity,
    private val flag: String
) : Callback<FriendResData> {


    override fun onResponse(call: Call<FriendResData>, response: Response<FriendResData>) {
        // Runs before every branch, including the 401 path that finishes the activity, so the
        // dialog held in mDialog is not left open.
        if (activity.mDialog != null && activity.mDialog!!.isShowing) {
            activity.mDialog!!.dismiss()
        }

        if (response.body() != null && response.body()!!.status_code == 200) {
            Toast.makeText(activity, "" + response.body()!!.message, Toast.LENGTH_SHORT).show()
            // The new dialog replaces the one in mDialog, so the delayed block below and onFailure
            // close this one.
            activity.mDialog = Utils.fcreateDialog(activity)

            // Delays the invocation of function call by 500 milliseconds.
            Handler().postDelayed({
                activity.mDialog!!.dismiss()
                if (flag == "follow") {
                    activity.findViewById<UserTextView>(R.id.tv_profile_follow).text = "Cancel Request"
                    // Keeps the id from the success body's data on the activity's FriendData_id
                    // field after the button changes to Cancel Request.
                    activity.FriendData_id = response.body()!!.data.id


                } else if (flag == "unfollow") {
                    activity.findViewById<UserTextView>(R.id.tv_profile_follow).text = "Follow"
                }
            }, 500)
        } else if (response.errorBody() != null && response.code() == 401) {
            Toast.makeText(activity, "Token has expired", Toast.LENGTH_SHORT).show()
            Pref.clearAll(activity)
            // Session cookies and the Facebook login are cleared along with Pref, so the restart
            // begins with no stored credentials.
            CookieSyncManager.createInstance(activity)
            CookieManager.getInstance().removeSessionCookie()
            if (LoginManager.getInstance() != null) {
                LoginManager.getInstance().logOut()
            }
            val i = Intent(activity, LoginActivity::class.java)
            activity.startActivity(i)
            // finishAffinity closes this activity and those below it in the task, so back
            // navigation cannot return past LoginActivity.
            activity.finishAffinity()
        } else if (response.errorBody() != null) {
            val gson = Gson()
            // If parsing yields null, or a null message, the generic text is shown instead.
            val data = gson.fromErrorBody(response, ArtResData::class.java)
            Toast.makeText(activity, "" + (data?.message ?: "Something is wrong, please try again"), Toast.LENGTH_SHORT).show()
            if (flag == "follow") {
                activity.findViewById<UserTextView>(R.id.tv_profile_follow).setBackgroundResource(R.drawable.rounded_border_gradient)
                activity.findViewById<UserTextView>(R.id.tv_profile_follow).setTextColor(activity.resources.getColor(R.color.colorPrimary))
                activity.findViewById<UserTextView>(R.id.tv_profile_follow).text = "Following"
            } else if (flag == "unfollow") {
                activity.findViewById<UserTextView>(R.id.tv_profile_follow).text = "Follow"
            }
        } else {
            // Reached when the body is null or its status_code is not 200 and there is no error
            // body; the button is left as it was.
            Toast.makeText(activity, "Something is wrong, please try again", Toast.LENGTH_SHORT).show()
        }
    }


    override fun onFailure(call: Call<FriendResData>, t: Throwable) {
        if (activity.mDialog != null && activity.mDialog!!.isShowing) {
            activity.mDialog!!.dismiss()
        }
        // Retrofit calls this when no usable HTTP response was obtained, so there is no status
        // code to branch on.
        t.printStackTrace()
        Toast.makeText(activity, "Something is wrong, please try again", Toast.LENGTH_SHORT).show()
    }
}
