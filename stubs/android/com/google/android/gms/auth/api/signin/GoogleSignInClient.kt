// Stand-in for Play services' GoogleSignInClient (play-services-auth, not served here). signInIntent is an
// Intent with action GoogleSignIn.SIGN_IN_ACTION carrying the requested options as extras
// ("serverClientId", "requestEmail", "requestId"); whoever stands for the sign-in screen answers it
// (see GoogleSignIn). signOut() forgets the signed-in account.
package com.google.android.gms.auth.api.signin

import android.content.Intent
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class GoogleSignInClient internal constructor(private val options: GoogleSignInOptions) {

    val signInIntent: Intent
        get() = Intent(GoogleSignIn.SIGN_IN_ACTION)
            .putExtra("serverClientId", options.serverClientId)
            .putExtra("requestEmail", options.requestEmail)
            .putExtra("requestId", options.requestId)

    fun signOut(): Task<Void> {
        GoogleSignIn.signedInAccount = null
        return Tasks.forResult(null)
    }
}
