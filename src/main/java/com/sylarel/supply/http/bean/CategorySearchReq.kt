/*
 * Request body for a paged category search; the third-level id may be null, and pageSize defaults
 * to the shared constant.
 */
package com.sylarel.supply.http.bean

import com.sylarel.supply.http.HttpConstant

data class CategorySearchReq(
        var cateLev1Id: String,
        var cateLev2Id: String,
        var cateLev3Id: String?,
        /**
         * 排序方式
         */
        var orderBy: Int,
        /**
         * 页码
         */
        var cpage: Int,
        var pageSize: Int = HttpConstant.PAGE_SIZE
)
