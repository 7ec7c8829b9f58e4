package com.sylarel.mallbase.http.bean

/**
 * Envelope of every server reply: success flag, server code, message and payload.
 */
class BaseData<T>(
    var success: Boolean = false,
    var code: String = "",
    var msg: String? = null,
    @Suppress("UNCHECKED_CAST")
    var data: T = null as T
)
