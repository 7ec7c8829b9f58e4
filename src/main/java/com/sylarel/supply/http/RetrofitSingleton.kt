/*
 * Builds one shared Api client on first access and returns that same client on every later access.
 * A request first passes through an interceptor that adds the stored login token, and then through
 * a network logging interceptor. How much the logger records depends on BuildConfig.DEBUG_MODE.
 * The base URL comes from a system property.
 */
package com.sylarel.supply.http

import com.jakewharton.retrofit2.adapter.kotlin.coroutines.CoroutineCallAdapterFactory
import com.sylarel.mallbase.http.HttpLogger
import com.sylarel.supply.BuildConfig
import com.orhanobut.hawk.Hawk
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class RetrofitSingleton private constructor() {

    companion object {

        /**
         * SYNCHRONIZED lazy runs this block once, and threads that hit it first at the same time
         * wait on the lock, so only one OkHttpClient and Retrofit are ever built.
         */
        val instant: Api by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            val okHttpBuilder = OkHttpClient.Builder()
            val loggingInterceptor = HttpLoggingInterceptor(HttpLogger())
            when {
                // Debug builds log full bodies but mask the values of the Header and Authorization
                // headers; other builds log nothing.
                BuildConfig.DEBUG_MODE -> {
                    loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY)
                    loggingInterceptor.redactHeader("Header")
                    loggingInterceptor.redactHeader("Authorization")
                }

                else -> loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.NONE)
            }

            // Attaches the stored login token, if any, as the Authorization header
            okHttpBuilder.addInterceptor(object : Interceptor {
                override fun intercept(chain: Interceptor.Chain): Response {
                    // Hawk is read on every request, so a token saved or cleared after startup
                    // applies to the next call without rebuilding the client.
                    val lgToken = Hawk.get("login_token", "")
                    if (lgToken.isNullOrEmpty()) {
                        // Missing or empty token: the request goes out unchanged.
                        return chain.proceed(chain.request())
                    } else {
                        // The token is sent raw with no prefix, and addHeader appends rather than
                        // replaces any Authorization header already present.
                        return chain.proceed(
                            chain.request()
                                .newBuilder()
                                .addHeader("Authorization", lgToken)
                                .build()
                        )
                    }
                }
            })
            // As a network interceptor it runs after the token interceptor, so the logged request
            // shows the added Authorization header, masked in debug.
            okHttpBuilder.addNetworkInterceptor(loggingInterceptor)

            val retrofit = Retrofit.Builder()
                // The "supply.baseUrl" system property points the app at another server (the mall server
                // replacement on 127.0.0.1 in tests and the start); the mall's own host is the default.
                .baseUrl(System.getProperty("supply.baseUrl", "https://api.supply-mall.example"))
                .client(okHttpBuilder.build())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(CoroutineCallAdapterFactory.invoke())
                .build()

            // The returned proxy turns each Api method into an HTTP call on this client.
            retrofit.create(Api::class.java)
        }
    }
}
