/*
 * Wraps one followIds string, passed whole rather than as a list.
 */
package com.sylarel.supply.http.bean

data class FollowShopOptReq(var followIds: String)
