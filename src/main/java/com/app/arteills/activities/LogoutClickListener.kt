/*
 * Asks the user to confirm logging out of MyProfileActivity and calls CallLogOutAPI only when they
 * choose yes.
 */
package com.app.arteills.activities

import android.app.AlertDialog
import android.view.View
import com.app.arteills.R

internal class LogoutClickListener(private val activity: MyProfileActivity) : View.OnClickListener {
    override fun onClick(view: View?) {
        val builder =
            AlertDialog.Builder(activity, R.style.AlertButtonStyle)
        builder.setTitle(activity.getString(R.string.logout))
        builder.setMessage(activity.getString(R.string.logout_alert))
        builder.setPositiveButton(activity.getString(R.string.yes)) { dialog, which ->
            activity.CallLogOutAPI()
        }
        // The no button has an empty action; choosing it only closes the dialog.
        builder.setNegativeButton(activity.getString(R.string.no)) { dialog, which ->
        }
        // Errors while creating or showing the dialog are printed and otherwise ignored.
        try {
            val b = builder.create()
            if (!b.isShowing) {
                b.show()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
