/*
 * Gson target for the FrameIt GET response. It nests the image plus named art and frame objects,
 * and its status key is the camelCase statusCode rather than status_code.
 */
package com.app.arteills.model

import com.google.gson.annotations.SerializedName

data class GetFrameItModel(
    @SerializedName("statusCode")
    var statusCode: Int? = null,
    @SerializedName("data")
    var data: Data? = null
) {
    /**
     * Missing keys leave these fields null, since every field has a null default.
     */
    data class Data(
        @SerializedName("image") var image: String? = null,
        @SerializedName("art") var art: Art? = null,
        @SerializedName("frame") var frame: Frame? = null
    )

    data class Art(
        @SerializedName("name") var name: String? = null
    )

    data class Frame(
        @SerializedName("name") var name: String? = null
    )
}
