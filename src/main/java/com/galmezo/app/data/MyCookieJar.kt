package com.galmezo.app.data

import okhttp3.Cookie
import okhttp3.CookieJar
import okhttp3.HttpUrl
import java.util.concurrent.ConcurrentHashMap

class MyCookieJar : CookieJar {
    /**
     * Keys are full URLs, including path and query. Cookies are replayed only to that exact URL,
     * and each save replaces the earlier list. OkHttp calls it from several threads at once.
     */
    private val cookieStore: MutableMap<HttpUrl, List<Cookie>> = ConcurrentHashMap()
    override fun saveFromResponse(url: HttpUrl, cookies: List<Cookie>) {
        cookieStore[url] = cookies
    }

    override fun loadForRequest(url: HttpUrl): List<Cookie> {
        return cookieStore[url] ?: emptyList()
    }

    fun getCookies(url: HttpUrl): List<Cookie> {
        return cookieStore[url] ?: emptyList()
    }
}
