/*
 * Handles the profile reply that fills FriendsActivity's following or followers list. The
 * following and follower lists from a 200 body are copied onto the activity. activity.listType
 * then decides which list is reversed and bound to rv_friends through a FriendListAdapter, or
 * which empty-state text appears. After that it calls getRequestListAPI with "sent" or "recevied".
 * Row taps go to activity.openScreen, and the adapter's newStart hook calls
 * activity.CallGetProfileAPI. A 401 signs the user out and restarts at LoginActivity, while other
 * errors and transport failures show a toast. No dialog is dismissed anywhere in this callback.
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
import com.app.arteills.adapter.FriendListAdapter
import com.app.arteills.model.AuthData
import com.app.arteills.model.FriendData
import com.app.arteills.uc.UserTextView
import com.app.arteills.utils.Pref
import com.app.mia.utils.fromErrorBody
import com.facebook.login.LoginManager
import com.google.gson.Gson
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class FriendsProfileCallback(private val activity: FriendsActivity) : Callback<AuthData?> {

    override fun onResponse(call: Call<AuthData?>, response: Response<AuthData?>) {
        // The non-null assertion on the body follows the null check on the same call. Any other
        // status_code moves on to the error branches.
        if (response.body() != null && response.body()!!.status_code == 200) {
            val userData = response.body()!!.data
            // Both lists are stored whatever listType is, so the activity holds the latest copy of
            // each even though only one is shown.
            activity.following = userData.following
            activity.followers = userData.follower
            // Matched ignoring case. A listType that matches neither "following" nor "followers"
            // stores the lists but changes no view and makes no request-list call.
            if (activity.listType.equals("following", ignoreCase = true)) {
                if (activity.following != null && activity.following!!.size > 0) {
                    // Reversed in place, so activity.following itself is reordered before the
                    // adapter receives it.
                    activity.following!!.reverse()
                    activity.friendListAdapter = FriendListAdapter(
                        activity.following!!, activity.listType,
                        activity, activity,
                        object : FriendListAdapter.OnUserClick {
                            override fun onUserClickListener(items: FriendData) {
                                activity.openScreen(items)
                            }

                            override fun newStart() {
                                // Lets the adapter trigger a fresh profile request through the
                                // activity.
                                activity.CallGetProfileAPI()
                            }
                        }
                    )
                    val rvFriends = activity.findViewById<RecyclerView>(R.id.rv_friends)
                    rvFriends.adapter = activity.friendListAdapter
                    (activity.findViewById<View>(R.id.tv_friends_empty) as UserTextView)
                        .visibility = View.GONE
                    (activity.findViewById<View>(R.id.rv_friends) as RecyclerView)
                        .visibility = View.VISIBLE
                    // Both the filled and the empty following paths end with this "sent" call.
                    activity.getRequestListAPI("sent")
                } else {
                    (activity.findViewById<View>(R.id.tv_friends_empty) as UserTextView)
                        .visibility = View.VISIBLE
                    // This branch is reached only when listType equals "following", which cannot
                    // contain "followers", so the following-users text is the one set.
                    if (activity.listType.contains("followers")) {
                        (activity.findViewById<View>(R.id.tv_friends_empty) as UserTextView).text =
                            "No followers yet"
                    } else {
                        (activity.findViewById<View>(R.id.tv_friends_empty) as UserTextView).text =
                            "No following users yet"
                    }
                    (activity.findViewById<View>(R.id.rv_friends) as RecyclerView)
                        .visibility = View.GONE
                    activity.getRequestListAPI("sent")
                }
            } else if (activity.listType.equals("followers", ignoreCase = true)) {
                if (activity.followers != null && activity.followers!!.size > 0) {
                    // Only this filled followers path also hides tv_friends_emptyd, and that view
                    // stays as it was in every other path.
                    activity.followers!!.reverse()
                    (activity.findViewById<View>(R.id.tv_friends_empty) as UserTextView)
                        .visibility = View.GONE
                    (activity.findViewById<View>(R.id.tv_friends_emptyd) as UserTextView)
                        .visibility = View.GONE
                    (activity.findViewById<View>(R.id.rv_friends) as RecyclerView)
                        .visibility = View.VISIBLE
                    activity.friendListAdapter = FriendListAdapter(
                        activity.followers!!,
                        activity.listType,
                        activity, activity,
                        object : FriendListAdapter.OnUserClick {
                            override fun onUserClickListener(items: FriendData) {
                                activity.openScreen(items)
                            }

                            override fun newStart() {
                                activity.CallGetProfileAPI()
                            }
                        }
                    )
                    val rvFriends = activity.findViewById<RecyclerView>(R.id.rv_friends)
                    rvFriends.adapter = activity.friendListAdapter
                } else {
                    (activity.findViewById<View>(R.id.tv_friends_empty) as UserTextView)
                        .visibility = View.VISIBLE
                    (activity.findViewById<View>(R.id.rv_friends) as RecyclerView)
                        .visibility = View.GONE
                    // contains is case-sensitive while the outer match is not. Lowercase
                    // "followers" gets the followers text, but "Followers" would fall to the
                    // following-users text.
                    if (activity.listType.contains("followers")) {
                        (activity.findViewById<View>(R.id.tv_friends_empty) as UserTextView).text =
                            "No followers yet"
                    } else {
                        (activity.findViewById<View>(R.id.tv_friends_empty) as UserTextView).text =
                            "No following users yet"
                    }
                }
                // Runs after either followers path, whether or not the list was empty, passing the
                // string exactly as written.
                activity.getRequestListAPI("recevied")
            }
        } else if (response.errorBody() != null && response.code() == 401) {
            Toast.makeText(activity, "Token has expired", Toast.LENGTH_SHORT).show()
            // Same sign-out sequence as the blocked-list callback: preferences, session cookies
            // and the Facebook login are cleared before LoginActivity opens.
            Pref.clearAll(activity)
            CookieSyncManager.createInstance(activity)
            CookieManager.getInstance().removeSessionCookie()
            if (LoginManager.getInstance() != null) {
                LoginManager.getInstance().logOut()
            }
            val intent = Intent(activity, LoginActivity::class.java)
            activity.startActivity(intent)
            // Closes this activity and those below it in the task, so the signed-out user cannot
            // navigate back.
            ActivityCompat.finishAffinity(activity)
        } else if (response.errorBody() != null) {
            val gson = Gson()
            // The error body is parsed as AuthData, and its message field supplies the toast text.
            // The fallback is used when parsing yields null or the message is null.
            val message: AuthData? = gson.fromErrorBody(
                response,
                AuthData::class.java
            )
            Toast.makeText(activity, "" + (message?.message ?: "Something is wrong, please try again"), Toast.LENGTH_SHORT).show()
        } else {
            Toast.makeText(
                activity, "Something is wrong, please try again",
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    override fun onFailure(call: Call<AuthData?>, t: Throwable) {
        // Unlike the blocked-list callback, a transport failure here also tells the user through a
        // generic toast.
        t.printStackTrace()
        Toast.makeText(activity, "Something is wrong, please try again", Toast.LENGTH_SHORT).show()
        t.cause
    }
}
