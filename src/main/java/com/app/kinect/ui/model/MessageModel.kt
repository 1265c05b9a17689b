/*
 * Gson target for one chat message: contact and sender ids, body, optional media path, and created
 * and delivered timestamps as strings. Every field defaults to null.
 */
package com.app.kinect.ui.model

import com.google.gson.annotations.SerializedName

data class MessageModel(
    @SerializedName("id") var id: String? = null,
    @SerializedName("contact_id") var contact_id: String? = null,
    @SerializedName("user_id") var user_id: String? = null,
    @SerializedName("body") var body: String? = null,
    @SerializedName("media_path") var media_path: String? = null,
    @SerializedName("created_at") var created_at: String? = null,
    @SerializedName("delivered_at") var delivered_at: String? = null
)
