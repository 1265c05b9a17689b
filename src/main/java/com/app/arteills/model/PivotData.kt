/*
 * Maps the Gson keys user_id and block_user_id to two ints and parcels them as two ints in that
 * order.
 */
package com.app.arteills.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class PivotData(
    @SerializedName("user_id") val user_id:Int,
    @SerializedName("block_user_id") val block_user_id:Int

) : Parcelable {
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readInt()
    ) {
    }

    /**
     * The Parcel constructor reads the first int as user_id, so swapping these writes would swap
     * the two ids on the receiving side.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(user_id)
        parcel.writeInt(block_user_id)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<PivotData> {
        override fun createFromParcel(parcel: Parcel): PivotData {
            return PivotData(parcel)
        }

        override fun newArray(size: Int): Array<PivotData?> {
            return arrayOfNulls(size)
        }
    }

}
