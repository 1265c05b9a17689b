/*
 * Gson target shared by login, signup, profile and several other endpoints: status code, message,
 * user record and token.
 */
package com.app.arteills.model

import com.google.gson.annotations.SerializedName

data class AuthData(
    @SerializedName("status_code")
    var status_code: Int,
    @SerializedName("message")
    var message: String,
    @SerializedName("data")
    var data: UserData,
    @SerializedName("token")
    var token: String
)
