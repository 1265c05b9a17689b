/*
 * Gson target for the frame list: status_code plus entries of id, image and name.
 */
package com.app.arteills.model

import com.google.gson.annotations.SerializedName

data class GetFrameModel(
    @SerializedName("status_code")
    var status_code: Int,
    @SerializedName("data")
    var data: ArrayList<Data>
) {
    /**
     * id defaults to 0, so an entry without an id key reads as 0.
     */
    data class Data(
        @SerializedName("id") var id: Int = 0,
        @SerializedName("image") var image: String? = null,
        @SerializedName("name") var name: String? = null
    )
}
