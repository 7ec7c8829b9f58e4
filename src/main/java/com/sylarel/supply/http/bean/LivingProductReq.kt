/*
 * Needs a type, takes an optional cateLev1Id, and pages with pageSize defaulting to
 * HttpConstant.PAGE_SIZE.
 */
package com.sylarel.supply.http.bean

import com.sylarel.supply.http.HttpConstant

data class LivingProductReq(var type: Int, var cateLev1Id: Long?, var cpage: Int, var pageSize: Int = HttpConstant.PAGE_SIZE)
