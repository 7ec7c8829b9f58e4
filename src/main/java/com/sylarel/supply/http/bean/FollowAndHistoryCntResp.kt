/*
 * Holds two Long counters, each zero until the response sets it.
 */
package com.sylarel.supply.http.bean

class FollowAndHistoryCntResp {
    var followCount: Long = 0
    var visitCount: Long = 0
}
