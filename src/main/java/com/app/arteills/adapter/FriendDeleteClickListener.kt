/*
 * Asks for confirmation before a friend request is cancelled. Yes passes this listener to
 * RespondCancelListener, which reads the adapter and position fields. No closes the dialog and
 * does nothing else.
 */
package com.app.arteills.adapter

import android.app.AlertDialog
import android.view.View
import com.app.arteills.R

internal class FriendDeleteClickListener(
    internal val adapter: FriendListAdapter,
    internal val position: Int,
) : View.OnClickListener {

    override fun onClick(view: View?) {

        val builder: AlertDialog.Builder = AlertDialog.Builder(adapter.context, R.style.AlertButtonStyle)
        builder.setTitle(adapter.context.getString(R.string.delete_request))
        builder.setMessage(adapter.context.getString(R.string.delete_request_alert))

        builder.setPositiveButton(adapter.context.getString(R.string.yes), RespondCancelListener(this))
        builder.setNegativeButton(adapter.context.getString(R.string.no), NoOpDialogListener())
        // A failure while creating or showing the dialog is printed, not rethrown, so the click is
        // simply dropped.
        try {
            val dialog = builder.create()
            if (!dialog.isShowing) {
                dialog.show()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

}
