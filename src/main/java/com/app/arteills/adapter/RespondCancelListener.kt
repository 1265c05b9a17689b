/*
 * Yes handler: calls respondRequestAPI on the owner's adapter with the owner's stored position and
 * "cancel".
 */
package com.app.arteills.adapter

import android.content.DialogInterface

internal class RespondCancelListener(private val owner: FriendDeleteClickListener
) :DialogInterface.OnClickListener{
    override fun onClick(dialog: DialogInterface?, which: Int) {
        owner.adapter.respondRequestAPI(owner.position, "cancel")

    }
}
