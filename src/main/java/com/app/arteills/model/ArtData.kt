/*
 * Maps an art item from the server's JSON and lets it travel between Android components as a
 * Parcelable. The Parcel constructor must read fields in exactly the order writeToParcel writes
 * them. Each nested object (CategoryData, PaintingData, UserData) is preceded by an int flag, 1 or
 * 0, so a null nested object survives the round trip. Android rebuilds instances through CREATOR,
 * which calls that private constructor.
 */
package com.app.arteills.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class ArtData(
    @SerializedName("id") var id: String = "",
    @SerializedName("user_id") var user_id: String? = null,
    @SerializedName("title") var title: String? = null,
    @SerializedName("category") var category: String = "",
    @SerializedName("categoryData") var categoryData: CategoryData? = null,
    @SerializedName("size") var size: String = "",
    @SerializedName("paintingData") var paintingData: PaintingData? = null,
    @SerializedName("art_gallery") var art_gallery: String? = null,
    @SerializedName("subject") var subject: String? = null,
    @SerializedName("material") var material: String? = null,
    @SerializedName("about") var about: String? = null,
    @SerializedName("image") var image: String? = null,
    @SerializedName("userdata") var userdata: UserData? = null
) : Parcelable {
    /**
     * The !! on id, category and size holds because writeToParcel writes these non-null
     * properties, so a parcel made by this class has strings there. A parcel holding null at those
     * slots makes construction throw NullPointerException.
     */
    private constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString(),
        parcel.readString(),
        parcel.readString()!!,
        if (parcel.readInt() != 0) CategoryData.CREATOR.createFromParcel(parcel) else null,
        parcel.readString()!!,
        if (parcel.readInt() != 0) PaintingData.CREATOR.createFromParcel(parcel) else null,
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        if (parcel.readInt() != 0) UserData.CREATOR.createFromParcel(parcel) else null
    ) {}

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(user_id)
        parcel.writeString(title)
        parcel.writeString(category)
        // Copying the mutable property into a local lets Kotlin smart-cast it to non-null. The 1/0
        // flag written first is the int the constructor checks before calling
        // CategoryData.CREATOR.
        val catData = categoryData
        if (catData != null) {
            parcel.writeInt(1)
            catData.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(size)
        val painting = paintingData
        if (painting != null) {
            parcel.writeInt(1)
            painting.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(art_gallery)
        parcel.writeString(subject)
        parcel.writeString(material)
        parcel.writeString(about)
        parcel.writeString(image)
        val user = userdata
        if (user != null) {
            parcel.writeInt(1)
            user.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android looks up the creator by the name CREATOR, which is why the companion object carries
     * that name.
     */
    companion object CREATOR : Parcelable.Creator<ArtData> {
        override fun createFromParcel(parcel: Parcel): ArtData {
            return ArtData(parcel)
        }

        override fun newArray(size: Int): Array<ArtData?> {
            return arrayOfNulls(size)
        }
    }
}
