/*
 * Tests view models against repositories built inline: each one delegates to a proxy that throws
 * for every method and overrides only the calls its test expects. Any other call therefore fails,
 * naming the method. State is read from uiState or state right after each call. Some tests share a
 * TokenManager with the model to check how try counts change.
 */
package com.galmezo.app

import android.os.Looper
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.galmezo.app.Model.AddFreeQuestions.AddFreeQuestionsResponse
import com.galmezo.app.Model.Snapshot.FollowUpRequest
import com.galmezo.app.Model.Snapshot.OCRRequest
import com.galmezo.app.Model.Snapshot.ReactionRequest
import com.galmezo.app.Model.Snapshot.ReactionResponse
import com.galmezo.app.Model.Snapshot.Snapshot
import com.galmezo.app.Model.Snapshot.mockSnapshot
import com.galmezo.app.Model.history.History
import com.galmezo.app.data.APiRepository
import com.galmezo.app.data.TokenManager
import com.galmezo.app.screens.Camera.photoCapture.CameraViewModel
import com.galmezo.app.screens.History.HistoryScreenViewModel
import com.galmezo.app.screens.LoginScreen.LoginViewModel
import com.galmezo.app.screens.LoginScreen.OtpViewModel
import com.galmezo.app.screens.Snapshot.AnswerReaction
import com.galmezo.app.screens.Snapshot.SnapshotViewModel
import java.io.IOException
import java.lang.reflect.Proxy
import java.time.Duration
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import retrofit2.HttpException
import retrofit2.Response

