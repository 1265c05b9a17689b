// Stand-in for the Facebook SDK's LoginManager (not served here). logInWithReadPermissions starts an Intent with
// action LOGIN_ACTION (extra "permissions") for result with CallbackManagerImpl.RequestCodeOffset.Login's request
// code; whoever stands for the Facebook login screen answers it. The answer, passed to the registered
// CallbackManager, ends the login: RESULT_OK with extra "token" (and "userId", "name") -> onSuccess,
// RESULT_CANCELED -> onCancel, anything else -> onError. logOut() clears the current token and profile.
package com.facebook.login

import android.app.Activity
import android.content.Intent
import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.Profile
import com.facebook.internal.CallbackManagerImpl

class LoginManager private constructor() {

    fun logInWithReadPermissions(activity: Activity, permissions: Collection<String>) {
        val intent = Intent(LOGIN_ACTION).putStringArrayListExtra("permissions", ArrayList(permissions))
        activity.startActivityForResult(intent, CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode())
    }

    fun registerCallback(callbackManager: CallbackManager?, callback: FacebookCallback<LoginResult>) {
        (callbackManager as CallbackManagerImpl).registerCallback(
            CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode()
        ) { resultCode, data ->
            val token = data?.getStringExtra("token")
            if (resultCode == Activity.RESULT_OK && token != null) {
                val accessToken = AccessToken(token, data.getStringExtra("userId"))
                AccessToken.currentAccessToken = accessToken
                Profile.currentProfile = Profile(data.getStringExtra("userId"), data.getStringExtra("name"))
                callback.onSuccess(LoginResult(accessToken))
            } else if (resultCode == Activity.RESULT_CANCELED) {
                callback.onCancel()
            } else {
                callback.onError(FacebookException("Facebook login returned no token"))
            }
        }
    }

    fun logOut() {
        AccessToken.currentAccessToken = null
        Profile.currentProfile = null
    }

    companion object {
        const val LOGIN_ACTION = "com.facebook.LOGIN"

        private val instance = LoginManager()

        @JvmStatic
        fun getInstance(): LoginManager {
            return instance
        }
    }
}
