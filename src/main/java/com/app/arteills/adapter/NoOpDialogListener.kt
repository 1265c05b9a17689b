/*
 * Button listener with an empty body, used for the No choice.
 */
package com.app.arteills.adapter

import android.content.DialogInterface

internal class NoOpDialogListener :DialogInterface.OnClickListener{
    override fun onClick(dialog: DialogInterface?, which: Int) {

    }
}
