/*
 * Parcelable Gson model of one art category, holding an id and a name, which spinners display by
 * its trimmed name.
 */
package com.app.arteills.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class CategoryData(
    @SerializedName("id")
    var id: String? = null,
    @SerializedName("name")
    var name: String? = null
) : Parcelable {
    /**
     * ArrayAdapter labels each row with this value, so a null name shows as an empty row.
     */
    override fun toString(): String {
        return name?.trim() ?: ""
    }

    private constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString()
    ) {}

    /**
     * Writes the id and then the name; the private Parcel constructor reads them back in the same
     * order.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(name)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<CategoryData> {
        override fun createFromParcel(parcel: Parcel): CategoryData {
            return CategoryData(parcel)
        }

        override fun newArray(size: Int): Array<CategoryData?> {
            return arrayOfNulls(size)
        }
    }
}
