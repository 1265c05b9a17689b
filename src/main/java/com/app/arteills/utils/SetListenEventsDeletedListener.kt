package com.app.arteills.utils

import android.util.Log
import com.github.nkzawa.emitter.Emitter
import org.json.JSONObject

/**
 * Listener for the message deleted event on [setListenEvents] method
 * @param receiverId A string value of receiver ID
 * @param senderId A string value of sender ID
 */
internal class SetListenEventsDeletedListener(
    private val receiverId: String,
    private val senderId: String
) : Emitter.Listener{
    override fun call(vararg args: Any) {
        val that = JSONObject(args[0].toString())
        Log.e(SocketHelper.TAG,"message_deleted Event :$that")
        // The sender field is matched against receiverId, so only deletions by the other party in
        // this chat reach the listener. A missing key throws JSONException.
        if (that.getString("sender_id") == receiverId &&
            that.getString("receiver_id") == senderId  ) {
            val messageId: String = that.getString("message_id")

            if (SocketHelper.mListener!=null){
                SocketHelper.mListener?.onMessageDeleted(messageId)
            }

        }
    }
}
