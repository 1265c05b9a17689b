/*
 * Handles the server's reply to a media send. The first reply argument is parsed as a JSON array
 * of messages, and its first message is marked delivered and then passed to the shared listener.
 */
package com.app.arteills.utils

import android.util.Log
import com.app.kinect.ui.model.MessageModel
import com.github.nkzawa.socketio.client.Ack
import com.google.gson.Gson

/**
 * Acknowledgment for [sendMediaFile] method
 */
internal object SendMediaFileAck : Ack {
    override fun call(vararg args: Any) {
        Log.e(SocketHelper.TAG, "send_media Ack ${args[0].toString()}")
        // Only element 0 is used, so an empty array throws here before any event or callback.
        val messageModel  : MessageModel = Gson().fromJson<ArrayList<MessageModel>>(args[0].toString(), SendMediaFileArrType().type)[0]

        // user_id goes first and contact_id second; a null in any id throws.
        SocketHelper.sendDeliveredEvent(messageModel.user_id!!, messageModel.contact_id!!, messageModel.id!!)
        if (SocketHelper.mListener != null) {
            SocketHelper.mListener?.onReceiveSingleMessage(messageModel)
        }
    }
}
