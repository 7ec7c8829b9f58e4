/*
 * Holds one nullable picurl, which stays null until a value is set.
 */
package com.sylarel.supply.http.bean

class GoodsImage {
    var picurl: String? = null
}
