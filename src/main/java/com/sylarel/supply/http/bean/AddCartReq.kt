package com.sylarel.supply.http.bean

/**
 * Add-to-cart request; with id set it changes the quantity of that cart line instead.
 */
class AddCartReq {
    var id: String? = null
    var companyId: String? = null
    var vpId: Long? = null
    var quantity: Int = 0
    var mallPics: String? = null
    var title: String? = null
    // 单价，分
    var price: Long = 0
    var priceUnit: String? = null
    var promise: String? = null
    // Selected feature ids, comma separated
    var productFeatures: String? = null
}
