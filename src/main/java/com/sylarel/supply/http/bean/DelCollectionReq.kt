/*
 * Wraps one ids string, passed whole rather than as a list.
 */
package com.sylarel.supply.http.bean

data class DelCollectionReq(var ids: String)
