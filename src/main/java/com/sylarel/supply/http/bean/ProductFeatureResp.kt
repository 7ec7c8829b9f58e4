/*
 * Holds one product variant's id, sku, feature, picture, price and amount; price and amount
 * default to 0.
 */
package com.sylarel.supply.http.bean

class ProductFeatureResp {
    var vpId: Long? = null
        private set
    var sku: String? = null
        private set
    /*productFeature 用来判断是否是同一个商品类型，*/
    var productFeature: String? = null
        private set
    var productFeatureName: String? = null
        private set
    var picture: String? = null
        private set
    var price: Long = 0
        private set
    /**
     * This is the only property with a public setter, so callers can change only the amount.
     */
    var amount: Long = 0
}
