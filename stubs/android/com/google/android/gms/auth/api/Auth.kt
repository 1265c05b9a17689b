// Stand-in for Play services' Auth (play-services-auth, not served here): the sign-in API that
// LoginActivity adds to its GoogleApiClient.
package com.google.android.gms.auth.api

import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.Api

class Auth {

    companion object {
        @JvmField
        val GOOGLE_SIGN_IN_API = Api<GoogleSignInOptions>("Auth.GOOGLE_SIGN_IN_API")
    }
}
