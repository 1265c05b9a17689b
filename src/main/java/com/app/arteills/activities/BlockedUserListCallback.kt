/*
 * Handles the reply to the blocked-user list request for FriendsActivity and writes the results
 * straight into the activity's fields and views. On a 200 body it stores the user entries in
 * activity.users, takes a blocked-user list from them, reverses it and binds it to rv_friends
 * through a BlockedUserListAdapter whose unblock action calls back into activity.unblockUserApi. A
 * 401 clears the stored session and restarts at LoginActivity, and other errors show a toast. Both
 * onResponse and onFailure dismiss activity.mDialog first, so the dialog must be set before the
 * call is enqueued.
 */
package com.app.arteills.activities

import android.content.Intent
import android.view.View
import android.webkit.CookieManager
import android.webkit.CookieSyncManager
import android.widget.Toast
import androidx.core.app.ActivityCompat
import androidx.recyclerview.widget.RecyclerView
import com.app.arteills.R
import com.app.arteills.adapter.BlockedUserListAdapter
import com.app.arteills.model.ArtResData
import com.app.arteills.model.BlockedUserData
import com.app.arteills.model.UserListResData
import com.app.arteills.uc.UserTextView
import com.app.arteills.utils.Pref
import com.app.mia.utils.fromErrorBody
import com.facebook.login.LoginManager
import com.google.gson.Gson
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Keeps no state of its own: users, blocked, listType and the adapter field all live on
 * FriendsActivity and are read and overwritten here.
 */
class BlockedUserListCallback(private val activity: FriendsActivity) : Callback<UserListResData> {
    override fun onResponse(
        call: Call<UserListResData>,
        response: Response<UserListResData>
    ) {
        // Dismissed before any branching, so the dialog closes whatever the outcome of the
        // response.
        activity.mDialog.dismiss()
        // Success is judged by status_code in the body, not by the HTTP code. A 2xx reply whose
        // status_code is not 200 has no errorBody, so it ends in the generic toast at the end.
        if (response.body() != null && response.body()?.status_code != null && response.body()?.status_code == 200) {
            // The non-null assertion means a 200 body with null data throws here instead of
            // showing the empty state.
            if (response.body()?.data!!.size > 0) {
                (activity.findViewById<View>(R.id.tv_friends_empty) as UserTextView)
                    .visibility = View.GONE
                (activity.findViewById<View>(R.id.rv_friends) as RecyclerView)
                    .visibility = View.VISIBLE
                activity.users = response.body()!!.data
                val size = activity.users!!.size
                var i = 0
                while (i < size) {
                    // Each pass overwrites activity.blocked, so after the loop it holds only the
                    // last entry's list. Any entry with an empty list switches the view to the
                    // empty text, and later entries never switch it back. For example, with two
                    // entries holding 3 and 0 blocked users, the empty text is shown and the
                    // adapter gets the empty list.
                    activity.blocked = activity.users!![i].blockedUsers
                    if (activity.blocked!!.size == 0) {
                        (activity.findViewById<View>(R.id.tv_friends_empty) as UserTextView)
                            .visibility = View.VISIBLE
                        (activity.findViewById<View>(R.id.rv_friends) as RecyclerView)
                            .visibility = View.GONE
                        (activity.findViewById<View>(R.id.tv_friends_empty) as UserTextView)
                            .text = "You have no blocked user"
                    }
                    i++
                }
                // reverse() on a MutableList flips it in place, so the list object held in the
                // user entry is reordered too.
                activity.blocked!!.reverse()
                activity.blockedUserListadapter =
                    BlockedUserListAdapter(
                        activity.blocked!!,
                        activity.listType, activity,
                        object : BlockedUserListAdapter.OnBlockedUserClick {
                            override fun onBlockedData(items: BlockedUserData) {
                                // The id is passed as a string. Nothing here removes the row, so
                                // any list update after unblocking depends on unblockUserApi.
                                activity.unblockUserApi(items.id.toString())
                            }

                            override fun onBlockedUserClickListener(items: BlockedUserData) {
                                // Tapping a blocked user does nothing here
                            }
                        }
                    )
                val rvFriends = activity.findViewById<RecyclerView>(R.id.rv_friends)
                rvFriends.adapter = activity.blockedUserListadapter
            } else {
                (activity.findViewById<View>(R.id.tv_friends_empty) as UserTextView)
                    .visibility = View.VISIBLE
                (activity.findViewById<View>(R.id.rv_friends) as RecyclerView)
                    .visibility = View.GONE
                (activity.findViewById<View>(R.id.tv_friends_empty) as UserTextView)
                    .text = "You have no blocked user"
            }
        } else if (response.errorBody() != null && response.code() == 401) {
            Toast.makeText(activity, "Token has expired", Toast.LENGTH_SHORT).show()
            // Stored preferences, WebView session cookies and any Facebook login are all cleared
            // before the login screen opens.
            Pref.clearAll(activity)
            CookieSyncManager.createInstance(activity)
            CookieManager.getInstance().removeSessionCookie()
            if (LoginManager.getInstance() != null) {
                LoginManager.getInstance().logOut()
            }
            val intent = Intent(activity, LoginActivity::class.java)
            activity.startActivity(intent)
            // Finishes this activity and those below it in the same task, so Back cannot return to
            // signed-in screens.
            ActivityCompat.finishAffinity(activity)
        } else if (response.errorBody() != null) {
            val gson = Gson()
            // The error body is parsed as ArtResData. If parsing yields null or the message is
            // null, the fallback text is shown.
            var message = gson.fromErrorBody(
                response,
                ArtResData::class.java
            )
            Toast.makeText(activity, "" + (message?.message ?: "Something is wrong, please try again"), Toast.LENGTH_SHORT).show()
        } else {
            Toast.makeText(
                activity, "Something is wrong, please try again",
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    /**
     * No toast is shown on a transport failure, so the screen keeps whatever it displayed before.
     */
    override fun onFailure(call: Call<UserListResData>, t: Throwable) {
        activity.mDialog.dismiss()
        t.printStackTrace()
    }
}
