/*
 * Carries version details between Android components as a Parcelable. writeToParcel writes the
 * five fields in a fixed order, and the Parcel constructor reads them back in that same order. The
 * CREATOR companion rebuilds single instances or null-filled arrays from a Parcel.
 */
package com.sylarel.supply.http.bean

import android.os.Parcel
import android.os.Parcelable

class VersionResp : Parcelable{
    var versionName: String = ""
    var versionNumber: String = ""
    var content: String = ""
    var url: String = ""
    var type: Int = 0

    constructor()

    /**
     * Reads must follow writeToParcel's order exactly, or values land in the wrong properties;
     * each non-null string written back is read with !!.
     */
    constructor(parcel: Parcel) : this() {
        versionName = parcel.readString()!!
        versionNumber = parcel.readString()!!
        content = parcel.readString()!!
        url = parcel.readString()!!
        type = parcel.readInt()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(versionName)
        parcel.writeString(versionNumber)
        parcel.writeString(content)
        parcel.writeString(url)
        parcel.writeInt(type)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<VersionResp> {
        override fun createFromParcel(parcel: Parcel): VersionResp {
            return VersionResp(parcel)
        }

        override fun newArray(size: Int): Array<VersionResp?> {
            return arrayOfNulls(size)
        }
    }
}
