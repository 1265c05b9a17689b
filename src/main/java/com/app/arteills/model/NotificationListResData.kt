/*
 * Gson target for the notification list: a status code and the NotificationFirData entries.
 */
package com.app.arteills.model

import com.google.gson.annotations.SerializedName

data class NotificationListResData(
    @SerializedName("status_code")
    var status_code: Int,
    @SerializedName("data")
    var data: ArrayList<NotificationFirData>
)
