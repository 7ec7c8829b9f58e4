/*
 * Holds one product record whose pictures, properties, features and feature pictures arrive as
 * JSON strings, and decodeProductDetailInfo turns them into goodsPics, productFeaturePicList,
 * propertyList and productFeatureList. Only the raw strings and scalar fields go through the
 * Parcel, and writeToParcel and the Parcel constructor must use the same field order. The decoded
 * collections start empty after unparceling, so the decode step has to run again. The cover
 * getters read goodsPics and give an empty string until decodeJsonString has filled it. clone uses
 * Object.clone, which copies fields shallowly, so a clone shares its lists with the source.
 */
package com.sylarel.supply.http.bean

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.Gson
import com.google.gson.JsonParser
import com.google.gson.reflect.TypeToken
import com.sylarel.mallbase.utils.CommonUtil

class ProductBean() : Parcelable, Cloneable {
    var id: Long? = null
    var uid: String? = null
    /**
     * These default to 0 rather than null, but the Parcel constructor still sets null when null
     * was written.
     */
    var companyId: Int? = 0
    var baseCompanyId: Int? = 0
    var vpId: Long? = null

    //商品名
    var name: String? = null

    //商品图片，json数组或单个URL
    var mallPics: String? = null

    //计量单位：件，套...
    var priceUnit: String? = null

    //零售价
    var retailPrice: Long? = null

    //视频URL
    var mallVideo: String? = null

    //商家所属平台分类id
    var categoryFirstId: Long? = null
    var categorySecondId: Long? = null
    var categoryThirdId: Long? = null

    //商品所属店铺分类id
    var shopCategoryId: Long? = null

    //商品所属店铺分类name
    var shopCategoryName: String? = null

    //运费
    var freight: Long? = null

    //重量
    var weight: Long? = null

    //体积
    var volumn: Long? = null

    //销量
    var sellCounts: Long? = null

    //商品状态
    var status = 0

    //商品属性, json: [{name:'品牌',value:'unknow'},...]
    var property: String? = null

    //商品特征, json: [{parentId:'',childIds:[...]},...]
    var productFeature: String? = null

    //商品特征图片, json: {"1305寸":"path","1020寸":"path",...}
    var productFeaturePics: String? = null

    //产品详情
    var detail: String? = null

    //条形码
    var qrCode: String? = null

    //担保承诺
    var promise: String? = null

    //商品图片
    var goodsPics: ArrayList<String> = ArrayList()
    //商品属性列表
    var propertyList = ArrayList<PropertyVo>()
    //商品特征列表
    var productFeatureList = ArrayList<ProductFeatureVo>()

    /**
     * Built from productFeaturePics by decodeProductFeaturePicList and not written to the Parcel.
     */
    var productFeaturePicList: Map<String, String> = HashMap()

    /**
     * Nothing in this class assigns it, and it is not parcelled.
     */
    var pfwnvoList = ArrayList<PfwnVoList>()

    /**
     * Reads in exactly the order writeToParcel writes: vpId comes before companyId here even
     * though it is declared after it. readValue plus as? gives back null for a field that was
     * written as null.
     */
    constructor(parcel: Parcel) : this() {
        id = parcel.readValue(Long::class.java.classLoader) as? Long
        uid = parcel.readString()
        vpId = parcel.readValue(Long::class.java.classLoader) as? Long
        companyId = parcel.readValue(Int::class.java.classLoader) as? Int
        baseCompanyId = parcel.readValue(Int::class.java.classLoader) as? Int
        name = parcel.readString()
        mallPics = parcel.readString()
        priceUnit = parcel.readString()
        retailPrice = parcel.readValue(Long::class.java.classLoader) as? Long
        mallVideo = parcel.readString()
        categoryFirstId = parcel.readValue(Long::class.java.classLoader) as? Long
        categorySecondId = parcel.readValue(Long::class.java.classLoader) as? Long
        categoryThirdId = parcel.readValue(Long::class.java.classLoader) as? Long
        shopCategoryId = parcel.readValue(Long::class.java.classLoader) as? Long
        shopCategoryName = parcel.readString()
        freight = parcel.readValue(Long::class.java.classLoader) as? Long
        weight = parcel.readValue(Long::class.java.classLoader) as? Long
        volumn = parcel.readValue(Long::class.java.classLoader) as? Long
        sellCounts = parcel.readValue(Long::class.java.classLoader) as? Long
        status = parcel.readInt()
        property = parcel.readString()
        productFeature = parcel.readString()
        productFeaturePics = parcel.readString()
        detail = parcel.readString()
        qrCode = parcel.readString()
        promise = parcel.readString()
    }

