/*
 * Handles the follow button for a user on MapActivity, choosing the action from the status of that
 * user's first connection entry: a pending request is cancelled at once, an accepted one is
 * cancelled only after a confirm dialog, and anything else sends a follow request.
 */
package com.app.arteills.activities

import android.app.AlertDialog
import android.view.View
import com.app.arteills.R
import com.app.arteills.model.UserData
import com.app.arteills.uc.UserTextView

internal class MarkerOptionClickListener(
    val activity: MapActivity,
    val userData: UserData,
    val position: Int,
    val optionView: UserTextView
) : View.OnClickListener {
    override fun onClick(view: View?) {

        // Only the first connection is checked; a null or empty list falls through to the follow
        // request.
        if (userData.connections != null && userData.connections!!.size > 0 && userData.connections?.get(
                0
            ) != null
        ) {

            if (userData.connections?.get(0)?.status.equals("pendding", true)) {
                activity.respondRequestAPI(position, "cancel", optionView)
                return
            }
        }

        if (userData.connections != null && userData.connections!!.size > 0 && userData.connections?.get(
                0
            ) != null
        ) {
            if (userData.connections?.get(0)?.status.equals("accepted", true)) {
                var alert: AlertDialog? = null
                val builder = AlertDialog.Builder(activity, R.style.AlertButtonStyle)
                builder.setMessage("Are you sure, you want to unfollow?")
                builder.setPositiveButton("yes") { dialog, which ->
                    activity.respondRequestAPI(position, "cancel", optionView)
                }
                // alert is assigned before show is called, so it is set whenever this button can
                // be tapped.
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

        // Reached when there is no connection or its status is neither of the two above.
        activity.sendRequestAPI(position, "follow", optionView)
    }
}
