package com.app.arteills.utils

import android.util.Log
import com.github.nkzawa.emitter.Emitter
import org.json.JSONObject

/**
 * Listener for the delivered event on [setListenEvents] method
 * @param senderId A string value of sender ID
 * @param receiverId A string value of receiver ID
 */
internal class SetListenEventsDeliveredListener(
    private val senderId: String,
    private val receiverId: String
) : Emitter.Listener{
    override fun call(vararg args: Any) {
        val that = JSONObject(args[0].toString())
        Log.e(SocketHelper.TAG,"Received Delivered Event :$that")
        // Unlike the deleted and typing listeners, fields match unswapped: only receipts for
        // messages from this sender to this receiver pass. Missing keys throw JSONException.
        if (that.getString("sender_id") == senderId &&
            that.getString("receiver_id") == receiverId  ) {
            val messageId: String = that.getString("message_id")
            if (SocketHelper.mListener!=null){
                SocketHelper.mListener?.onMessageDelivered(messageId)
            }
        }

    }
}
