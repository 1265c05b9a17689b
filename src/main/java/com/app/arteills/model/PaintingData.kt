/*
 * Holds an id and size read by Gson from the "id" and "size" JSON keys, and writes both strings to
 * a Parcel so the object can pass between Android components.
 */
package com.app.arteills.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class PaintingData(
    @SerializedName("id")
    var id:String?="",
    @SerializedName("size")
    var size:String?=""

) : Parcelable {
    override fun toString(): String {
        // Shows the trimmed size, so " 40x60 " becomes "40x60"; a null size gives an empty string.
        return size?.trim() ?: ""
    }
    /**
     * Reads id, then size, which must match the order writeToParcel uses.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString()
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(size)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<PaintingData> {
        override fun createFromParcel(parcel: Parcel): PaintingData {
            return PaintingData(parcel)
        }

        override fun newArray(size: Int): Array<PaintingData?> {
            return arrayOfNulls(size)
        }
    }

}
