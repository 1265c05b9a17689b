// Stand-in for the Facebook SDK's Profile (not served here): the user of the last Facebook login (extras
// "userId" and "name" of the login result), null after LoginManager.logOut().
package com.facebook

class Profile(val id: String?, val name: String?) {

    companion object {
        internal var currentProfile: Profile? = null

        @JvmStatic
        fun getCurrentProfile(): Profile? {
            return currentProfile
        }
    }
}
