// Stand-in for Play services' GoogleAuthException (play-services-auth-base, not served here).
package com.google.android.gms.auth

open class GoogleAuthException(message: String?) : Exception(message)
