/*
 * Groups one ProductBean with its feature groups, stock count and seller company name and logo.
 */
package com.sylarel.supply.http.bean

import java.util.ArrayList

class ProductDetail {
    var mpsv: ProductBean = ProductBean()
    var pfwnvoList: ArrayList<ProductBean.PfwnVoList> = ArrayList()
    //库存
    var stockCounts: Int = 0
    var companyName: String =""
    var companyLogo: String=""
}
