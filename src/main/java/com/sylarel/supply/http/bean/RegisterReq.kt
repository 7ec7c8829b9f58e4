/*
 * Registration request made of a nickname and two password fields.
 */
package com.sylarel.supply.http.bean

data class RegisterReq(
    var nickName: String,
    var password1: String,
    var password2: String
)
