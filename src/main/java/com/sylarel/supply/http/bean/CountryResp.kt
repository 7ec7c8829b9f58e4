/*
 * Holds one country record; reading a lateinit string before it is set throws.
 */
package com.sylarel.supply.http.bean

class CountryResp {
    lateinit var country: String
    var id: Int = 0
    lateinit var district: String
    lateinit var shortHand: String
}
