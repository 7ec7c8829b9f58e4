/*
 * Mutable holder for one detail banner item's fields and playing state.
 */
package com.sylarel.supply.product.bean

class DetailBannerBean {

    var playing: Boolean = false  //是否正在播放
    var type: Int = 0
    var url: String = ""
    var subUrl: String = ""
    var title: String = ""
}
