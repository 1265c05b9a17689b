// Stand-in for the Facebook SDK's CallbackManagerImpl (not served here): keeps one result handler per request
// code; RequestCodeOffset.Login.toRequestCode() is the request code of the Facebook login screen.
package com.facebook.internal

import android.content.Intent
import com.facebook.CallbackManager

class CallbackManagerImpl : CallbackManager {
    private val handlers = HashMap<Int, (Int, Intent?) -> Unit>()

    enum class RequestCodeOffset(private val offset: Int) {
        Login(0);

        fun toRequestCode(): Int {
            return REQUEST_CODE_BASE + offset
        }
    }

    fun registerCallback(requestCode: Int, handler: (Int, Intent?) -> Unit) {
        handlers[requestCode] = handler
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        val handler = handlers[requestCode] ?: return false
        handler(resultCode, data)
        return true
    }

    companion object {
        private const val REQUEST_CODE_BASE = 0xFB00
    }
}
