/*
 * Wraps one shared Socket.IO client connection for a one-to-one chat. It opens the socket, sends
 * chat actions as named events, and turns server acknowledgements and pushed events into calls on
 * a single registered OnMessageReceiveListener. connectSocket must run first, because most other
 * methods dereference the socket with !! and throw a NullPointerException if it was never created.
 * Every emit is skipped while the socket is disconnected. Incoming payloads are read from args[0]
 * as JSON text, and list replies are turned into model lists through Gson. setListenEvents,
 * setGlobalListener and screenOffListener add and remove event handlers as screens change, and
 * every callback reads mListener as shared state.
 */
package com.app.arteills.utils

import android.util.Log

import com.app.kinect.ui.model.MessageModel
import com.app.kinect.ui.model.MesseageListModel
import com.github.nkzawa.emitter.Emitter
import com.github.nkzawa.socketio.client.Ack
import com.github.nkzawa.socketio.client.IO
import com.github.nkzawa.socketio.client.Socket
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import java.net.URISyntaxException
import java.util.ArrayList

import org.json.JSONArray
import org.json.JSONObject

object SocketHelper {

    /**
     * Stays null until connectSocket succeeds, and every !! access below depends on that call
     * having happened.
     */
    private var socket: Socket? = null
    /**
     * This is the single callback target for all acks and event handlers. Each callback checks it
     * for null, so events that arrive after removeListener are dropped silently.
     */
    var mListener: SocketHelper.OnMessageReceiveListener? = null
    var TAG: String = SocketHelper::class.java.simpleName

    /**
     * Creates a new client from Constants.SOCKET_URL on each call, starts connecting and stores
     * the listener. Only URISyntaxException is caught, so a malformed URL leaves socket as it was
     * before the call. The connected() value logged right after connect() can still be false while
     * the handshake is in progress.
     */
    fun connectSocket(mListener: SocketHelper.OnMessageReceiveListener?) {
        try {
            socket = IO.socket(Constants.SOCKET_URL)
            socket!!.connect()
            updateListener(mListener)
            Log.e(TAG, "Socket is" + socket!!.connected())
        } catch (e: URISyntaxException) {
            e.printStackTrace()
            Log.e(TAG, "error " + e.message)
        }

    }

    /**
     * Only the callback target is cleared, and registered socket handlers stay attached. Their
     * null checks make them do nothing.
     */
    fun removeListener() {
        mListener = null

    }

