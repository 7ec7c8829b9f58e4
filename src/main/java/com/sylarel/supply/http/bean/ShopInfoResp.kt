package com.sylarel.supply.http.bean

import com.google.gson.Gson
import com.google.gson.JsonParser

class ShopInfoResp {
    var id: Long = 0
    var uid: Long = 0
    lateinit var companyName: String
    /*商品主营项*/
    var mainGoods: String? = null
    lateinit var address: String
    // 是否关注了工厂
    var followId: Long? = null
    /*工厂logo*/
    var logo: String = ""
    /*工厂荣誉，多个逗号分割*/
    var type: String? = null
    /*工厂品牌*/
    var brand: String? = null
    /*工厂营业执照url*/
    var license: String? = null
    /*工厂图片，json数组*/
    var factoryPics: String? = null
    /*所属产业带 json 数组*/
    var industry: String? = null
    /*所属产业带 字符串显示*/
    var industryName: String? = null
    /*公告*/
    var notice: String? = null
    /*联系人*/
    lateinit var linkman: String
    /*联系人电话号码*/
    lateinit var phone: String
    /*联系人微信号*/
    var wechat: String? = null
    /*店铺地址*/
    var shopAddress: String? = null
    /*店铺分享H5地址*/
    lateinit var shopUrl: String
    /*店铺状态*/
    var status: Int? = null
    // 工厂图片
    var factoryPicsList: ArrayList<String> = ArrayList()
    // 所属产业带
    var industyList: ArrayList<String> = ArrayList()
    // 工厂荣誉
    var honersList: ArrayList<Int> = ArrayList()

    /**
     * Fills the three list fields from their raw string fields; call again after those strings
     * change, since each step clears its list first and rebuilds it.
     */
    fun decodeJson() {
        decodeFactoryPics()
        decodeIndustry()
        decodeHoner()
    }

    private fun decodeFactoryPics() {
        factoryPicsList.clear()
        val gson = Gson()
        val jsonParser = JsonParser()
        this.factoryPics?.takeIf { it.isNotEmpty() }?.let {
            // Throws if the parsed JSON is not an array; a null or empty factoryPics leaves the list
            // empty.
            val jsonArray = jsonParser.parse(it)?.asJsonArray
            jsonArray?.forEach { item ->
                val string: String = gson.fromJson(item, String::class.java)
                factoryPicsList.add(string)
            }
        }
    }

    private fun decodeIndustry() {
        industyList.clear()
        val gson = Gson()
        val jsonParser = JsonParser()
        this.industry?.let {
            // An empty string is skipped here, as in decodeFactoryPics.
            if (it.isNotEmpty()) {
                val jsonArray = jsonParser.parse(it)?.asJsonArray
                jsonArray?.forEach { item ->
                    val string: String = gson.fromJson(item, String::class.java)
                    industyList.add(string)
                }
            }
        }
    }

    /**
     * Splits on commas with no trimming, so "1, 2" or a trailing comma makes toInt throw
     * NumberFormatException.
     */
    private fun decodeHoner() {
        honersList.clear()
        this.type?.let {
            if (it.isNotEmpty()) {
                for (item in it.split(",")) {
                    honersList.add(item.toInt())
                }
            }
        }
    }
}
