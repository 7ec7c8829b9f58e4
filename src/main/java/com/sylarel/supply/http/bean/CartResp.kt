/*
 * Cart line item that can be passed between Android components as a Parcel. writeToParcel and the
 * Parcel constructor handle the same fields in the same order, and the nested FpvoNames list is
 * parcelled through its own CREATOR. Any field added to one side must be added at the same
 * position on the other, or every later field is read wrong.
 */
package com.sylarel.supply.http.bean

import android.os.Parcel
import android.os.Parcelable

class CartResp() : Parcelable {

    /**
     * Not written to the Parcel, so a copy made through a Parcel always starts unselected.
     */
    var isSelect: Boolean = false // 产品是否选中
    var id: String? = null
    var vpId: String? = null
    var companyId: String? = null
    var companyName: String? = null
    var mallPics: String? = null
    var title: String? = null //产品标题
    var productFeatures: String? = null //产品一句话
    var buyerId: String? = null
    var quantity: Int = 1
    var price: Long? = null
    var pStatus: Int = 1
    var promise: String? = null    //保障
    var stockCount: Int = 0
    var fpvonames = ArrayList<FpvoNames>()

    constructor(parcel: Parcel) : this() {
        id = parcel.readString()
        vpId = parcel.readString()
        companyId = parcel.readString()
        companyName = parcel.readString()
        mallPics = parcel.readString()
        title = parcel.readString()
        productFeatures = parcel.readString()
        buyerId = parcel.readString()
        // writeValue stores boxed values with a type tag; quantity, pStatus and stockCount are
        // never null, so the hard casts hold.
        quantity = parcel.readValue(Int::class.java.classLoader) as Int
        // price may be written as null, hence the safe cast.
        price = parcel.readValue(Long::class.java.classLoader) as? Long
        pStatus = parcel.readValue(Int::class.java.classLoader) as Int
        promise = parcel.readString()
        stockCount = parcel.readValue(Int::class.java.classLoader) as Int
        // FpvoNames here is its companion, the Parcelable.Creator used to rebuild each list
        // element.
        fpvonames = parcel.createTypedArrayList(FpvoNames)!!
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(vpId)
        parcel.writeString(companyId)
        parcel.writeString(companyName)
        parcel.writeString(mallPics)
        parcel.writeString(title)
        parcel.writeString(productFeatures)
        parcel.writeString(buyerId)
        parcel.writeValue(quantity)
        // writeValue, unlike writeLong, accepts the nullable price.
        parcel.writeValue(price)
        parcel.writeValue(pStatus)
        parcel.writeString(promise)
        parcel.writeValue(stockCount)
        parcel.writeTypedList(fpvonames)
    }

    override fun describeContents(): Int {
        return 0
    }

    class FpvoNames() : Parcelable {
        var parent: ProductBean.PfwnVo? = null
        var child: ProductBean.PfwnVo? = null

        /**
         * child is read before parent, matching the write order below.
         */
        constructor(parcel: Parcel) : this() {
            child = parcel.readParcelable(ProductBean.PfwnVo::class.java.classLoader)
            parent = parcel.readParcelable(ProductBean.PfwnVo::class.java.classLoader)
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeParcelable(child, 0)
            parcel.writeParcelable(parent, 0)
        }

        override fun describeContents(): Int {
            return 0
        }

        /**
         * Naming the companion CREATOR makes Kotlin emit the static CREATOR field that Parcel
         * lookups require.
         */
        companion object CREATOR : Parcelable.Creator<FpvoNames> {
            override fun createFromParcel(parcel: Parcel): FpvoNames {
                return FpvoNames(parcel)
            }

            override fun newArray(size: Int): Array<FpvoNames?> {
                return arrayOfNulls(size)
            }
        }
    }

    companion object CREATOR : Parcelable.Creator<CartResp> {
        override fun createFromParcel(parcel: Parcel): CartResp {
            return CartResp(parcel)
        }

        override fun newArray(size: Int): Array<CartResp?> {
            return arrayOfNulls(size)
        }
    }
}
