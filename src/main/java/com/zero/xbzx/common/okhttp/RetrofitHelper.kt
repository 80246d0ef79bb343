/*
 * Builds the app's Retrofit API objects over one shared OkHttp client. Each create call goes
 * through retrofit(), which compares the current base URL setting with the one the cached Retrofit
 * was built for and rebuilds only when they differ, so an API object made earlier keeps the URL it
 * was made with. The client is created once and kept across rebuilds, and its interceptor runs on
 * every outgoing request.
 */
package com.zero.xbzx.common.okhttp

import com.zero.xbzx.config.AppConfig
import com.zero.xbzx.module.login.model.UserPrefs
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

/**
 * Makes the API interfaces: `RetrofitHelper.create(SomeApi::class.java)`.
 * Base URL: [AppConfig.getBaseUrl]; the Retrofit is rebuilt when that setting changes.
 * Every request carries the session's `Authorization` header from [UserPrefs.getAuthToken]
 * ("bearer <token>" when logged in, the client's Basic header otherwise).
 */
object RetrofitHelper {
    private const val AUTHORIZATION = "Authorization"

    /**
     * The cached Retrofit and the normalized base URL it was built for; both are read and written
     * only inside the synchronized retrofit().
     */
    private var retrofit: Retrofit? = null
    private var retrofitBaseUrl: String? = null

    private val client: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(60, TimeUnit.SECONDS)
            .addInterceptor(AuthInterceptor)
            .build()
    }

    @JvmStatic
    fun <T> create(service: Class<T>): T = retrofit().create(service)

    @Synchronized
    private fun retrofit(): Retrofit {
        var baseUrl = AppConfig.getBaseUrl()
        // Retrofit rejects a base URL whose path does not end in a slash, and the slash also makes
        // relative endpoint paths resolve under the whole path.
        if (!baseUrl.endsWith("/")) {
            baseUrl += "/"
        }
        val current = retrofit
        if (current != null && baseUrl == retrofitBaseUrl) {
            return current
        }
        val created = Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(client)
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .addConverterFactory(GsonConverterFactory.create(GsonCreator.getGson()))
            .build()
        retrofit = created
        retrofitBaseUrl = baseUrl
        return created
    }

    private object AuthInterceptor : Interceptor {
        override fun intercept(chain: Interceptor.Chain): Response {
            val request = chain.request()
            // A header the caller already put on the request wins and is never replaced.
            if (request.header(AUTHORIZATION) != null) {
                return chain.proceed(request)
            }
            val token = UserPrefs.getAuthToken()
            // With no stored token the request goes out unchanged rather than with an empty
            // header.
            if (token.isNullOrEmpty()) {
                return chain.proceed(request)
            }
            return chain.proceed(request.newBuilder().header(AUTHORIZATION, token).build())
        }
    }
}
