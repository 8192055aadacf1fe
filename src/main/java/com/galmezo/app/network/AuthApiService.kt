/*
 * Describes the server's HTTP endpoints for Retrofit, which DefaultAppContainer turns into a
 * service with its base URL, Gson converter and OkHttp client. Each call is a suspend function
 * that maps a JSON body, query or path segment onto a model type. Apart from authEmail and
 * loginEmail, every call takes the token as an explicit x-access-token header argument.
 */
package com.galmezo.app.network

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
import com.galmezo.app.Model.feedback.FeedBackRequest
import com.galmezo.app.Model.feedback.FeedBackResponse
import com.galmezo.app.Model.history.History
import com.galmezo.app.Model.login.LoginRequest
import com.galmezo.app.Model.login.LoginResponse
import com.galmezo.app.Model.user.UserProfile
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface AuthApiService {
    /**
     * Unlike the other paths, this one has no leading slash, so Retrofit resolves it under the
     * base URL's path rather than the host root. With the default base URL, which has no path,
     * both forms reach the same address.
     */
    @POST("auth/email")
    suspend fun authEmail(
        @Body request: SendOtpRequest
    ): EmailRequestOTPResponse

    @POST("/auth/login")
    suspend fun loginEmail(
        @Body request: LoginRequest
    ): LoginResponse

    @POST("/chat/ocr")
    suspend fun chatOCR(
        @Header("x-access-token") apiKey: String,
        @Body params: OCRRequest,
    ): Snapshot

    @POST("/chat/react")
    suspend fun chatReaction(
        @Header("x-access-token") apiKey: String,
        @Body params: ReactionRequest,
    ): ReactionResponse

    /**
     * Posts to the same path as chatOCR; only the body type differs.
     */
    @POST("/chat/ocr")
    suspend fun chatFollowUp(
        @Header("x-access-token") apiKey: String,
        @Body params: FollowUpRequest,
    ): Snapshot
    /**
     * type defaults to OCR, so a caller that passes only the token and page = 2 requests
     * /chat/history?type=OCR&page=2.
     */
    @GET("/chat/history")
    suspend fun gettingHistory(
        @Header("x-access-token") apiKey: String,
        @Query("type") type: String="OCR",
        @Query("page") page: Int
    ): List<History>
    @GET("/chat/history/{id}")
    suspend fun gettingIndividulHistory(
        @Header("x-access-token") apiKey: String,
        @Path("id") id: String
    ): List<Snapshot>
    @GET("/user/profile")
    suspend fun getProfile(
        @Header("x-access-token") apiKey: String,
    ): UserProfile
    /**
     * Declared with no return type, so the response body is not read into a model.
     */
    @DELETE("/user")
    suspend fun deleteAccount(
        @Header("x-access-token") apiKey: String,
    )
    @GET("/auth/log-out")
    suspend fun logOut(
        @Header("x-access-token") apiKey: String,
    ):FeedBackResponse

    @POST("/user/feedback")
    suspend fun feedBackResponse(
        @Header("x-access-token") apiKey: String,
        @Body params:FeedBackRequest
    ):FeedBackResponse

    @POST("/payment/verify/google")
    suspend fun verifyGoogle(
        @Header("x-access-token") apiKey: String,
        @Body params:VerifyGoogleRequest
    ):VerifyGoogleResponse


    /**
     * Returns the raw Response<ResponseBody> rather than a parsed model, so the caller sees the
     * status and the unparsed body.
     */
    @POST("/chat/tutor")
    suspend fun askTutor(
        @Header("x-access-token") apiKey: String,
        @Body params:AskTutorRequest
    ): Response<ResponseBody>

    @POST("/user/add-free-questions")
    suspend fun addFreeQuestion(
        @Header("x-access-token") apiKey: String
    ):AddFreeQuestionsResponse


}
