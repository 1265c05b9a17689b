// Stand-in for Play services' Api (play-services-base, not served here): names an API added to a
// GoogleApiClient.Builder; O is the type of the options passed with it.
package com.google.android.gms.common.api

class Api<O>(val name: String)