    /**
     * decodeJsonString must run before the cover getters are used. Each list decoder clears its
     * list first, so calling this again replaces the old results instead of appending to them.
     */
    fun decodeProductDetailInfo() {
        decodeJsonString()
        decodeProductFeaturePicList()
        decodeProperty()
        decodeProductFeature()
    }

    private fun decodeProperty() {
        propertyList.clear()
        val gson = Gson()
        val parser = JsonParser()
        // A null, empty or non-array string leaves propertyList empty. For example, an object such
        // as {"a":1} fails isJson.
        if (null != property && isJson(property!!) && property!!.isNotEmpty()) {
            val array = parser.parse(property).asJsonArray
            if (array != null) {
                for (element in array) {
                    val vo = gson.fromJson<PropertyVo>(element, PropertyVo::class.java)
                    propertyList.add(vo)
                }
            }
        }
    }

    private fun decodeProductFeature() {
        productFeatureList.clear()
        val gson = Gson()
        val parser = JsonParser()
        if (null != productFeature && isJson(productFeature!!) && productFeature!!.isNotEmpty()) {
            val array = parser.parse(productFeature).asJsonArray
            if (array != null) {
                for (element in array) {
                    val vo = gson.fromJson<ProductFeatureVo>(element, ProductFeatureVo::class.java)
                    productFeatureList.add(vo)
                }
            }
        }
    }

    private fun decodeProductFeaturePicList() {
        val gson = Gson()
        if (productFeaturePics != null) {
            // The anonymous TypeToken subclass keeps the Map<String, String> type arguments that
            // erasure would otherwise drop, so Gson builds a map of strings.
            val type = object : TypeToken<Map<String, String>>() {

            }.type
            // A null productFeaturePics keeps the previous map and an empty one gives an empty map.
            // A string that is not a JSON object of string values makes fromJson throw.
            productFeaturePicList = gson.fromJson(productFeaturePics, type) ?: HashMap()
        }
    }

    /**
     * Raw first picture URL, or an empty string when goodsPics is empty, for example before
     * decodeJsonString has run.
     */
    val cover: String
        get() {
            var cover = ""
            if (goodsPics.isNotEmpty()) {
                cover = goodsPics[0]
            }
            return cover
        }

    /**
     * The first URL with whatever suffix CommonUtil.getCompressImageSize(400) returns appended, or
     * an empty string when there are no pictures.
     */
    val productCover: String get() {
        return if (goodsPics.isNotEmpty()) goodsPics[0] + CommonUtil.getCompressImageSize(400) else ""
    }

    fun getProductCoverWithCompress(compress: Int): String {
        return if (goodsPics.isNotEmpty()) goodsPics[0] + CommonUtil.getCompressImageSize(compress) else ""
    }

    /**
     * mallPics may be a JSON array or a single URL. "[\"a.jpg\",\"b.jpg\"]" yields two entries,
     * while "a.jpg" fails isJson and becomes one entry. An empty string skips the array branch and
     * is added as a single empty entry, so cover then returns an empty string.
     */
    fun decodeJsonString() {
        goodsPics.clear()
        val gson = Gson()
        if (null != mallPics) {
            if (mallPics!!.isNotEmpty() && isJson(mallPics!!)) {
                val type = object : TypeToken<ArrayList<String>>() {

                }.type
                // Assigns a new list instead of filling the cleared one, so a reference someone
                // held to the old goodsPics does not see the new pictures.
                goodsPics = gson.fromJson(mallPics, type)
            } else {
                goodsPics.add(mallPics!!)
            }
        }
    }

    //判断字符串是否为json数组
    private fun isJson(string: String): Boolean {
        var flag = false
        try {
            // parse throws on malformed text, and asJsonArray throws for objects, primitives and
            // JSON null. In either case flag stays false.
            val obj = JsonParser().parse(string)
            obj.asJsonArray
            flag = true
        } catch (e: Exception) {
        }

        return flag
    }

