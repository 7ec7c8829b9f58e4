package com.sylarel.mallbase.http

import com.google.gson.Gson

/**
 * Client half of the "/m" protocol: every call names its service under "api" and carries its
 * JSON parameters under "data".
 */
object HttpUtil {

    private val gson = Gson()

    /**
     * A null json leaves "data" out of the map, since Retrofit refuses null field values.
     */
    @JvmStatic
    fun createRequestParamMap(service: String, json: String?): HashMap<String, Any> {
        val map = HashMap<String, Any>()
        map["api"] = service
        if (json != null) {
            map["data"] = json
        }
        return map
    }

    @JvmStatic
    fun toJson(obj: Any?): String {
        return gson.toJson(obj)
    }
}
