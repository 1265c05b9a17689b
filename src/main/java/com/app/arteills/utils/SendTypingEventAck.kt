/*
 * Logs the server's acknowledgment of a typing event after parsing its first argument as a JSON
 * object.
 */
package com.app.arteills.utils

import android.util.Log
import com.github.nkzawa.socketio.client.Ack
import org.json.JSONObject

/**
 * Acknowledgment for [sendTypingEvent] method
 */
internal object SendTypingEventAck: Ack {
    override fun call(vararg args: Any) {
        // A reply that is not a JSON object makes this throw.
        val that = JSONObject(args[0].toString())
        Log.e(SocketHelper.TAG, "sendTypingEvent Ack :$that")
    }
}
