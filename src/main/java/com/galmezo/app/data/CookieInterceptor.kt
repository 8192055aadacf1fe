/*
 * Adds an x-access-token header, taken from the WebView CookieManager, to each outgoing OkHttp
 * request when a value is found.
 */
package com.galmezo.app.data

import android.webkit.CookieManager
import okhttp3.Interceptor
import okhttp3.Response

class CookieInterceptor(private val cookieManager: CookieManager) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val originalRequest = chain.request()
        // A null result means no header is added and the request passes on unchanged.
        val token = cookieManager.getCookie("x-access-token")

        val newRequest = if (token != null) {
            originalRequest.newBuilder()
                .addHeader("x-access-token", token)
                .build()
        } else {
            originalRequest
        }

        return chain.proceed(newRequest)
    }
}
