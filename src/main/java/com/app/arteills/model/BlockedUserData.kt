/*
 * Maps a blocked user's JSON and parcels it between components. Every field is nullable. The
 * Parcel constructor reads in writeToParcel's order: seven strings, then user_role stored behind a
 * presence flag.
 */
package com.app.arteills.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class BlockedUserData(
    @SerializedName("id") var id: String? = null,
    @SerializedName("name") var name: String? = null,
    @SerializedName("email") var email: String? = null,
    @SerializedName("phone") var phone: String? = null,
    @SerializedName("about") var about: String? = null,
    @SerializedName("cover_img") var cover_img: String? = null,
    @SerializedName("profile_pic") var profile_pic: String? = null,
    @SerializedName("user_role") var user_role: Int? = null
) : Parcelable {
    /**
     * The last value is an int flag. Only when the flag is nonzero is the next int taken as
     * user_role. A null role therefore takes one int, and a role of 0 is written as 1 then 0, so
     * it reads back as 0 rather than null.
     */
    private constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        if (parcel.readInt() != 0) parcel.readInt() else null
    ) {}

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(name)
        parcel.writeString(email)
        parcel.writeString(phone)
        parcel.writeString(about)
        parcel.writeString(cover_img)
        parcel.writeString(profile_pic)
        // user_role is a mutable property, so Kotlin cannot smart-cast it after the null check.
        // The !! is what lets writeInt accept it.
        if (user_role != null) {
            parcel.writeInt(1)
            parcel.writeInt(user_role!!)
        } else {
            parcel.writeInt(0)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<BlockedUserData> {
        override fun createFromParcel(parcel: Parcel): BlockedUserData {
            return BlockedUserData(parcel)
        }

        override fun newArray(size: Int): Array<BlockedUserData?> {
            return arrayOfNulls(size)
        }
    }
}
