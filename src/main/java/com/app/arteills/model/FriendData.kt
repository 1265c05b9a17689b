/*
 * Holds a relation record made of ids, a status and two optional nested users, filled from JSON by
 * Gson through the serialized names, and lets Android carry it inside a Parcel. writeToParcel and
 * the private constructor must keep one field order: four strings, then for each user an int flag,
 * followed by that user's own data only when the flag is 1.
 */
package com.app.arteills.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class FriendData(
    @SerializedName("id")
    var id: String? = null,
    @SerializedName("sender_id")
    var sender_id: String? = null,
    @SerializedName("receiver_id")
    var receiver_id: String? = null,
    @SerializedName("status")
    var status: String? = null,
    @SerializedName("follower_user")
    var follower_user: UserData? = null,
    @SerializedName("following_user")
    var following_user: UserData? = null
) : Parcelable {
    /**
     * Reads fields back in the exact order writeToParcel wrote them; a null user uses up only its
     * int flag, for example follower null and following set gives 0, then 1, then the following
     * user's fields.
     */
    private constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        if (parcel.readInt() != 0) UserData.CREATOR.createFromParcel(parcel) as UserData else null,
        if (parcel.readInt() != 0) UserData.CREATOR.createFromParcel(parcel) as UserData else null
    ) {}

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(sender_id)
        parcel.writeString(receiver_id)
        parcel.writeString(status)
        // A presence flag precedes each optional user
        val follower = follower_user
        if (follower != null) {
            parcel.writeInt(1)
            follower.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
        val following = following_user
        if (following != null) {
            parcel.writeInt(1)
            following.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Naming the companion CREATOR gives the class the static CREATOR field that Android looks up
     * to rebuild it.
     */
    companion object CREATOR : Parcelable.Creator<FriendData> {
        override fun createFromParcel(parcel: Parcel): FriendData {
            return FriendData(parcel)
        }

        override fun newArray(size: Int): Array<FriendData?> {
            return arrayOfNulls(size)
        }
    }
}
