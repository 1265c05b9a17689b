/*
 * Gson target for the logout response: status code and an optional message.
 */
package com.app.arteills.model

import com.google.gson.annotations.SerializedName

data class LogoutModel(
    @SerializedName("status_code")
    var status_code: Int,
    @SerializedName("message")
    var message: String?
)
