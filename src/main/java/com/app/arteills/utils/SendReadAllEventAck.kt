/*
 * Logs the server's acknowledgment of marking messages read, at error level under
 * SocketHelper.TAG.
 */
package com.app.arteills.utils

import android.util.Log
import com.github.nkzawa.socketio.client.Ack

/**
 * Acknowledgment for [sendReadAllEvent] method
 */
internal object SendReadAllEventAck: Ack {
    override fun call(vararg args: Any) {
        Log.e(SocketHelper.TAG, "mark_messages_read Ack ${args[0].toString()}")
    }
}
