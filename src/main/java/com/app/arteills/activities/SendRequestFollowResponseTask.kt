/*
 * Runs with the result of a follow or unfollow request. It first closes the activity's progress
 * dialog, then updates the follow label according to the callback's flag. A follow sets the label
 * to "Cancel Request" and stores the returned id, which a later "Cancel Request" tap uses. An
 * unfollow sets the label back to "Follow".
 */
package com.app.arteills.activities

import com.app.arteills.R
import com.app.arteills.model.FriendResData
import com.app.arteills.uc.UserTextView
import retrofit2.Response

class SendRequestFollowResponseTask internal constructor(
    private val callback: FollowRequestCallback,
    private val response: Response<FriendResData>
) : Runnable {

    override fun run() {
        callback.activity.mDialog!!.dismiss()
        if (callback.flag == "follow") {
            callback.activity.findViewById<UserTextView>(R.id.tv_profile_follow).text = "Cancel Request"
            callback.activity.FriendData_id = response.body()!!.data.id
        } else if (callback.flag == "unfollow") {
            callback.activity.findViewById<UserTextView>(R.id.tv_profile_follow).text = "Follow"
        }
    }

}
