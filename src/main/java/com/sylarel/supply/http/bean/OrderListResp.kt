/*
 * Mutable holder for a list of OrderResp plus two counts, defaulting to empty and zero.
 */
package com.sylarel.supply.http.bean

class OrderListResp {
    var total = 0

    var totalPage = 0

    var list: MutableList<OrderResp> = ArrayList()
}
