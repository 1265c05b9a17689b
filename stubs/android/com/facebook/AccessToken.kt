// Stand-in for the Facebook SDK's AccessToken (not served here): the token and user id a Facebook login returns;
// currentAccessToken is the one of the last login, null after LoginManager.logOut().
package com.facebook

class AccessToken(val token: String, val userId: String?) {

    companion object {
        @JvmStatic
        var currentAccessToken: AccessToken? = null
            internal set
    }
}
