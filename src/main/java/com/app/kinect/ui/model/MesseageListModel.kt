/*
 * Gson target for a conversation row: the contact's id, name and picture, the last MessageModel,
 * and an unread count that defaults to 0.
 */
package com.app.kinect.ui.model

import com.google.gson.annotations.SerializedName

data class MesseageListModel(
    @SerializedName("id") var id: String? = null,
    @SerializedName("name") var name: String? = null,
    @SerializedName("profile_pic") var profile_pic: String? = null,
    @SerializedName("last_message") var last_message: MessageModel? = null,
    @SerializedName("unread_count") var unread_count: Int = 0
)