    /**
     * Must stay in step with the Parcel constructor. A field added to only one side shifts every
     * later read.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeValue(id)
        parcel.writeString(uid)
        parcel.writeValue(vpId)
        parcel.writeValue(companyId)
        parcel.writeValue(baseCompanyId)
        parcel.writeString(name)
        parcel.writeString(mallPics)
        parcel.writeString(priceUnit)
        parcel.writeValue(retailPrice)
        parcel.writeString(mallVideo)
        parcel.writeValue(categoryFirstId)
        parcel.writeValue(categorySecondId)
        parcel.writeValue(categoryThirdId)
        parcel.writeValue(shopCategoryId)
        parcel.writeString(shopCategoryName)
        parcel.writeValue(freight)
        parcel.writeValue(weight)
        parcel.writeValue(volumn)
        parcel.writeValue(sellCounts)
        parcel.writeInt(status)
        parcel.writeString(property)
        parcel.writeString(productFeature)
        parcel.writeString(productFeaturePics)
        parcel.writeString(detail)
        parcel.writeString(qrCode)
        parcel.writeString(promise)
    }

    /**
     * 0 means no file descriptors are among the parcelled values.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * One element of the productFeature JSON array: a parent id string and its child ids read as
     * Ints.
     */
    class ProductFeatureVo {

        var parentId: String = ""
        var childIds: ArrayList<Int> = ArrayList()
    }

    /**
     * A name/value pair from the property JSON array. Both fields are lateinit, so reading one
     * that the JSON element lacked throws UninitializedPropertyAccessException.
     */
    class PropertyVo {
        lateinit var name: String
        lateinit var value: String
    }

    /**
     * Groups one parent PfwnVo with its child PfwnVo entries.
     */
    class PfwnVoList {
        var parent: PfwnVo? = null
        var child: List<PfwnVo> = ArrayList()
    }

    /**
     * hasImage is not written to the Parcel, so an unparceled copy always has hasImage false.
     */
    class PfwnVo() : Parcelable{
        var id: Int = 0
        var uid: String = ""
        var categoryFirstId: Int = 0
        var categorySecondId: Int = 0
        var property: String = ""
        var level: Int = 1
        var status: Int = 1
        var imgUrl: String = ""
        var hasImage:Boolean = false
        constructor(parcel: Parcel) : this() {
            id = parcel.readInt()
            // readString returns String?, and toString turns a null into the text "null" rather
            // than an empty string.
            uid = parcel.readString().toString()
            categoryFirstId = parcel.readInt()
            categorySecondId = parcel.readInt()
            property = parcel.readString().toString()
            level = parcel.readInt()
            status = parcel.readInt()
            imgUrl = parcel.readString().toString()
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(id)
            parcel.writeString(uid)
            parcel.writeInt(categoryFirstId)
            parcel.writeInt(categorySecondId)
            parcel.writeString(property)
            parcel.writeInt(level)
            parcel.writeInt(status)
            parcel.writeString(imgUrl)
        }

        override fun describeContents(): Int {
            return 0
        }

        /**
         * Naming the companion CREATOR gives the class the static CREATOR field that Parcelable
         * reconstruction looks up.
         */
        companion object CREATOR : Parcelable.Creator<PfwnVo> {
            override fun createFromParcel(parcel: Parcel): PfwnVo {
                return PfwnVo(parcel)
            }

            override fun newArray(size: Int): Array<PfwnVo?> {
                return arrayOfNulls(size)
            }
        }


    }

    /**
     * Supplies the static CREATOR field. createFromParcel delegates to the Parcel constructor.
     */
    companion object CREATOR : Parcelable.Creator<ProductBean> {
        override fun createFromParcel(parcel: Parcel): ProductBean {
            return ProductBean(parcel)
        }

        override fun newArray(size: Int): Array<ProductBean?> {
            return arrayOfNulls(size)
        }


    }

    /**
     * Shallow copy: goodsPics, the decoded lists and the map are shared with the original, so
     * changing one changes both.
     */
    @Throws(CloneNotSupportedException::class)
    override fun clone(): Any {
        return super.clone()
    }
}
