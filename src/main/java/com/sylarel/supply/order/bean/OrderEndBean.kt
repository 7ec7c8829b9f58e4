/*
 * Carries an order's closing totals and status between Android components by writing itself to a
 * Parcel and rebuilding itself from one through CREATOR. The Parcel constructor reads values in
 * exactly the order writeToParcel writes them, so any field added, removed or moved must change
 * both methods the same way.
 */
package com.sylarel.supply.order.bean

import android.os.Parcel
import android.os.Parcelable

class OrderEndBean() : Parcelable {
    var freight: Long = 0

    var needPay: Long = 0

    var status: Int = 0

    var totalCnt: Long = 0

    var totalPay: Long = 0

    var orderNo: String? = null

    var message: String? = null

    var positionM: Int = 0

    /**
     * Reached through CREATOR.createFromParcel; a type or order mismatch with writeToParcel would
     * shift every later read onto the wrong field.
     */
    constructor(parcel: Parcel) : this() {
        freight = parcel.readLong()
        message = parcel.readString()
        totalCnt = parcel.readLong()
        totalPay = parcel.readLong()
        status = parcel.readInt()
        orderNo = parcel.readString()
        positionM = parcel.readInt()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(freight)
        parcel.writeString(message)
        parcel.writeLong(totalCnt)
        parcel.writeLong(totalPay)
        parcel.writeInt(status)
        parcel.writeString(orderNo)
        parcel.writeInt(positionM)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<OrderEndBean> {
        override fun createFromParcel(parcel: Parcel): OrderEndBean {
            return OrderEndBean(parcel)
        }

        override fun newArray(size: Int): Array<OrderEndBean?> {
            return arrayOfNulls(size)
        }
    }

}
