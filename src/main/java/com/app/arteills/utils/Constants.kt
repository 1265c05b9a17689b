/*
 * App-wide constant values: server addresses, key names, request codes and argument names. The
 * PREF_ key values equal their own names, except PREF_DEVICE_TYPE, which holds the value android.
 * Retrofit in APIHandler takes BASE_URL as its base.
 */
package com.app.arteills.utils

class Constants {
    companion object {
        const val BASE_URL = "http://127.0.0.1:3801/api/"
        const val SOCKET_URL = "http://127.0.0.1:3800/"
        /**
         * Same host and port as BASE_URL, but without the api/ segment.
         */
        const val IMAGE_URL = "http://127.0.0.1:3801/"

        const val myPREFERENCES = "ArteillsPref"

        const val PREF_USERDATA = "PREF_USERDATA"
        const val PREF_USERID = "PREF_USERID"
        const val PREF_NAME = "PREF_NAME"
        const val PREF_EMAIL = "PREF_EMAIL"
        const val PREF_PHONE = "PREF_PHONE"
        const val PREF_ADDRESS = "PREF_ADDRESS"
        const val PREF_DOB = "PREF_DOB"
        const val PREF_COUNTRY = "PREF_COUNTRY"
        const val PREF_PROFILE_PIC = "PREF_PROFILE_PIC"
        const val PREF_USER_TYPE = "PREF_USER_TYPE"
        const val PREF_LATITUDE = "PREF_LATITUDE"
        const val PREF_LONGITUDE = "PREF_LONGITUDE"
        const val PREF_GENDER = "PREF_GENDER"
        const val PREF_STATUS = "PREF_STATUS"
        const val PREF_CREATED_AT = "PREF_CREATED_AT"
        const val PREF_UPDATED_AT = "PREF_UPDATED_AT"
        const val PREF_ABOUT = "PREF_ABOUT"
        const val PREF_COVER = "PREF_COVER"
        const val PREF_ROLE = "PREF_ROLE"
        const val PREF_TOKEN = "PREF_TOKEN"
        const val PREF_IS_SOCIAL_LOGIN = "PREF_IS_SOCIAL_LOGIN"
        const val PREF_DEVICE_TOKEN = "PREF_DEVICE_TOKEN"
        const val PREF_DEVICE_TYPE = "android"

        /**
         * Distinct integers from 101 to 112, so each request code can be told apart wherever they
         * are compared.
         */
        const val REQUEST_FOR_SIGNUP = 101
        const val REQUEST_FOR_MY_ACCOUNT = 102
        const val REQUEST_FOR_NOTIFICATION = 103
        const val REQUEST_FOR_EDIT_ART = 104
        const val REQUEST_FOR_EDIT_PROFILE = 105
        const val REQUEST_FOR_FOLLOWERS = 106
        const val REQUEST_FOR_FOLLOWING = 107
        const val REQUEST_FOR_BLOCKED = 108
        const val REQUEST_FOR_PROFILE = 109
        const val REQUEST_FOR_ADD_USERS = 110
        const val REQUEST_FOR_SENT = 111
        const val REQUEST_FOR_RECEIVED = 112

        /**
         * String keys for passing a user's name and profile image between screens.
         */
        const val ARG_USER_NAME = "ARG_USER_NAME"
        const val ARG_USER_PROFILE_IMAGE = "ARG_USER_PROFILE_IMAGE"
    }
}
