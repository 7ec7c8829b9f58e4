/*
 * Holds cart goods grouped by company: each DataBean is one company with its own selection flag
 * and its CartResp goods. DataBean is Parcelable, so a group can be written into a Parcel and
 * rebuilt by CREATOR.
 */
package com.sylarel.supply.home.bean

import android.os.Parcel
import android.os.Parcelable
import com.sylarel.supply.http.bean.CartResp

class ShoppingCartDataBean {
    var datas: MutableList<DataBean> = arrayListOf()

    class DataBean() : Parcelable {
        var companyId: String? = null
        var companyName: String? = null
        var isSelectShop: Boolean = false
        var goods: ArrayList<CartResp> = arrayListOf()

        constructor(parcel: Parcel) : this() {
            companyId = parcel.readString()
            companyName = parcel.readString()
            // The Boolean travels as a single byte, 1 for true and 0 for false, matching
            // writeToParcel below.
            isSelectShop = parcel.readByte() != 0.toByte()
            // Reads must follow the exact order writeToParcel uses. goods is never null when
            // written, so the list read back is non-null and the !! holds.
            goods = parcel.createTypedArrayList(CartResp.CREATOR)!!
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(companyId)
            parcel.writeString(companyName)
            parcel.writeByte(if (isSelectShop) 1 else 0)
            parcel.writeTypedList(goods)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<DataBean> {
            override fun createFromParcel(parcel: Parcel): DataBean {
                return DataBean(parcel)
            }

            override fun newArray(size: Int): Array<DataBean?> {
                return arrayOfNulls(size)
            }
        }


    }

}
