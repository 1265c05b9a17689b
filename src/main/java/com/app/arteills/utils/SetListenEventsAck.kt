package com.app.arteills.utils

import com.app.kinect.ui.model.MessageModel
import com.github.nkzawa.socketio.client.Ack
import com.google.gson.Gson

/**
 * Acknowledgment for [setListenEvents] method
 * @param senderId A string value of sender ID
 * @param receiverId A string value of receiver ID
 */
internal class SetListenEventsAck(
    private val senderId: String,
    private val receiverId: String
) : Ack {
    override fun call(vararg args: Any) {

        println("Lost:- ${args[0]}")

        val myList: ArrayList<MessageModel> = Gson().fromJson(args[0].toString(), SetListenEventsArrType().type)
        // The list is reversed in place, so the listener gets the server's order backwards.
        myList.reverse()

        if (SocketHelper.mListener!=null){
            SocketHelper.mListener?.onReceive(myList)
        }
        // These are sent after the listener runs, and a null id stops the remaining delivered
        // events.
        myList.forEach {
            SocketHelper.sendDeliveredEvent(senderId, receiverId, it.id!!)
        }
    }
}
