package com.sylarel.supply.http.bean

import android.os.Parcel
import android.os.Parcelable

/**
 * Shipping address. A null id means a new address; status 1 marks the default one, which sorts
 * first.
 */
class AddressBean : Parcelable, Comparable<AddressBean> {
    var id: Int? = null
    var name: String? = null
    var phone: String? = null
    var province: String? = null
    var city: String? = null
    var district: String? = null
    // "province city district" + detail
    var addressDetail: String? = null
    var status: Int = 0

    constructor()

    /**
     * Fields must be read in exactly the order writeToParcel writes them.
     */
    constructor(parcel: Parcel) : this() {
        id = parcel.readValue(Int::class.java.classLoader) as? Int
        name = parcel.readString()
        phone = parcel.readString()
        province = parcel.readString()
        city = parcel.readString()
        district = parcel.readString()
        addressDetail = parcel.readString()
        status = parcel.readInt()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeValue(id)
        parcel.writeString(name)
        parcel.writeString(phone)
        parcel.writeString(province)
        parcel.writeString(city)
        parcel.writeString(district)
        parcel.writeString(addressDetail)
        parcel.writeInt(status)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The default address (status 1) comes before the others; the rest keep their order, since
     * the sort is stable.
     */
    override fun compareTo(other: AddressBean): Int {
        val mine = if (status == 1) 0 else 1
        val theirs = if (other.status == 1) 0 else 1
        return mine - theirs
    }

    companion object CREATOR : Parcelable.Creator<AddressBean> {
        override fun createFromParcel(parcel: Parcel): AddressBean {
            return AddressBean(parcel)
        }

        override fun newArray(size: Int): Array<AddressBean?> {
            return arrayOfNulls(size)
        }
    }
}