@RunWith(AndroidJUnit4::class)
class ViewModelRulesTest : AppTestBase() {
    /** A repository whose calls fail unless a test overrides them. */
    private val unused = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(APiRepository::class.java)) { _, method, _ ->
        throw UnsupportedOperationException(method.name)
    } as APiRepository

    /**
     * An HttpException with the given status and an empty body, like the one Retrofit raises for a
     * failed response.
     */
    private fun httpError(code: Int) = HttpException(Response.error<Any>(code, "".toResponseBody()))

    @Test
    fun historyStopsAtAnEmptyPageAndRetriesAFailedOne() {
        val asked = mutableListOf<Int>()
        // The answers are consumed in order: one item for page 1, a failure for page 2, then an
        // empty list for the retried page 2.
        val answers = mutableListOf<() -> List<History>>(
            { listOf(History("h1", "n", "OCR", listOf(), "u", "d", "d", 0, "", "")) }, { throw java.io.IOException("down") }, { emptyList() })
        val model = HistoryScreenViewModel(object : APiRepository by unused {
            override suspend fun gettingHistory(page: Int): List<History> {
                asked += page
                return answers.removeAt(0)()
            }
        })
        // Four loads make only three requests: the failure repeats page 2, and after the empty
        // page no further page is requested.
        repeat(4) { model.getHistory() }
        assertEquals(listOf(1, 2, 2), asked)
        assertEquals(listOf("h1"), model.uiState.value.history.map { it._id })
        assertTrue(model.uiState.value.noMoreLoading)
        model.resetHistory()
        // The reset goes back to page 1, so history loads again from the start.
        assertEquals(1, model.uiState.value.page)
    }

    @Test
    fun snapshotsNeedTriesAndMapServerRefusals() {
        val tokens = TokenManager(app)
        var ocrCalls = 0
        var refusal = 402
        val model = SnapshotViewModel(object : APiRepository by unused {
            override suspend fun chatOCR(request: OCRRequest): Snapshot { ocrCalls++; throw httpError(refusal) }
            override suspend fun chatFollowUp(request: FollowUpRequest): Snapshot = throw httpError(refusal)
            override suspend fun gettingIndividulHistory(id: String) = listOf(mockSnapshot)
        }, tokens)
        // With no tries left, the model flags out of tries without calling chatOCR.
        model.makeSnapshotAPICall("abc")
        assertTrue(model.uiState.value.outOfTriesError)
        assertEquals(0, ocrCalls)
        model.resetOutOfTriesError()
        tokens.setAmountOfTriesLeft(2)
        // With tries available, a 402 from the server is still shown as out of tries, not as an
        // unreadable image.
        model.makeSnapshotAPICall("abc")
        assertTrue(model.uiState.value.outOfTriesError)
        assertFalse(model.uiState.value.unableToReadImageError)
        // A 502 is shown as an unreadable image; resetSnapshot clears the previous error first.
        refusal = 502
        model.resetSnapshot()
        model.makeSnapshotAPICall("abc")
        assertTrue(model.uiState.value.unableToReadImageError)
        assertFalse(model.uiState.value.outOfTriesError)
        assertFalse(model.uiState.value.isLoading)
        // A 500 still ends loading, and no failed call has taken a try, so the count stays at 2.
        refusal = 500
        model.resetSnapshot()
        model.makeSnapshotAPICall("abc")
        assertFalse(model.uiState.value.isLoading)
        assertEquals(2, tokens.getAmountOfTriesLeft())
        // History gives the model a chat to follow up on, and a follow-up failing with 500 raises
        // no out-of-tries error.
        model.makeHistoryCall("chat")
        model.handleFollowUp("why?")
        assertFalse(model.uiState.value.isLoading)
        assertFalse(model.uiState.value.outOfTriesError)
        // A 402 on a follow-up flags out of tries and sets the stored count to 0.
        refusal = 402
        model.handleFollowUp("why?")
        assertTrue(model.uiState.value.outOfTriesError)
        assertEquals(0, tokens.getAmountOfTriesLeft())
    }

    @Test
    fun aFreeQuestionThatCannotBeFetchedChangesNoCount() {
        val tokens = TokenManager(app).apply { setAmountOfTriesLeft(1) }
        val model = CameraViewModel(tokens, object : APiRepository by unused {
            override suspend fun addFreeQuestion(): AddFreeQuestionsResponse = throw IOException("offline")
        })
        var completed = false
        // The callback still runs after the failed fetch, and both the model's count and the
        // stored count stay at 1.
        model.updateTries { completed = true }
        assertTrue(completed)
        assertEquals(listOf(1, 1), listOf(model.getTriesLeft(), tokens.getAmountOfTriesLeft()))
    }

    @Test
    fun aReactionUpdatesOnlyItsSnapshotAndIsNotSentTwice() {
        val sent = mutableListOf<ReactionRequest>()
        val tokens = TokenManager(app).apply { setAmountOfTriesLeft(1) }
        val first = mockSnapshot.copy(_id = "a")
        val model = SnapshotViewModel(object : APiRepository by unused {
            override suspend fun gettingIndividulHistory(id: String) = listOf(first, mockSnapshot.copy(_id = "b"))
            override suspend fun chatReaction(request: ReactionRequest): ReactionResponse { sent += request; return ReactionResponse("200", "ok") }
        }, tokens)
        model.makeHistoryCall("chat")
        // The first call sends a dislike for "a" and records it on that snapshot in state.
        model.handleReaction(AnswerReaction.DISLIKE, first)
        // Repeating the same reaction on the updated snapshot sends nothing, so one request is
        // recorded and snapshot "b" keeps no reaction.
        model.handleReaction(AnswerReaction.DISLIKE, model.uiState.value.snapshot[0])
        assertEquals(listOf(ReactionRequest("a", -1)), sent)
        assertEquals(listOf(-1, null), model.uiState.value.snapshot.map { it.reaction })
    }

    @Test
    fun otpCodesMustBeSixDigitsAndResendUnlocksAfterTheCountdown() {
        val model = OtpViewModel(unused)
        // A code containing a letter is refused with an error, and the six boxes stay empty.
        model.setFullOtpCode("12a456")
        assertTrue(model.state.value.showError)
        assertEquals("Invalid OTP format", model.state.value.errorMessage)
        assertEquals(List(6) { "" }, model.state.value.otpValues)
        // Index 6 is past the last of the six boxes, and Next stays disabled.
        model.updateOtpValue(6, "9")
        assertFalse(model.state.value.isNextButtonEnabled)
        // A valid code fills one digit per box and enables Next.
        model.setFullOtpCode("123456")
        assertEquals(listOf("1", "2", "3", "4", "5", "6"), model.state.value.otpValues)
        assertTrue(model.state.value.isNextButtonEnabled)
        model.startResendTimer()
        // At 59 seconds resend is still locked; one more second ends the 60-second countdown at 0.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59))
        assertFalse(model.state.value.isResendEnabled)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertTrue(model.state.value.isResendEnabled)
        assertEquals(0, model.state.value.resendTimerSecs)
    }

    @Test
    fun emailIsCheckedOnEveryEditAndTheToggleClearsTheOtherInput() {
        val model = LoginViewModel(unused)
        // Whitespace alone is not a valid email, and pressing Next then shows the error message.
        model.updateEmail("   ")
        assertFalse(model.uiState.value.isEmailValid)
        model.onNextClicked()
        assertEquals("Please enter a valid email address", model.uiState.value.errorMessage)
        // A valid edit sets validity and clears the error in the same step.
        model.updateEmail("amy@example.com")
        assertTrue(model.uiState.value.isEmailValid)
        assertEquals(null, model.uiState.value.errorMessage)
        // While phone is selected the email is kept, but switching back to email clears the email,
        // the phone and the phone validity.
        model.toggleInputMethod()
        model.updatePhone("2015550123")
        model.updatePhoneValidity(true)
        assertEquals("amy@example.com", model.uiState.value.email)
        model.toggleInputMethod()
        with(model.uiState.value) {
            assertTrue(isEmailSelected)
            assertEquals(listOf("", "", false), listOf(email, phone, isPhoneValid))
        }
    }
}
