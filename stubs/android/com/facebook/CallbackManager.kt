// Stand-in for the Facebook SDK's CallbackManager (not served here): the activity passes its results here, and
// the handler registered for the request code (LoginManager.registerCallback) reads them.
package com.facebook

import android.content.Intent
import com.facebook.internal.CallbackManagerImpl

interface CallbackManager {
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean

    object Factory {
        @JvmStatic
        fun create(): CallbackManager {
            return CallbackManagerImpl()
        }
    }
}
