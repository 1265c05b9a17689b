/*
 * Maps a Gson response (status code, message, a nested NotificationFirData and a token) and passes
 * it between Android components as a Parcelable. The Parcel constructor must read the fields in
 * the same order that writeToParcel writes them.
 */
package com.app.arteills.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class NotificationResData(
    @SerializedName("status_code") var status_code: Int,
    @SerializedName("message") var message: String,
    @SerializedName("data") var data: NotificationFirData,
    @SerializedName("token") var token: String
) : Parcelable {
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readString()!!,
        NotificationFirData.CREATOR.createFromParcel(parcel),
        parcel.readString()!!
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(status_code)
        parcel.writeString(message)
        // Writes the nested object's fields inline, with no length or null marker. On read, its
        // CREATOR must consume exactly these fields before the token is read.
        data.writeToParcel(parcel, 0)
        parcel.writeString(token)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<NotificationResData> {
        override fun createFromParcel(parcel: Parcel): NotificationResData {
            return NotificationResData(parcel)
        }

        override fun newArray(size: Int): Array<NotificationResData?> {
            return arrayOfNulls(size)
        }
    }

}
