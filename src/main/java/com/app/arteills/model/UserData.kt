/*
 * Holds a user profile and lets it pass between Android components as a Parcelable. The property
 * names in SerializedName give the JSON field names that Gson uses. writeToParcel flattens every
 * field in one fixed order, and CREATOR.createFromParcel reads them back in exactly that order, so
 * the two must always be changed together. Each nullable Int, each list and the bitmap is written
 * behind an int flag: 1 means present and 0 means absent. A list also writes its size and then its
 * elements, and FriendData and BlockedUserData serialize those elements themselves.
 */
package com.app.arteills.model

import android.graphics.Bitmap
import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

/**
 * Being a data class, equals, hashCode, copy and toString cover all constructor properties, bitmap
 * included. The bitmap property has no SerializedName, so Gson falls back to its field name.
 */
data class UserData(
    @SerializedName("id") var id: String? = null,
    @SerializedName("name") var name: String? = null,
    @SerializedName("email") var email: String? = null,
    @SerializedName("phone") var phone: String? = null,
    @SerializedName("address") var address: String? = null,
    @SerializedName("dob") var dob: String? = null,
    @SerializedName("country") var country: String? = null,
    @SerializedName("profile_pic") var profile_pic: String? = null,
    @SerializedName("user_type") var user_type: String? = null,
    @SerializedName("latitude") var latitude: String? = null,
    @SerializedName("longitude") var longitude: String? = null,
    @SerializedName("gender") var gender: String? = null,
    @SerializedName("status") var status: String? = null,
    @SerializedName("created_at") var created_at: String? = null,
    @SerializedName("updated_at") var updated_at: String? = null,
    @SerializedName("user_role") var role: Int?= null,
    @SerializedName("following_count") var following_count: Int?= null,
    @SerializedName("follower_count") var follower_count: Int?= null,
    @SerializedName("about") var about: String?= null,
    @SerializedName("cover_img") var cover_img: String?= null,
    @SerializedName("following") var following: ArrayList<FriendData>?= null,
    @SerializedName("follower") var follower: ArrayList<FriendData>?= null,
    @SerializedName("connections") var connections: ArrayList<FriendData>?= null,
    @SerializedName("block_users") var blockedUsers: ArrayList<BlockedUserData>?= null,
    var bitmap: Bitmap ?= null
    ) : Parcelable {

    // The fifteen strings go first, and writeString handles null on its own, so they need no
    // presence flag. Inserting, removing or reordering any write shifts every later read in
    // createFromParcel.
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(name)
        parcel.writeString(email)
        parcel.writeString(phone)
        parcel.writeString(address)
        parcel.writeString(dob)
        parcel.writeString(country)
        parcel.writeString(profile_pic)
        parcel.writeString(user_type)
        parcel.writeString(latitude)
        parcel.writeString(longitude)
        parcel.writeString(gender)
        parcel.writeString(status)
        parcel.writeString(created_at)
        parcel.writeString(updated_at)
        // A value of 3 writes the ints 1 and 3, while null writes only 0. The flag lets the reader
        // tell null apart from a real value such as 0.
        if (role != null) {
            parcel.writeInt(1)
            parcel.writeInt(role!!)
        } else {
            parcel.writeInt(0)
        }
        if (following_count != null) {
            parcel.writeInt(1)
            parcel.writeInt(following_count!!)
        } else {
            parcel.writeInt(0)
        }
        if (follower_count != null) {
            parcel.writeInt(1)
            parcel.writeInt(follower_count!!)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(about)
        parcel.writeString(cover_img)
        // A following list with two entries writes 1, then 2, then both entries. An empty list
        // writes 1 and 0, so it is read back as an empty list, not as null.
        if (following != null){
            parcel.writeInt(1)
            parcel.writeInt(following!!.size)
            for (i in following!!) {
                // Elements are written inline through their own writeToParcel, with no class name
                // recorded. The reader must therefore know the element type, and here it always
                // uses FriendData.CREATOR.
                i.writeToParcel(parcel, 0)
            }
        }else{
            parcel.writeInt(0)
        }
        if (follower != null){
            parcel.writeInt(1)
            parcel.writeInt(follower!!.size)
            for (i in follower!!) {
                i.writeToParcel(parcel, 0)
            }
        }else{
            parcel.writeInt(0)
        }
        if (connections != null){
            parcel.writeInt(1)
            parcel.writeInt(connections!!.size)
            for (i in connections!!) {
                i.writeToParcel(parcel, 0)
            }
        }else{
            parcel.writeInt(0)
        }
        // Blocked users use the same flag, size and elements layout, but each element is a
        // BlockedUserData.
        if (blockedUsers != null){
            parcel.writeInt(1)
            parcel.writeInt(blockedUsers!!.size)
            for (i in blockedUsers!!) {
                i.writeToParcel(parcel, 0)
            }
        }else{
            parcel.writeInt(0)
        }
        // The bitmap's pixel data is written inline after its flag, so a large image makes the
        // parcel large too.
        if (bitmap != null){
            parcel.writeInt(1)
            bitmap!!.writeToParcel(parcel, 0)
        }else{
            parcel.writeInt(0)
        }
    }

    // Returning 0 declares that no special objects, such as file descriptors, are contained.
    override fun describeContents(): Int {
        return 0
    }

    // Naming the companion CREATOR gives the class the static CREATOR field that Android's
    // Parcelable machinery looks up.
    companion object CREATOR : Parcelable.Creator<UserData> {
        override fun createFromParcel(parcel: Parcel): UserData {
            val id = parcel.readString()
            val name = parcel.readString()
            val email = parcel.readString()
            val phone = parcel.readString()
            val address = parcel.readString()
            val dob = parcel.readString()
            val country = parcel.readString()
            val profilePic = parcel.readString()
            val userType = parcel.readString()
            val latitude = parcel.readString()
            val longitude = parcel.readString()
            val gender = parcel.readString()
            val status = parcel.readString()
            val createdAt = parcel.readString()
            val updatedAt = parcel.readString()
            // each nullable value is preceded by a presence flag
            val role = if (parcel.readInt() != 0) parcel.readInt() else null
            val followingCount = if (parcel.readInt() != 0) parcel.readInt() else null
            val followerCount = if (parcel.readInt() != 0) parcel.readInt() else null
            val about = parcel.readString()
            val coverImg = parcel.readString()
            var following: ArrayList<FriendData>? = null
            // The list is created only when the flag is set. It is presized to the stored count,
            // and the loop then reads exactly that many elements, so a count of 0 gives an empty
            // list.
            if (parcel.readInt() != 0) {
                var count = parcel.readInt()
                following = ArrayList(count)
                while (count != 0) {
                    following.add(FriendData.CREATOR.createFromParcel(parcel) as FriendData)
                    count--
                }
            }
            var follower: ArrayList<FriendData>? = null
            if (parcel.readInt() != 0) {
                var count = parcel.readInt()
                follower = ArrayList(count)
                while (count != 0) {
                    follower.add(FriendData.CREATOR.createFromParcel(parcel) as FriendData)
                    count--
                }
            }
            var connections: ArrayList<FriendData>? = null
            if (parcel.readInt() != 0) {
                var count = parcel.readInt()
                connections = ArrayList(count)
                while (count != 0) {
                    connections.add(FriendData.CREATOR.createFromParcel(parcel) as FriendData)
                    count--
                }
            }
            var blockedUsers: ArrayList<BlockedUserData>? = null
            if (parcel.readInt() != 0) {
                var count = parcel.readInt()
                blockedUsers = ArrayList(count)
                while (count != 0) {
                    // Each element read here consumes exactly the bytes that
                    // BlockedUserData.writeToParcel produced, which keeps the bitmap flag that
                    // follows aligned.
                    blockedUsers.add(BlockedUserData.CREATOR.createFromParcel(parcel) as BlockedUserData)
                    count--
                }
            }
            // The bitmap is read last because writeToParcel writes it last.
            val bitmap = if (parcel.readInt() != 0) Bitmap.CREATOR.createFromParcel(parcel) else null
            // The arguments are positional and must follow the constructor's property order.
            // Swapping two same-typed values, such as latitude and longitude, would still compile
            // but mix up the fields.
            return UserData(
                id, name, email, phone, address, dob, country, profilePic, userType, latitude, longitude,
                gender, status, createdAt, updatedAt, role, followingCount, followerCount, about, coverImg,
                following, follower, connections, blockedUsers, bitmap
            )
        }

        /**
         * Returns a null-filled array that the framework fills when it reads an array of UserData.
         */
        override fun newArray(size: Int): Array<UserData?> {
            return arrayOfNulls(size)
        }
    }
}
