/*
 * Wraps a response made of a status code, message, list of FriendData and token, read by Gson and
 * carried through a Parcel. The list goes out as a count followed by each item's own writeToParcel
 * output, so reading depends on FriendData's layout staying in step.
 */
package com.app.arteills.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class FriendListResData(
    @SerializedName("status_code")
    var status_code: Int,
    @SerializedName("message")
    var message: String,
    @SerializedName("data")
    var data: ArrayList<FriendData>,
    @SerializedName("token")
    var token: String
) : Parcelable {
    /**
     * The !! reads throw if the parcel holds a null string there; this class's writeToParcel
     * writes message and token from non-null properties.
     */
    private constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readString()!!,
        ArrayList<FriendData>().apply {
            // Item count is written before the items themselves
            repeat(parcel.readInt()) {
                add(FriendData.CREATOR.createFromParcel(parcel))
            }
        },
        parcel.readString()!!
    ) {}

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(status_code)
        parcel.writeString(message)
        // An empty list writes 0 and no items, so the read loop runs zero times.
        parcel.writeInt(data.size)
        data.forEach { it ->
            it.writeToParcel(parcel, 0)
        }
        parcel.writeString(token)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<FriendListResData> {
        override fun createFromParcel(parcel: Parcel): FriendListResData {
            return FriendListResData(parcel)
        }

        override fun newArray(size: Int): Array<FriendListResData?> {
            return arrayOfNulls(size)
        }
    }
}
