package com.sylarel.supply.http.bean

/**
 * Settle-in application. The shop address is optional and set only through setShopAddress, so it
 * stays null (and is left out of the JSON) when not entered.
 */
class SettleInReq {
    var companyName: String? = null
    private var shopAddress: String? = null
    var address: String? = null
    // Category ids, at most 3
    var industry: List<Long>? = null
    var license: String? = null
    var shopUrl: String? = null
    var linkman: String? = null
    var phone: String? = null

    fun setShopAddress(address: String) {
        shopAddress = address
    }
}
