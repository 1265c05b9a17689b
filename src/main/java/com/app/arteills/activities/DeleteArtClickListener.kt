/*
 * Shows a Yes/No confirmation dialog on click, and calls the activity's deleteArtAPI only when Yes
 * is pressed and a connection is reported.
 */
package com.app.arteills.activities

import android.app.AlertDialog
import android.view.View

import com.app.arteills.R
import com.app.mia.utils.Utils

class DeleteArtClickListener(private val activity : ArtDetailActivity) : View.OnClickListener {
    /**
     * Called when a view has been clicked.
     *
     * @param view The view that was clicked.
     */
    override fun onClick(view: View?) {
       var builder : AlertDialog.Builder =  AlertDialog.Builder(activity, R.style.AlertButtonStyle)
        builder.setTitle(activity.getString(R.string.delete))
        builder.setMessage(activity.getString(R.string.delete_art_alert))
        builder.setPositiveButton(activity.getString(R.string.yes)) { _, _ ->
            if (Utils.isNetworkConnected(activity)){
                // Without a connection, Yes just closes the dialog and nothing else happens.
                activity.deleteArtAPI()
            }
        }
        // The empty handler gives No only the dialog's default dismissal.
        builder.setNegativeButton(activity.getString(R.string.no)) { _, _ -> }
        // Any exception from creating or showing the dialog is printed and the click is dropped.
        try {
            val alertDialog: AlertDialog = builder.create()
            // Show alert dialog
            if(!alertDialog.isShowing)
                alertDialog.show()
        }catch (e : Exception){
            e.printStackTrace()
        }
    }
}