    fun updateListener(mListener: SocketHelper.OnMessageReceiveListener?) {
        try {
            this.mListener = mListener
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Throws if connectSocket never created the socket.
     */
    fun isConnect(): Boolean {
        if (!socket!!.connected()) {
            return false
        }
        return true
    }

    /**
     * Asks the server for the conversation list of senderId. The ack's first argument is a JSON
     * array, which is parsed into MesseageListModel items and handed to onUserListing. The try
     * only covers the emit, because the ack runs later, outside it.
     */
    fun getAllConversation(senderId: String) {
        try {
            if (socket!!.connected()) {
                socket!!.emit("conversation_users", senderId, Ack { args ->

                    println("Lost:- " + args[0].toString())

                    // The anonymous TypeToken carries the generic list element type that a plain
                    // class literal would lose to erasure.
                    val arr = Gson().fromJson<ArrayList<MesseageListModel>>(args[0].toString(),
                            object : com.google.gson.reflect.TypeToken<List<MesseageListModel?>?>() {}.type)


                    if (mListener != null) {
                        mListener?.onUserListing(arr)
                    }
                })
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Fetches the history of this pair through the "messages" ack, which goes to onReceive, and
     * then registers handlers filtered to this one conversation. Each call to on() adds another
     * handler, so screenOffListener or setGlobalListener is what clears earlier ones.
     */
    fun setListenEvents(senderId: String, receiverId: String) {
        if (socket!!.connected()) {
            socket!!.emit("messages", senderId, receiverId, Ack { args ->
                Log.e(TAG, "messages Ack " + senderId + " " + receiverId + " " + args[0].toString())
                val arr = Gson().fromJson<ArrayList<MessageModel>>(args[0].toString(),
                        object : TypeToken<List<MessageModel?>?>() {}.type)
                if (mListener != null) {
                    mListener?.onReceive(arr)
                }
            })
            // Listeners below only react to events of the currently open conversation
            socket!!.on("typing", Emitter.Listener { args ->
                val jsonObject = JSONObject(args[0].toString())
                // Typing, deleted and incoming-message events must travel from receiverId to
                // senderId. optString turns a numeric id such as 42 into "42", and a missing key
                // into "", which never matches a real id.
                if (jsonObject.optString("sender_id") == receiverId
                        && jsonObject.optString("receiver_id") == senderId
                        && mListener != null) {
                    mListener?.onTyping(jsonObject.optBoolean("typingStatus"))
                }
            })
            socket!!.on("message_delivered", Emitter.Listener { args ->
                val jsonObject = JSONObject(args[0].toString())
                // The direction is reversed here because delivery receipts concern messages this
                // user sent to receiverId.
                if (jsonObject.optString("sender_id") == senderId
                        && jsonObject.optString("receiver_id") == receiverId
                        && mListener != null) {
                    mListener?.onMessageDelivered(jsonObject.optString("message_id"))
                }
            })
            socket!!.on("message_deleted", Emitter.Listener { args ->
                val jsonObject = JSONObject(args[0].toString())
                if (jsonObject.optString("sender_id") == receiverId
                        && jsonObject.optString("receiver_id") == senderId
                        && mListener != null) {
                    mListener?.onMessageDeleted(jsonObject.optString("message_id"))
                }
            })
            socket!!.on("get_message", Emitter.Listener { args ->
                val jsonObject = JSONObject(args[0].toString())
                if (jsonObject.optString("receiver_id") == senderId
                        && jsonObject.optString("sender_id") == receiverId
                        && mListener != null) {
                    mListener?.onReceiveSingleMessage(
                            Gson().fromJson(args[0].toString(), MessageModel::class.java))
                }
            })
        }
    }

    /**
     * Removing get_message first drops the conversation filter installed by setListenEvents. After
     * that, every incoming message reaches the listener, as the chat list needs.
     */
    fun setGlobalListener() {
        if (socket!!.connected()) {
            // the chat list asks again for every message it gets: keep a single global listener
            socket!!.off("get_message")
            socket!!.on("get_message", Emitter.Listener { args ->
                if (mListener != null) {
                    mListener?.onReceiveSingleMessage(
                            Gson().fromJson(args[0].toString(), MessageModel::class.java))
                }
            })
        }
    }

    /**
     * Detaches the handlers for five event names and clears the listener, but leaves the
     * connection open. Nothing is removed while the socket is disconnected.
     */
    fun screenOffListener() {
        try {
            if (socket!!.connected()) {
                socket!!.off("message_read")
                socket!!.off("typing")
                socket!!.off("message_deleted")
                socket!!.off("message_delivered")
                socket!!.off("get_message")
                removeListener()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Sends "login" with the user id. The ack payload is parsed as a JSON object and then only
     * logged, so a reply that is not an object throws inside the ack callback.
     */
    fun joinRoom(userID: String) {
        try {
            if (socket!!.connected()) {
                socket!!.emit("login", userID, Ack { args ->
                    val jsonObject = JSONObject(args[0].toString())
                    Log.e(TAG, args[0].toString())
                })

            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * The two ids go out as positional arguments in reversed order, receiverId first and then
     * senderId, not as a keyed object.
     */
    fun sendReadAllEvent(senderId: String, receiverId: String) {
        //  --- Keys to send  senderId , receiverId ---
        try {

            if (socket!!.connected()) {
                Log.e(SocketHelper.TAG, "mark_messages_read Event")
                socket!!.emit("mark_messages_read", receiverId, senderId, Ack { args ->
                })
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Uses the same reversed positional order as sendReadAllEvent, followed by messageId.
     */
    fun sendDeliveredEvent(senderId: String, receiverId: String, messageId: String) {
        //  --- Keys to send  senderId , receiverId , messageId  ---
        try {
            Log.e(SocketHelper.TAG, "mark_messages_delivered Event")
            if (socket!!.connected()) {
                socket!!.emit("mark_messages_delivered", receiverId, senderId, messageId, Ack { args ->
                    Log.e(TAG, "mark_messages_delivered Ack " + args[0].toString())
                })
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The ids are parsed to Int before they are put. With senderId "abc", parseInt throws and the
     * exception is caught, and the empty object created just before is still emitted.
     */
    fun sendDeleteMessageEvent(senderId: String, receiverId: String, messageId: String) {
        //  --- Keys to send  senderId , receiverId , messageId  ---
        try {

            var obj: JSONObject? = null


            try {
                obj = JSONObject()
                obj.put("sender_id", Integer.parseInt(senderId))
                obj.put("receiver_id", Integer.parseInt(receiverId))
                obj.put("message_id", messageId)
            } catch (e: Exception) {
                e.printStackTrace()
                Log.e(SocketHelper.TAG, "error " + e.message)
            }

            if (socket!!.connected()) {
                socket!!.emit("delete_message", obj, Ack { args ->
                    Log.e(TAG, "delete_message Ack " + args[0].toString())
                })
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The Int list becomes a JSON array under "deleted_to", and the sender id is parsed as in
     * sendDeleteMessageEvent.
     */
    fun sendDeleteConversionEvent(senderId: String, messageIds: ArrayList<Int>) {
        try {

            var obj: JSONObject? = null
            val jsArray = JSONArray(messageIds)


            try {
                obj = JSONObject()
                obj.put("deleted_by", Integer.parseInt(senderId))
                obj.put("deleted_to", jsArray)
            } catch (e: Exception) {
                e.printStackTrace()
                Log.e(SocketHelper.TAG, "error " + e.message)
            }

            if (socket!!.connected()) {
                socket!!.emit("delete_conversation", obj, Ack { args ->
                    Log.e(TAG, "delete_conversation Ack " + args[0].toString())
                })
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Builds the same payload shape as sendDeleteConversionEvent, but the ids list goes under
     * "to_user_id".
     */
    fun sendBlockEvent(senderId: String, messageIds: ArrayList<Int>) {
        try {

            var obj: JSONObject? = null
            val jsArray = JSONArray(messageIds)


            try {
                obj = JSONObject()
                obj.put("from_user_id", Integer.parseInt(senderId))
                obj.put("to_user_id", jsArray)
            } catch (e: Exception) {
                e.printStackTrace()
                Log.e(SocketHelper.TAG, "error " + e.message)
            }

            if (socket!!.connected()) {
                socket!!.emit("block_user", obj, Ack { args ->
                    Log.e(TAG, "block_user Ack " + args[0].toString())
                })
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Reports the server's stored copy of the message to the listener passed in as a parameter,
     * not to mListener. A null socket passes the check at the top of the method but throws at the
     * connected() check before the emit.
     */
    fun sendMessage(senderId: String, receiverId: String, message: String, mListener: SocketHelper.OnMessageReceiveListener) {
        if (socket != null) {
            if (!socket!!.connected()) {
                Log.e(TAG, "Socket is disconnected")
            }
        }
        var obj: JSONObject? = null
        try {
            obj = JSONObject()
            obj.put("sender_id", Integer.parseInt(senderId))
            obj.put("receiver_id", Integer.parseInt(receiverId))
            obj.put("message", message)
        } catch (e: Exception) {
            e.printStackTrace()
            Log.e(SocketHelper.TAG, "error " + e.message)
        }
        if (socket!!.connected()) {
            socket!!.emit("message", obj, Ack { args ->
                mListener.onSentMessage(Gson().fromJson(args[0].toString(), MessageModel::class.java))
            })
        }
    }

    /**
     * The boolean goes under "typingStatus", the same key the "typing" handler in setListenEvents
     * reads, and the empty ack ignores any reply.
     */
    fun sendTypingEvent(senderId: String, receiverId: String, status: Boolean) {
        var obj: JSONObject? = null
        try {
            obj = JSONObject()
            obj.put("sender_id", Integer.parseInt(senderId))
            obj.put("receiver_id", Integer.parseInt(receiverId))
            obj.put("typingStatus", status)
        } catch (e: Exception) {
            e.printStackTrace()
            Log.e(SocketHelper.TAG, "error " + e.message)
        }
        if (socket!!.connected()) {
            socket!!.emit("typing", obj, Ack { args ->
            })
        }
    }

    /**
     * Throws if connectSocket never created the socket.
     */
    fun disconnect() {
        socket!!.disconnect()
    }

    /**
     * Implemented by chat screens. onSentMessage is called only through the listener given to
     * sendMessage, and every other callback goes through mListener.
     */
    interface OnMessageReceiveListener {
        fun onTyping(status: Boolean)
        fun onReceive(arr: ArrayList<MessageModel>)
        fun onSentMessage(obj: MessageModel)
        fun onMessageDelivered(messageId: String)
        fun onMessageDeleted(messageId: String)
        fun onUserListing(arr: ArrayList<MesseageListModel>)
        fun onReceiveSingleMessage(obj: MessageModel)
        fun onUnreadMsgCount(count: Int)
    }

    /**
     * The reply must be a JSON array whose first element holds "unread_count". If the key is
     * missing, no callback is made, and an empty array makes getJSONObject(0) throw inside the
     * ack.
     */
    fun getUnreadMsgCount(receiverId: String) {
        var obj: JSONObject? = null
        try {
            obj = JSONObject()
            obj.put("receiver_id", Integer.parseInt(receiverId))
        } catch (e: Exception) {
            e.printStackTrace()
            Log.e(SocketHelper.TAG, "error " + e.message)
        }

        if (socket!!.connected()) {
            socket!!.emit("request_unread_count", obj, Ack { args ->
                Log.e(TAG, "request_unread_count Ack " + args[0].toString())
                val jsonArray = JSONArray(args[0].toString())
                val jsonObject = jsonArray.getJSONObject(0)

                if (mListener != null && jsonObject.has("unread_count")) {
                    mListener?.onUnreadMsgCount(jsonObject.getInt("unread_count"))
                }
            })
        }
    }

    /**
     * The raw bytes are put into the payload under "buffer". The ack returns a message list that
     * goes to onReceive, the same path the history from setListenEvents takes.
     */
    fun sendMediaFile(senderId: String, receiverId: String, media: Boolean, imageByteArray: ByteArray) {
        var obj: JSONObject? = null
        try {
            obj = JSONObject()
            obj.put("sender_id", Integer.parseInt(senderId))
            obj.put("receiver_id", Integer.parseInt(receiverId))
            obj.put("media", media)
            obj.put("buffer", imageByteArray)
        } catch (e: Exception) {
            e.printStackTrace()
            Log.e(SocketHelper.TAG, "error " + e.message)
        }

        if (socket!!.connected()) {
            socket!!.emit("send_media", obj, Ack { args ->
                val arr = Gson().fromJson<ArrayList<MessageModel>>(args[0].toString(),
                        object : TypeToken<List<MessageModel?>?>() {}.type)
                if (mListener != null) {
                    mListener?.onReceive(arr)
                }
            })
        }
    }

}
