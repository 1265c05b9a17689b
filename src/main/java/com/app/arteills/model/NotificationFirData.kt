/*
 * Maps one notification with its nested payload and sender, and parcels it between components. The
 * properties are private and read only through the get functions. Parcel order is id, flag with
 * NotificationSecData, flag with UserData, then created_at, and the constructor must mirror it.
 */
package com.app.arteills.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class NotificationFirData(
    @SerializedName("id") private var id: String? = null,
    @SerializedName("data") private var data: NotificationSecData? = null,
    @SerializedName("user_data") private var user_data: UserData? = null,
    @SerializedName("created_at") private var created_at: String? = null
) : Parcelable {
    /**
     * These getters are the only outside access to the private properties, so callers cannot
     * change a notification after it is mapped.
     */
    fun getId(): String? {
        return id
    }

    fun getData(): NotificationSecData? {
        return data
    }

    fun getUserData(): UserData? {
        return user_data
    }

    fun getCreated_at(): String? {
        return created_at
    }

    /**
     * Each nested object is read only when the preceding int flag is nonzero. This matches the 1
     * or 0 that writeToParcel writes before each one.
     */
    private constructor(parcel: Parcel) : this(
        parcel.readString(),
        if (parcel.readInt() != 0) NotificationSecData.CREATOR.createFromParcel(parcel) else null,
        if (parcel.readInt() != 0) UserData.CREATOR.createFromParcel(parcel) else null,
        parcel.readString()
    ) {}

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        // The local copy allows the smart cast to non-null. Without it the mutable property could
        // not be passed to writeToParcel directly.
        val secData = data
        if (secData != null) {
            parcel.writeInt(1)
            secData.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
        val user = user_data
        if (user != null) {
            parcel.writeInt(1)
            user.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(created_at)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<NotificationFirData> {
        override fun createFromParcel(parcel: Parcel): NotificationFirData {
            return NotificationFirData(parcel)
        }

        override fun newArray(size: Int): Array<NotificationFirData?> {
            return arrayOfNulls(size)
        }
    }
}
