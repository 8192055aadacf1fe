package com.galmezo.app.data

import android.content.Context
import com.galmezo.app.network.AuthApiService
import okhttp3.Cookie
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class DefaultAppContainer(private val context: Context) : AppContainer {
    // The system property api.base.url points the app at another server, such as a local one.
    private val baseUrl = System.getProperty("api.base.url") ?: "https://api.service.example/"

    private val cookieJar = MyCookieJar()

    private val tokenManager=TokenManager(context)

    val okHttpClient= OkHttpClient.Builder()
        .cookieJar(cookieJar)
        .addInterceptor(object : Interceptor{
            override fun intercept(chain: Interceptor.Chain): Response {
                val request=chain.request().newBuilder()
                val token=tokenManager.getToken()
                // With no saved token, no x-access-token header is added.
                if (token !=null){
                    request.addHeader("x-access-token",token)
                }
                // Application interceptors run before OkHttp adds its default User-Agent, which
                // OkHttp only sets when none is present, so this value is the one sent.
                request.addHeader("User-Agent", getDeviceUserAgent())


                // The saved cookie goes into the jar before proceeding, so the cookie load later
                // in the chain already returns it for this same URL; with no token there is none.
                val cookie=token?.let { Cookie.parse(chain.request().url,"x-access-token=$it") }
                if (cookie!=null){
                    cookieJar.saveFromResponse(chain.request().url, listOf(cookie))
                }
                return chain.proceed(request.build())
            }

        })
        .build()



    /**
     * baseUrl is also passed to the repository, which reads the login cookie under it.
     */
    private val retrofit = Retrofit.Builder()
        .baseUrl(baseUrl)
        .client(okHttpClient)
        .addConverterFactory(GsonConverterFactory.create())
        .build()


    private val retrofitService: AuthApiService by lazy {
        retrofit.create(AuthApiService::class.java)
    }

    override val aPiRepository: APiRepository by lazy {
        // The repository receives the same cookieJar and tokenManager instances as the client, so
        // both see one shared state.
        NetworkAPiRepository(retrofitService, cookieJar = cookieJar, baseUrl = baseUrl,tokenManager=tokenManager)
    }
}
