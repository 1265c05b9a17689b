/*
 * Gson target for the FrameIt POST response. Only the camelCase statusCode key is mapped.
 */
package com.app.arteills.model.message

import com.google.gson.annotations.SerializedName

data class FrameItModel(
    @SerializedName("statusCode")
    var statusCode: Int? = null
)
