// Stand-in for Play services' GoogleSignIn (play-services-auth, not served here). The sign-in screen answers
// the sign-in intent with a result Intent carrying the account as extras "email" and "idToken";
// getSignedInAccountFromIntent reads it back and keeps it as the signed-in account (GoogleAuthUtil.getToken
// reads it), and fails with ApiException(CANCELED) when the result carries no "email".
package com.google.android.gms.auth.api.signin

import android.content.Context
import android.content.Intent
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.Status
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class GoogleSignIn {

    companion object {
        const val SIGN_IN_ACTION = "com.google.android.gms.auth.SIGN_IN"

        @Volatile
        internal var signedInAccount: GoogleSignInAccount? = null

        @JvmStatic
        fun getClient(context: Context, options: GoogleSignInOptions): GoogleSignInClient {
            return GoogleSignInClient(options)
        }

        @JvmStatic
        fun getSignedInAccountFromIntent(data: Intent?): Task<GoogleSignInAccount> {
            val email = data?.getStringExtra("email")
                ?: return Tasks.forException(ApiException(Status(CommonStatusCodes.CANCELED, "no account in the sign-in result")))
            val account = GoogleSignInAccount(email, data.getStringExtra("idToken"))
            signedInAccount = account
            return Tasks.forResult(account)
        }
    }
}
