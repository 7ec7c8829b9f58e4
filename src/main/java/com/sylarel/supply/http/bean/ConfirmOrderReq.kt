/*
 * Order confirmation request with shipping, company, buyer and remark fields, plus a ppq list
 * holding one PPQ per product line with its vpId, quantity, price and display details.
 */
package com.sylarel.supply.http.bean

class ConfirmOrderReq {

    var shippingAddressId: Int? = null
    var companyId: Long? = null
    var buyerId: String? = null
    var remark: String? = null
    var referee: String? = null
    var entryBillIds: String? = null
    var ppq: List<PPQ> = ArrayList()

    class PPQ {
        var vpId: String? = null
        var productFeatures: String? = null
        var quantity: Int? = null
        var sellPrice: Long? = null
        var mallPic: String? = null
        var title: String? = null
        var promise: String? = null
    }
}
