/*
 * Declares an empty class with no members, so its instances hold no data and compare by identity.
 */
package com.sylarel.supply.http.bean

class AppUpdateResp {
}
