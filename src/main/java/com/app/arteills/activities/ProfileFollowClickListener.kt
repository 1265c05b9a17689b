/*
 * Handles the follow button on MyProfileActivity by reading the status of the first connection in
 * activity.userData: pending cancels the request at once, accepted asks for confirmation before
 * cancelling, and any other case sends a follow request.
 */
package com.app.arteills.activities

import android.app.AlertDialog
import android.view.View
import com.app.arteills.R

internal class ProfileFollowClickListener(private val activity: MyProfileActivity) :
    View.OnClickListener {
    override fun onClick(view: View?) {

        // A null userData, a null or empty connection list, or a null first entry skips both
        // status checks.
        if (activity.userData?.connections != null && activity.userData?.connections!!.size > 0 && activity.userData?.connections?.get(
                0
            ) != null
        ) {

            if (activity.userData?.connections?.get(0)?.status.equals("pendding", true)) {
                activity.respondRequestAPI("cancel")
                return
            }
        }

        if (activity.userData?.connections != null && activity.userData?.connections!!.size > 0 && activity.userData?.connections?.get(
                0
            ) != null
        ) {
            // The comparison ignores case, and a null status matches neither branch.
            if (activity.userData?.connections?.get(0)?.status.equals("accepted", true)) {

                var alert: AlertDialog? = null
                val builder = AlertDialog.Builder(activity, R.style.AlertButtonStyle)
                builder.setMessage("Are you sure, you want to unfollow?")
                builder.setPositiveButton("yes") { dialog, which ->
                    activity.respondRequestAPI("cancel")
                }
                // alert is created before it is shown, so it is non-null whenever this button is
                // tapped.
                builder.setNegativeButton("No") { dialog, which ->
                    alert!!.dismiss()
                }
                try {
                    alert = builder.create()
                    if (!alert!!.isShowing)
                        alert!!.show()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                return
            }
        }

        activity.sendRequestAPI("follow")
    }
}
