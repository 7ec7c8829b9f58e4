/*
 * Holds one visit record whose images arrive in mallPics as either a JSON array of strings or a
 * single plain string. decodeJsonString turns mallPics into goodsPics. getCover and productCover
 * read the first entry of goodsPics and give an empty string when it has none.
 */
package com.sylarel.supply.http.bean

import com.google.gson.Gson
import com.google.gson.JsonParser
import com.google.gson.reflect.TypeToken
import com.sylarel.mallbase.utils.CommonUtil

class VisitResp {
    var companyId: Int? = 0

    var id: Long? = null
    var mallPics: String? = null
    var goodsPics: ArrayList<String> = ArrayList()
    var name: String? = null
    var visitDate: String = ""
    var status: Int? = null
    var dbStatus: Int? = null
    var vpId: Long? = null
    var vpStatus: Int? = null
    var factoryPrice: Long? = null
    var retailPrice: Long? = null
    var sellCounts: Long? = null
    var spotOrder: Int? = null

    /**
     * Example: mallPics of ["a","b"] gives [a, b], mallPics of a gives [a], an empty mallPics
     * gives one empty entry, and null leaves the list empty.
     */
    fun decodeJsonString() {
        goodsPics.clear()
        val gson = Gson()
        if (mallPics != null) {
            if (mallPics!!.isNotEmpty()) {
                if (isJson(mallPics!!)) {
                    // Swaps in a new list and returns at once, so the raw string is not added as
                    // well.
                    goodsPics = gson.fromJson(mallPics,
                        object : TypeToken<ArrayList<String>?>() {}.type)
                    return
                }
            }
            goodsPics.add(mallPics!!)
        }
    }

    /**
     * True only when str parses and its top-level element is a JSON array; objects, primitives and
     * malformed text throw and give false.
     */
    private fun isJson(str: String): Boolean {
        return try {
            val elem = JsonParser().parse(str)
            elem.asJsonArray
            true
        } catch (e: Exception) {
            false
        }
    }

    fun getCover(): String {
        return if (goodsPics.isNotEmpty()) goodsPics[0] else ""
    }

    val productCover: String get() {
        // Appends the suffix from CommonUtil.getCompressImageSize(400) to the first image string.
        return if (goodsPics.isNotEmpty()) goodsPics[0] + CommonUtil.getCompressImageSize(400) else ""
    }

}
