/*
 * Parses the server's reply to a sent message into MessageModel objects with Gson, then hands the
 * list's last element to the listener.
 */
package com.app.arteills.utils

import com.app.kinect.ui.model.MessageModel
import com.github.nkzawa.socketio.client.Ack
import com.google.gson.Gson

/**
 * Acknowledgment for [sendMessage] method
 * @param listener OnMessageReceiveListener object
 */
internal class SendMessageAck(private val listener: SocketHelper.OnMessageReceiveListener) : Ack {
    override fun call(vararg args: Any) {
        val arrayList: ArrayList<MessageModel> = Gson().fromJson(args[0].toString(), SendMessageArrType().type)
        // After reversing, index 0 holds the original last item; an empty array would throw here.
        arrayList.reverse()
        listener.onSentMessage(arrayList[0])
    }
}
