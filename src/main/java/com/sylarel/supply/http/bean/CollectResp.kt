/*
 * Holds one collected product entry and turns its mallPics string into an image list;
 * decodeJsonString must run before productCover is read, since the cover comes from the decoded
 * list.
 */
package com.sylarel.supply.http.bean

import com.google.gson.Gson
import com.google.gson.JsonParser
import com.google.gson.reflect.TypeToken
import com.sylarel.mallbase.utils.CommonUtil

class CollectResp {

    var id: Long? = null
    /**
     * 产品id
     */
    var vpId: String? = null
    /**
     * 所属代理商id
     */
    var baseCompanyId: Long? = null
    /**
     * 所属代理商名称
     */
    var companyName: String? = null
    /**
     * 产品名称
     */
    var name: String? = null
    /**
     * 产品封面
     */
    var mallPics: String? = null
    /**
     * 产品价格
     */
    var retailPrice: Long? = null
    /**
     * 产品销量
     */
    var sellCounts: Long? = null
    /**
     * 产品服务承诺
     */
    var promise: String? = null
    /**
     * 是否支持代销
     */
    var status: Int = 0

    var goodsPics = ArrayList<String>()


    /**
     * Clears goodsPics, then fills it from a JSON array string or with the raw string as its only
     * entry; for example, ["a","b"] gives two items and a gives one.
     */
    fun decodeJsonString() {
        goodsPics.clear()
        val gson = Gson()
        // A null mallPics leaves the list empty, while an empty string is added as one blank
        // entry.
        if (mallPics == null)
            return
        if (!mallPics!!.isEmpty() && isJson(mallPics!!)) {
            // Assigns a new list object, so earlier references to goodsPics keep the old cleared
            // list.
            goodsPics = gson.fromJson(mallPics, object : TypeToken<ArrayList<String>>() {

            }.type)
        } else {
            goodsPics.add(mallPics!!)
        }
    }

    /**
     * Returns true only when the text parses as JSON and its root is an array; JSON objects and
     * malformed text return false.
     */
    private fun isJson(string: String): Boolean {
        var isJson = false
        try {
            val el = JsonParser().parse(string)
            el.asJsonArray
            isJson = true
        } catch (e: Exception) {
            isJson = false
        }

        return isJson
    }

    /**
     * Empty until something is decoded; otherwise it is the first picture with
     * CommonUtil.getCompressImageSize(400) appended.
     */
    val productCover: String
        get() = if (goodsPics.isNotEmpty()) {
            goodsPics[0] + CommonUtil.getCompressImageSize(400)
        } else {
            ""
        }
}
