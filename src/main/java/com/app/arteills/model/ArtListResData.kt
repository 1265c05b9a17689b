/*
 * Gson target for an art list response: a status code, the art items and a following count.
 */
package com.app.arteills.model

import com.google.gson.annotations.SerializedName

data class ArtListResData(
    @SerializedName("status_code")
    var status_code: Int,
    @SerializedName("data")
    var data: ArrayList<ArtData>,
    @SerializedName("following_count")
    var following_count: Int
)
