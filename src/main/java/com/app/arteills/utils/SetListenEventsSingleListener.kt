package com.app.arteills.utils

import android.util.Log
import com.app.kinect.ui.model.MessageModel
import com.github.nkzawa.emitter.Emitter
import com.google.gson.Gson

/**
 * Listener for single messages on [setListenEvents] method
 * @param senderId A string value of sender ID
 * @param receiverId A string value of receiver ID
 */
internal class SetListenEventsSingleListener(
    private val senderId: String,
    private val receiverId: String
) : Emitter.Listener{
    override fun call(vararg args: Any) {
        Log.e(SocketHelper.TAG,"Single Message-> ${args[0]}")

        // Only the first element of the array is used, and an empty array throws here.
        val messageModel: MessageModel = Gson().fromJson<ArrayList<MessageModel>>(args[0].toString(),
            SetListenEventsSingleArrType().type)[0]

        // Messages from other chats are dropped without a delivered event, so contact_id must
        // equal senderId.
        if (messageModel.contact_id == senderId && messageModel.user_id == receiverId) {
            SocketHelper.sendDeliveredEvent(senderId, receiverId, messageModel.id!!)
            if (SocketHelper.mListener!=null){
                SocketHelper.mListener?.onReceiveSingleMessage(messageModel)
            }
        }
    }
}
