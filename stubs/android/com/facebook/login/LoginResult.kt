// Stand-in for the Facebook SDK's LoginResult (not served here): what a successful Facebook login gives.
package com.facebook.login

import com.facebook.AccessToken

class LoginResult(val accessToken: AccessToken)
