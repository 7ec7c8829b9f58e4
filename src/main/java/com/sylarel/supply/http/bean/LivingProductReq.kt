package com.sylarel.supply.http.bean

/**
 * cateLev1Id may be null, unlike in HomeSubRecommendReq.
 */
data class LivingProductReq(var type: Int, var cateLev1Id: Long?, var cpage: Int, var pageSize: Int = 50)
