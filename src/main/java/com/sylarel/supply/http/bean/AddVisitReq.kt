/*
 * Request body holding one product id string, printed by toString.
 */
package com.sylarel.supply.http.bean

data class AddVisitReq(var productId: String) {
    override fun toString(): String {
        return "AddVisitReq(productId=$productId)"
    }


}
