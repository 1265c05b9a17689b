/*
 * Handles taps on the profile follow button by reading the current text of tv_profile_follow and
 * choosing an action. "Following" asks for confirmation before sending an unfollow request,
 * "Follow" sends a follow request at once, and "Cancel Request" cancels using the activity's
 * stored FriendData_id. Any other label does nothing.
 */
package com.app.arteills.activities

import android.app.AlertDialog
import android.view.View
import com.app.arteills.R
import com.app.arteills.model.FriendData
import com.app.arteills.uc.UserTextView

class FollowButtonClickListener internal constructor(
    private val activity: ProfileForBlockedFollowFollowersActivity,
    private val friendData: FriendData
) : View.OnClickListener {

    override fun onClick(v: View) {
        if (activity.findViewById<UserTextView>(R.id.tv_profile_follow).text.toString() == "Following") {
            // Declared before the builder so the "No" lambda can capture it; it is assigned when
            // the dialog is created, before the dialog can be shown or tapped.
            var alertDialog: AlertDialog? = null
            val dialogBuilder = AlertDialog.Builder(activity, R.style.AlertButtonStyle)
            dialogBuilder.setMessage("Are you sure, you want to unfollow?")
            dialogBuilder.setPositiveButton("yes") { _, _ -> activity.sendRequestAPI(friendData, "unfollow") }
            dialogBuilder.setNegativeButton("No") { _, _ -> alertDialog!!.dismiss() }
            try {
                alertDialog = dialogBuilder.create()
                if (!alertDialog!!.isShowing) {
                    alertDialog!!.show()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

        } else if (activity.findViewById<UserTextView>(R.id.tv_profile_follow).text.toString() == "Follow") {
            activity.sendRequestAPI(friendData, "follow")
        } else if (activity.findViewById<UserTextView>(R.id.tv_profile_follow).text.toString() == "Cancel Request") {
            activity.respondRequestAPI("cancel", activity.findViewById(R.id.tv_profile_follow), activity.FriendData_id)
        }
    }
}
