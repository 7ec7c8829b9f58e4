/*
 * Paging request whose companyStatus may be null, unlike the two required page fields.
 */
package com.sylarel.supply.http.bean

data class FollowShopReq(var cpage: Int, var pageSize: Int, var companyStatus: Int?)
