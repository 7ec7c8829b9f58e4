/*
 * Wraps one oebIds string as a data class, so equals, hashCode and copy come built in.
 */
package com.sylarel.supply.http.bean

data class DelCartReq(var oebIds: String)
