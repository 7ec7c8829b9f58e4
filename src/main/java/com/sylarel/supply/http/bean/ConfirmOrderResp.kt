/*
 * Carries the ids and amounts returned for a confirmed order and makes them parcelable by writing
 * and reading the five fields in the same fixed order.
 */
package com.sylarel.supply.http.bean

import android.os.Parcel
import android.os.Parcelable

class ConfirmOrderResp() : Parcelable{
    /**
     * 主订单号
     */
    var id: String? = null
    /**
     * 子订单号
     */
    var orderNo: String? = null
    /**
     * 代理商id
     */
    var baseCompanyId: Long? = null
    /**
     * 订单金额
     */
    var totalFee: Long? = null
    /**
     * 实际需要支付
     */
    var needPay: Long? = null

    /**
     * Nullable Longs go through readValue so that a null written by writeValue comes back as null;
     * the as? cast also yields null when the stored value is not a Long.
     */
    constructor(parcel: Parcel) : this() {
        id = parcel.readString()
        orderNo = parcel.readString()
        baseCompanyId = parcel.readValue(Long::class.java.classLoader) as? Long
        totalFee = parcel.readValue(Long::class.java.classLoader) as? Long
        needPay = parcel.readValue(Long::class.java.classLoader) as? Long
    }

    /**
     * The order here must mirror the Parcel constructor; writeValue tags each Long with its type,
     * so null amounts survive the round trip.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(orderNo)
        parcel.writeValue(baseCompanyId)
        parcel.writeValue(totalFee)
        parcel.writeValue(needPay)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Static creator that Android uses to rebuild single instances and arrays from a Parcel.
     */
    companion object CREATOR : Parcelable.Creator<ConfirmOrderResp> {
        override fun createFromParcel(parcel: Parcel): ConfirmOrderResp {
            return ConfirmOrderResp(parcel)
        }

        override fun newArray(size: Int): Array<ConfirmOrderResp?> {
            return arrayOfNulls(size)
        }
    }
}
