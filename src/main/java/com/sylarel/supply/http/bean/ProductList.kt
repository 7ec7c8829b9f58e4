/*
 * Holds a product count and a mutable list of product beans, both empty by default.
 */
package com.sylarel.supply.http.bean

class ProductList {
    var total: Int = 0
    var list: MutableList<ProductBean> = mutableListOf()
}
