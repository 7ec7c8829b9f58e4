/*
 * Models an order response, with a nested order header, line items and an address, passed between
 * Android components through Parcel. Each class writes its fields in a fixed order, and its Parcel
 * constructor reads them back in exactly that order. Nullable numbers go through writeValue and
 * readValue so that null survives the round trip. Two fields are filled only after construction:
 * BaseOrder.decodeOrderAddress turns the shippingAddress JSON string into orderAddress, and
 * OrderItem.decodeJson turns productFeatureName into fpvonames. Neither derived field is written
 * to the parcel, so a received copy has to be decoded again to have them.
 */
package com.sylarel.supply.http.bean

import android.annotation.SuppressLint
import android.os.Parcel
import android.os.Parcelable

import com.google.gson.Gson
import com.google.gson.JsonParser

@SuppressLint("ParcelCreator")
class OrderResp() : Parcelable {

    var companyName: String? = null
    var conpanyContact: String? = null
    var order: BaseOrder? = null
    var orderDetails = ArrayList<OrderItem>()

    /**
     * Reads in the same order that writeToParcel writes. The list is asserted non-null, which
     * holds for anything this class wrote, because orderDetails is never null when written.
     */
    constructor(parcel: Parcel) : this() {
        companyName = parcel.readString()
        conpanyContact = parcel.readString()
        order = parcel.readParcelable(BaseOrder::class.java.classLoader)
        orderDetails = parcel.createTypedArrayList(OrderItem.CREATOR)!!
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(companyName)
        parcel.writeString(conpanyContact)
        // writeParcelable records the class name so that the reader can find BaseOrder.CREATOR. A
        // null order is written as null and comes back as null.
        parcel.writeParcelable(order, flags)
        parcel.writeTypedList(orderDetails)
    }

