// Stand-in for Play services' GoogleSignInOptions and its Builder (play-services-auth, not served here):
// what the sign-in asks for; GoogleSignInClient.signInIntent carries it to the sign-in screen.
package com.google.android.gms.auth.api.signin

class GoogleSignInOptions private constructor(
    val serverClientId: String?,
    val requestEmail: Boolean,
    val requestId: Boolean
) {

    class Builder(options: GoogleSignInOptions) {
        private var serverClientId = options.serverClientId
        private var requestEmail = options.requestEmail
        private var requestId = options.requestId

        fun requestIdToken(serverClientId: String): Builder {
            this.serverClientId = serverClientId
            return this
        }

        fun requestEmail(): Builder {
            requestEmail = true
            return this
        }

        fun requestId(): Builder {
            requestId = true
            return this
        }

        fun build(): GoogleSignInOptions {
            return GoogleSignInOptions(serverClientId, requestEmail, requestId)
        }
    }

    companion object {
        @JvmField
        val DEFAULT_SIGN_IN = GoogleSignInOptions(null, false, true)
    }
}
