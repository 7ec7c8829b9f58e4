/*
 * Pairs an account string with its country code, both mutable.
 */
package com.sylarel.supply.mine.bean

data class AccountHistoryBean(
        var account: String,
        var countryCode: String
)
