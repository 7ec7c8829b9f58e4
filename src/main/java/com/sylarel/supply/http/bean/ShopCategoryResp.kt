/*
 * Shop category with a company id, an optional category id, a name and a product count defaulting
 * to 0.
 */
package com.sylarel.supply.http.bean

class ShopCategoryResp {
    lateinit var baseCompanyId: String
    var shopCategoryId: String? = null
    lateinit var shopCategoryName: String
    var productCounts: Long = 0
}
