package com.sylarel.mallbase.http

import kotlinx.coroutines.Dispatchers
import kotlin.coroutines.CoroutineContext

/**
 * Coroutine contexts shared by the presenters: requests run on networkContext, local disk work on
 * ioContext, and view updates switch back to uiContext (the main thread).
 */
object AppExecutors {

    @JvmField
    val networkContext: CoroutineContext = Dispatchers.IO

    @JvmField
    val uiContext: CoroutineContext = Dispatchers.Main

    @JvmField
    val ioContext: CoroutineContext = Dispatchers.IO

    @JvmStatic
    fun getNetworkContext(): CoroutineContext = networkContext

    @JvmStatic
    fun getUiContext(): CoroutineContext = uiContext
}
