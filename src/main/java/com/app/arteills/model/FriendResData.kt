/*
 * Same response shape as the list version but holding one FriendData, nested inline with no count
 * or presence flag around it.
 */
package com.app.arteills.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class FriendResData(
    @SerializedName("status_code")
    var status_code: Int,
    @SerializedName("message")
    var message: String,
    @SerializedName("data")
    var data: FriendData,
    @SerializedName("token")
    var token: String
) : Parcelable {
    /**
     * data is read unconditionally, matching writeToParcel, which always writes it because the
     * property is non-null.
     */
    private constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readString()!!,
        FriendData.CREATOR.createFromParcel(parcel),
        parcel.readString()!!
    ) {}

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(status_code)
        parcel.writeString(message)
        data.writeToParcel(parcel, 0)
        parcel.writeString(token)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<FriendResData> {
        override fun createFromParcel(parcel: Parcel): FriendResData {
            return FriendResData(parcel)
        }

        override fun newArray(size: Int): Array<FriendResData?> {
            return arrayOfNulls(size)
        }
    }
}
