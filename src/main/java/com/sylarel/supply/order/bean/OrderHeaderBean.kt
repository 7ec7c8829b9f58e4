/*
 * Holds an order's company, number and status and passes them across Android components as a
 * Parcelable. writeToParcel writes three strings and one int in a fixed order that the Parcel
 * constructor must mirror read for read.
 */
package com.sylarel.supply.order.bean

import android.os.Parcel
import android.os.Parcelable

class OrderHeaderBean() : Parcelable {

    var companyId: String? = null

    var companyName: String? = null

    var status: Int = 0

    var orderNo: String? = null

    /**
     * Strings written as null by writeToParcel are read back as null, so the nullable fields
     * survive the round trip.
     */
    constructor(parcel: Parcel) : this() {
        companyId = parcel.readString()
        companyName = parcel.readString()
        status = parcel.readInt()
        orderNo = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(companyId)
        parcel.writeString(companyName)
        parcel.writeInt(status)
        parcel.writeString(orderNo)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<OrderHeaderBean> {
        override fun createFromParcel(parcel: Parcel): OrderHeaderBean {
            return OrderHeaderBean(parcel)
        }

        override fun newArray(size: Int): Array<OrderHeaderBean?> {
            return arrayOfNulls(size)
        }
    }

}
