/*
 * Declares the app's server operations as suspend calls that take no token argument, while most
 * matching AuthApiService methods take the token as an x-access-token header argument.
 * DefaultAppContainer builds the implementation lazily from the Retrofit service, the cookie jar,
 * the base URL and a TokenManager.
 */
package com.galmezo.app.data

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
import java.io.IOException

interface APiRepository {
    suspend fun authEmail(request: SendOtpRequest): EmailRequestOTPResponse
    suspend fun loginEmail(request: LoginRequest): LoginResponse
    suspend fun chatOCR(request: OCRRequest): Snapshot
    suspend fun chatReaction(request: ReactionRequest): ReactionResponse
    suspend fun chatFollowUp(request: FollowUpRequest): Snapshot
    /**
     * Only the page is taken here; the service counterpart also has a type query, which defaults
     * to OCR there.
     */
    suspend fun gettingHistory(page: Int): List<History>
    suspend fun gettingIndividulHistory(id: String): List<Snapshot>

    suspend fun getUser(): UserProfile

    suspend fun deleteAccount()
    suspend fun logOut(): FeedBackResponse
    suspend fun userFeedBack(request: FeedBackRequest): FeedBackResponse
    suspend fun verifyGoogle(request: VerifyGoogleRequest): VerifyGoogleResponse
    @Throws(IOException::class)
    suspend fun askTutor(request: AskTutorRequest): AsktutorResponse

    suspend fun addFreeQuestion(): AddFreeQuestionsResponse

}
