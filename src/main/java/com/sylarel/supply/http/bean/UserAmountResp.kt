/*
 * Holds one account balance record, with its ids and creation and modification timestamps.
 */
package com.sylarel.supply.http.bean

data class UserAmountResp(
    val amount: Long,//账户余额
    val createTime: Long,
    val id: String,
    val modifyTime: Long,
    val uid: String
)
