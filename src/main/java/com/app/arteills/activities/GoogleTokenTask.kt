/*
 * Fetches a Google OAuth token for the signed-in account with the email and profile scopes and
 * stores it in the activity's google_token. It then switches to the UI thread and calls
 * CallSocialAPI("google"). If the token request fails with an I/O or Google auth error, the error
 * is printed and its message is shown as a short toast.
 */
package com.app.arteills.activities

import android.os.Bundle
import android.widget.Toast
import com.google.android.gms.auth.GoogleAuthException
import com.google.android.gms.auth.GoogleAuthUtil
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import java.io.IOException

internal class GoogleTokenTask(
    private val activity: LoginActivity,
    private val account: GoogleSignInAccount
) : Runnable {
    override fun run() {
        try {
            val mScopes = "oauth2:email profile"
            val bundle = Bundle()
            // getToken blocks and must not be called on the main thread, so this Runnable has to
            // run on a worker thread.
            val token =
                GoogleAuthUtil.getToken(activity.applicationContext, account.account, mScopes, bundle)
            // Set before the UI callback is posted, so CallSocialAPI runs after the token is
            // stored.
            activity.google_token = token

            activity.runOnUiThread(object : Runnable {
                override fun run() {
                    activity.CallSocialAPI("google")
                }
            })

        } catch (e: IOException) {
            e.printStackTrace()
            // runs on a worker thread; toasts must be shown on the UI thread
            activity.runOnUiThread {
                Toast.makeText(activity, e.message.toString(), Toast.LENGTH_SHORT).show()
            }
        } catch (e: GoogleAuthException) {
            e.printStackTrace()
            activity.runOnUiThread {
                Toast.makeText(activity, e.message.toString(), Toast.LENGTH_SHORT).show()
            }
        }
    }
}