    /**
     * Zero because no field holds a file descriptor.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Naming the companion CREATOR gives the JVM class a static CREATOR field, which Parcel looks
     * up when it rebuilds this type.
     */
    companion object CREATOR : Parcelable.Creator<OrderResp> {
        override fun createFromParcel(parcel: Parcel): OrderResp {
            return OrderResp(parcel)
        }

        override fun newArray(size: Int): Array<OrderResp?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * The Long amounts and times are stored as received, with no unit conversion in this class.
     */
    class BaseOrder() : Parcelable {
        var id: Long? = null
        var sellerId: String? = null
        var orderNo: String? = null
        var baseCompanyId: String? = null
        var totalFee: Long? = null
        var needPay: Long? = null
        var actualPayFee: Long? = null
        var payTime: Long? = null
        var freight: Long? = null
        var remark: String? = null
        var status: Int? = null
        var shippingAddress: String? = null
        var shippingAddressId: Long? = null
        var closeReason: String? = null
        var discountPayFee: Long? = null
        var createTime: Long? = null
        var modifyTime: Long? = null
        var checkDeliveryTime: Long? = null
        var deliveryTime: Long? = null
        var freightTime: Long? = null
        var orderAddress: OrderAddressBean? = null


        /**
         * Reads exactly the fifteen fields that writeToParcel writes, from id to discountPayFee,
         * in the same order. createTime through orderAddress are not in the parcel, so they stay
         * null on a copy built here.
         */
        constructor(parcel: Parcel) : this() {
            // readValue gives null back for a null that writeValue wrote, and as? turns a value of
            // any other type into null instead of throwing.
            id = parcel.readValue(Long::class.java.classLoader) as? Long
            sellerId = parcel.readString()
            orderNo = parcel.readString()
            baseCompanyId = parcel.readString()
            totalFee = parcel.readValue(Long::class.java.classLoader) as? Long
            needPay = parcel.readValue(Long::class.java.classLoader) as? Long
            actualPayFee = parcel.readValue(Long::class.java.classLoader) as? Long
            payTime = parcel.readValue(Long::class.java.classLoader) as? Long
            freight = parcel.readValue(Long::class.java.classLoader) as? Long
            remark = parcel.readString()
            status = parcel.readValue(Int::class.java.classLoader) as? Int
            shippingAddress = parcel.readString()
            shippingAddressId = parcel.readValue(Long::class.java.classLoader) as? Long
            closeReason = parcel.readString()
            discountPayFee = parcel.readValue(Long::class.java.classLoader) as? Long
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeValue(id)
            parcel.writeString(sellerId)
            parcel.writeString(orderNo)
            parcel.writeString(baseCompanyId)
            parcel.writeValue(totalFee)
            parcel.writeValue(needPay)
            parcel.writeValue(actualPayFee)
            parcel.writeValue(payTime)
            parcel.writeValue(freight)
            parcel.writeString(remark)
            parcel.writeValue(status)
            parcel.writeString(shippingAddress)
            parcel.writeValue(shippingAddressId)
            parcel.writeString(closeReason)
            parcel.writeValue(discountPayFee)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<BaseOrder> {
            override fun createFromParcel(parcel: Parcel): BaseOrder {
                return BaseOrder(parcel)
            }

            override fun newArray(size: Int): Array<BaseOrder?> {
                return arrayOfNulls(size)
            }
        }

        /**
         * Sets orderAddress only when shippingAddress is non-empty and parses as a JSON object;
         * otherwise orderAddress keeps its previous value. For example, {"name":"A","phone":"1"}
         * yields a bean with name and phone set and addressDetail and remark null.
         */
        fun decodeOrderAddress() {
            val gson = Gson()
            val parser = JsonParser()
            // Elvis binds tighter than >, so this reads (length ?: 0) > 0, and a null address
            // counts as empty.
            if (shippingAddress?.length ?: 0 > 0 && isJson(shippingAddress!!)) {
                val element = parser.parse(shippingAddress)
                if (element != null) {
                    orderAddress = gson.fromJson(element.asJsonObject, OrderAddressBean::class.java)
                }
            }
        }

        /**
         * Parses the string only to test its shape. Malformed text throws a syntax error, and
         * valid JSON that is not an object, such as an array, makes asJsonObject throw; both cases
         * return false.
         */
        private fun isJson(string: String): Boolean {
            try {
                JsonParser().parse(string).asJsonObject
            } catch (e: Exception) {
                return false
            }
            return true
        }

    }

    /**
     * fpvonames is filled only by decodeJson and is not parcelled.
     */
    class OrderItem() : Parcelable {

        var id: Long? = null
        var orderNo: String? = null
        var vpmallProductId: Long? = null
        var title: String? = null
        var sellPrice: Long? = null
        var actualSellPrice: Long? = null
        var sellQuantity: Long? = null
        var discountPrice: Long? = null
        var needPayFee: Long? = null
        var mallPics: String? = null
        var createTime: Long? = null
        var modifyTime: Long? = null
        var productFeature: String? = null
        var productFeatureName: String? = null
        var fpvonames = mutableListOf<CartResp.FpvoNames>()

        /**
         * Reads the fourteen parcelled fields in writeToParcel's order, so fpvonames starts empty
         * on a copy built here.
         */
        constructor(parcel: Parcel) : this() {
            id = parcel.readValue(Long::class.java.classLoader) as? Long
            orderNo = parcel.readString()
            vpmallProductId = parcel.readValue(Long::class.java.classLoader) as? Long
            title = parcel.readString()
            sellPrice = parcel.readValue(Long::class.java.classLoader) as? Long
            actualSellPrice = parcel.readValue(Long::class.java.classLoader) as? Long
            sellQuantity = parcel.readValue(Long::class.java.classLoader) as? Long
            discountPrice = parcel.readValue(Long::class.java.classLoader) as? Long
            needPayFee = parcel.readValue(Long::class.java.classLoader) as? Long
            mallPics = parcel.readString()
            createTime = parcel.readValue(Long::class.java.classLoader) as? Long
            modifyTime = parcel.readValue(Long::class.java.classLoader) as? Long
            productFeature = parcel.readString()
            productFeatureName = parcel.readString()
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeValue(id)
            parcel.writeString(orderNo)
            parcel.writeValue(vpmallProductId)
            parcel.writeString(title)
            parcel.writeValue(sellPrice)
            parcel.writeValue(actualSellPrice)
            parcel.writeValue(sellQuantity)
            parcel.writeValue(discountPrice)
            parcel.writeValue(needPayFee)
            parcel.writeString(mallPics)
            parcel.writeValue(createTime)
            parcel.writeValue(modifyTime)
            parcel.writeString(productFeature)
            parcel.writeString(productFeatureName)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<OrderItem> {
            override fun createFromParcel(parcel: Parcel): OrderItem {
                return OrderItem(parcel)
            }

            override fun newArray(size: Int): Array<OrderItem?> {
                return arrayOfNulls(size)
            }
        }

        /**
         * Parses productFeatureName as a JSON array and appends one FpvoNames per element; for
         * example, a three-element array adds three entries. The list is not cleared first, so a
         * second call adds the same entries again.
         */
        fun decodeJson() {
            val gson = Gson()
            val parser = JsonParser()
            if (productFeatureName?.length ?: 0 > 0) {
                val element = parser.parse(productFeatureName)
                // A value that parses but is not an array makes asJsonArray throw, and malformed
                // text already throws in parse; neither is caught here.
                val jsonArray = element?.asJsonArray
                jsonArray?.forEach { json ->
                    val fpvo = gson.fromJson(json, CartResp.FpvoNames::class.java)
                    fpvonames.add(fpvo)
                }
            }
        }
    }

    /**
     * decodeOrderAddress builds this object from the shippingAddress JSON. Its four strings are
     * parcelled in declaration order.
     */
    class OrderAddressBean() : Parcelable {
        var addressDetail: String? = null
        var phone: String? = null
        var name: String? = null
        var remark: String? = null

        constructor(parcel: Parcel) : this() {
            addressDetail = parcel.readString()
            phone = parcel.readString()
            name = parcel.readString()
            remark = parcel.readString()
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(addressDetail)
            parcel.writeString(phone)
            parcel.writeString(name)
            parcel.writeString(remark)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<OrderAddressBean> {
            override fun createFromParcel(parcel: Parcel): OrderAddressBean {
                return OrderAddressBean(parcel)
            }

            override fun newArray(size: Int): Array<OrderAddressBean?> {
                return arrayOfNulls(size)
            }
        }

    }
}
