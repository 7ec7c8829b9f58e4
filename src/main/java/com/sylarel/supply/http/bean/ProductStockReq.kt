/*
 * Request that pairs a product id with a string of feature ids.
 */
package com.sylarel.supply.http.bean

class ProductStockReq constructor(
    var vpId: String,
    var featureIds: String
)
