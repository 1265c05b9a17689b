/*
 * Maps the Gson keys user_id, sender_id and msg to three optional strings and makes them
 * Parcelable.
 */
package com.app.arteills.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class NotificationSecData(
    @SerializedName("user_id") var user_id: String? = null,
    @SerializedName("sender_id") var sender_id: String? = null,
    @SerializedName("msg") var msg: String? = null
) : Parcelable {
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString()
    ) {
    }

    /**
     * The order must match the Parcel constructor. writeString accepts null and readString returns
     * it, so absent fields come back as null.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(user_id)
        parcel.writeString(sender_id)
        parcel.writeString(msg)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The companion is named CREATOR, so it compiles to the static field that Android looks up to
     * rebuild instances.
     */
    companion object CREATOR : Parcelable.Creator<NotificationSecData> {
        override fun createFromParcel(parcel: Parcel): NotificationSecData {
            return NotificationSecData(parcel)
        }

        override fun newArray(size: Int): Array<NotificationSecData?> {
            return arrayOfNulls(size)
        }
    }

}
