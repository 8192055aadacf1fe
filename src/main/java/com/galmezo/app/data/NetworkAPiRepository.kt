/*
 * Implements APiRepository by forwarding each call to AuthApiService and attaching an access token
 * kept in TokenManager. Login is where that token enters: once loginEmail returns, the
 * x-access-token cookie the cookie jar stored for the login URL is saved, and every method except
 * authEmail and loginEmail reads it back, throwing IllegalStateException when none is stored.
 * getUser caches the user's balance and subscription in TokenManager, and logOut and deleteAccount
 * clear stored state. askTutor builds its result from the raw response text and response headers
 * rather than from a parsed body.
 */
package com.galmezo.app.data

import android.util.Log

import com.galmezo.app.Model.AddFreeQuestions.AddFreeQuestionsResponse
import com.galmezo.app.Model.EmailRequestOTPResponse
import com.galmezo.app.Model.SendOtpRequest
import com.galmezo.app.Model.Snapshot.FollowUpRequest
import com.galmezo.app.Model.Snapshot.OCRRequest
import com.galmezo.app.Model.Snapshot.ReactionRequest
import com.galmezo.app.Model.Snapshot.ReactionResponse
import com.galmezo.app.Model.Snapshot.Snapshot
import com.galmezo.app.Model.VerifyGoogle.VerifyGoogleRequest
import com.galmezo.app.Model.VerifyGoogle.VerifyGoogleResponse
import com.galmezo.app.Model.askTutor.AskTutorRequest
import com.galmezo.app.Model.askTutor.AsktutorResponse
import com.galmezo.app.Model.feedback.FeedBackRequest
import com.galmezo.app.Model.feedback.FeedBackResponse
import com.galmezo.app.Model.history.History
import com.galmezo.app.Model.login.LoginRequest
import com.galmezo.app.Model.login.LoginResponse
import com.galmezo.app.Model.user.UserProfile
import com.galmezo.app.network.AuthApiService

import okhttp3.HttpUrl.Companion.toHttpUrlOrNull

import retrofit2.HttpException

