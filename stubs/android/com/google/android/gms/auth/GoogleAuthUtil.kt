// Stand-in for Play services' GoogleAuthUtil (play-services-auth-base, not served here): getToken gives the
// idToken that the sign-in screen returned for the signed-in account of that name, and throws
// GoogleAuthException when that account is not signed in or came back without a token.
package com.google.android.gms.auth

import android.accounts.Account
import android.content.Context
import android.os.Bundle
import com.google.android.gms.auth.api.signin.GoogleSignIn

class GoogleAuthUtil {

    companion object {
        @JvmStatic
        @Throws(GoogleAuthException::class)
        fun getToken(context: Context, account: Account, scope: String, extras: Bundle): String {
            val signedIn = GoogleSignIn.signedInAccount
            if (signedIn == null || signedIn.email != account.name) {
                throw GoogleAuthException(account.name + " is not signed in")
            }
            return signedIn.idToken ?: throw GoogleAuthException("no token for " + account.name)
        }
    }
}
