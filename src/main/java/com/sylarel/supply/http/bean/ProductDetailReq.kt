/*
 * Request body holding a single product id, given as a string.
 */
package com.sylarel.supply.http.bean

data class ProductDetailReq(
    var vpId: String
)