class NetworkAPiRepository(
    private val authService: AuthApiService,
    private val cookieJar: MyCookieJar,
    private val baseUrl:String,
    private val tokenManager: TokenManager
) : APiRepository {
    /**
     * Sends the OTP request without a token, because none is stored before login.
     */
    override suspend fun authEmail(request: SendOtpRequest): EmailRequestOTPResponse {

        return authService.authEmail(request)
    }

    override suspend fun loginEmail(request: LoginRequest): LoginResponse {
        // The login call must finish first so that its response cookies are already in the jar
        // when the lookup below runs.
        val response = authService.loginEmail(request)

        // After login, grab the cookie saved for the login URL, resolved as Retrofit resolves it
        val cookieUrl = baseUrl.toHttpUrlOrNull()?.resolve("/auth/login")
            ?: throw IllegalArgumentException("Invalid URL")

        // Only the cookie named x-access-token is kept. If it is absent, nothing is saved but the
        // response is still returned, so later authenticated calls throw "No token available".
        val cookie = cookieJar.getCookies(cookieUrl).find { it.name == "x-access-token" }
        cookie?.let {
            tokenManager.saveToken(it.value)
            Log.d("Token", "Saved x-access-token")
        }

        return response
    }

    override suspend fun getUser(): UserProfile {
        // The stored token is passed to the service as is. Without a saved token this throws
        // before any network call.
        val storedToken = tokenManager.getToken() ?: throw IllegalStateException("No token available")
        val user = authService.getProfile(storedToken)
        Log.d("GetUser",user.toString())
        // The balance and subscription are cached locally, and a null subscription is stored as
        // false.
        tokenManager.setAmountOfTriesLeft(user.balance)
        tokenManager.setSubscription(user.subscription == true)
        Log.d("GetUser","getting balance" + tokenManager.getAmountOfTriesLeft())
        Log.d("GetUser","getting Subscription" + tokenManager.getSubscription())
        return user
    }

    override suspend fun chatOCR(request: OCRRequest): Snapshot {
        val storedToken = tokenManager.getToken() ?: throw IllegalStateException("No token available")
        return authService.chatOCR(storedToken,request)
    }

    override suspend fun chatFollowUp(request: FollowUpRequest): Snapshot {
        val storedToken = tokenManager.getToken() ?: throw IllegalStateException("No token available")
        return authService.chatFollowUp(storedToken, request)
    }

    override suspend fun chatReaction(request: ReactionRequest): ReactionResponse {
        val storedToken = tokenManager.getToken() ?: throw IllegalStateException("No token available")
        return authService.chatReaction(storedToken,request)
    }

    override suspend fun userFeedBack(request: FeedBackRequest): FeedBackResponse {
        val storedToken = tokenManager.getToken() ?: throw IllegalStateException("No token available")
        return authService.feedBackResponse(storedToken,request)
    }

    override suspend fun gettingHistory(page: Int): List<History> {
        val storedToken = tokenManager.getToken() ?: throw IllegalStateException("No token available")
        // History is always requested with the type "OCR", and the page number is passed through
        // unchanged.
        return authService.gettingHistory(storedToken,"OCR",page)
    }

    override suspend fun gettingIndividulHistory(id: String): List<Snapshot> {
        val storedToken = tokenManager.getToken() ?: throw IllegalStateException("No token available")
        return authService.gettingIndividulHistory(storedToken,id)
    }

    override suspend fun logOut(): FeedBackResponse {
        val storedToken = tokenManager.getToken() ?: throw IllegalStateException("No token available")
        // Local token, tries and subscription are removed before the server call. If logOut then
        // throws, the device's stored state is already cleared. The token read above is still sent
        // with the request.
        tokenManager.removeToken()
        tokenManager.removeTries()
        tokenManager.removeSubscription()
        return authService.logOut(storedToken)
    }

    override suspend fun deleteAccount(){
        val storedToken = tokenManager.getToken() ?: throw IllegalStateException("No token available")
        // The token is removed only after the delete call returns. If that call throws, the token
        // remains stored.
        authService.deleteAccount(storedToken)
        tokenManager.removeToken()
    }

    override suspend fun askTutor(request: AskTutorRequest): AsktutorResponse {

        val storedToken = tokenManager.getToken() ?: throw IllegalStateException("No token available")

        val response = authService.askTutor(storedToken, request)

        // Any non-2xx status is raised as an HttpException before the body is read.
        if (!response.isSuccessful) {
            throw HttpException(response)
        }

        // Extract ResponseBody and read text
        val responseBody = response.body() ?: throw IllegalStateException("Empty response")
        // The whole body is read as plain text and becomes the answer without any JSON parsing.
        val rawText = responseBody.string()

        // Extract headers
        val headers = response.headers()
        // Header lookups in OkHttp ignore case, so "answerid" also matches "AnswerId".
        val answerId = headers["answerid"]
        val chatId = headers["chatid"]
        val date = headers["date"]

        // Check header availability
        if (answerId == null || chatId == null || date == null) {
            throw IllegalArgumentException(
                "Missing required header values: " +
                        "answerid = ${answerId ?: "null"}, " +
                        "chatid = ${chatId ?: "null"}, " +
                        "date = ${date ?: "null"}"
            )
        }

        // Return custom object
        return AsktutorResponse(
            chatId = chatId,
            question = request.question!!,
            answer = rawText,
            answerId = answerId,
            date = date
        )
    }

    override suspend fun verifyGoogle(request: VerifyGoogleRequest): VerifyGoogleResponse {
        val storedToken = tokenManager.getToken() ?: throw IllegalStateException("No token available")
        return authService.verifyGoogle(storedToken,request)
    }

    /**
     * Takes no request body. The server is identified to only by the stored token.
     */
    override suspend fun addFreeQuestion(): AddFreeQuestionsResponse {
        val storedToken = tokenManager.getToken() ?: throw IllegalStateException("No token available")
        return authService.addFreeQuestion(storedToken)
    }


}
