/*
 * Handles each incoming single message from the global socket listener. It parses the first
 * argument as a JSON array, marks the first message delivered, and forwards it to the shared
 * listener if one is set.
 */
package com.app.arteills.utils

import android.util.Log
import com.app.kinect.ui.model.MessageModel
import com.github.nkzawa.emitter.Emitter
import com.google.gson.Gson

/**
 * Listener for [setGlobalListener] method
 */
internal object SetGlobalListenerListener: Emitter.Listener{
    override fun call(vararg args: Any) {
        Log.e(SocketHelper.TAG,"Single Message-> ${args[0]}")

        val messageModel: MessageModel = Gson().fromJson<ArrayList<MessageModel>>(args[0].toString(),
            SetGlobalListenerArrType().type)[0]

        // contact_id goes first and user_id second, the reverse of the media-send acknowledgment;
        // any null id throws before the callback.
        SocketHelper.sendDeliveredEvent(messageModel.contact_id!!,messageModel.user_id!!,messageModel.id!!)

        if (SocketHelper.mListener!=null){
            SocketHelper.mListener?.onReceiveSingleMessage(messageModel)
        }
    }
}
