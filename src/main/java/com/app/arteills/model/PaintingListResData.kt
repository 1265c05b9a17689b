/*
 * Maps a Gson response holding a status code, a message, a list of PaintingData and a token, and
 * makes it Parcelable. The list is flattened as a count followed by each item's own fields. The
 * constructor reads the count, then rebuilds that many items from the same parcel.
 */
package com.app.arteills.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class PaintingListResData(
    @SerializedName("status_code")var status_code:Int,
    @SerializedName("message")var message:String,
    @SerializedName("data")var data: ArrayList<PaintingData>,
    @SerializedName("token")var token:String
):Parcelable {
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readString()!!,
        // count followed by the items, with no per-item marker
        ArrayList<PaintingData>().apply {
            repeat(parcel.readInt()) { add(PaintingData.CREATOR.createFromParcel(parcel)) }
        },
        parcel.readString()!!
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(status_code)
        parcel.writeString(message)
        // Example: two paintings write 2, then painting one's fields, then painting two's. An
        // empty list writes 0, and the reader adds nothing before reading the token.
        parcel.writeInt(data!!.size)
        for(dd in data!!){
            dd!!.writeToParcel(parcel, 0)
        }
        parcel.writeString(token)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<PaintingListResData> {
        override fun createFromParcel(parcel: Parcel): PaintingListResData {
            return PaintingListResData(parcel)
        }

        override fun newArray(size: Int): Array<PaintingListResData?> {
            return arrayOfNulls(size)
        }
    }

}
