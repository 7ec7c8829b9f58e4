/*
 * Request filters for a company's shop products, with nullable search, ordering and paging fields.
 */
package com.sylarel.supply.http.bean

data class ShopProductReq(
    var companyId: String,
    var type: Int?,
    var keywords: String?,
    var shopCategoryId: String?,
    var orderBy: Int?,
    var cpage: Int?,
    var pageSize: Int?
)
