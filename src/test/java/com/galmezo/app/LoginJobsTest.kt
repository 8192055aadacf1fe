/*
 * Drives the login screen end to end under Robolectric and Compose: email one-time codes, phone
 * and Google sign-in through Firebase, input validation, the resend countdown and the terms links.
 * Email codes are read from the server's outbox and phone codes from PhoneAuthProvider.sentCodes,
 * so each test types the same code a user would receive. The helpers launch the activity and wait
 * for the login heading before acting. A sign-in counts as successful when the "Chat" text shows,
 * a token is stored and the user appears in server.users.
 */
package com.galmezo.app

import android.app.Activity
import android.content.Intent
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.click
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.text.TextLayoutResult
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.galmezo.app.data.TokenManager
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.PhoneAuthProvider
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

@RunWith(AndroidJUnit4::class)
class LoginJobsTest : AppTestBase() {
    /**
     * Every code sent to that address, in the order sent, taken as the second element of each
     * outbox pair; a resend adds a second entry.
     */
    private fun codesFor(email: String) = server.outbox.filter { it.first == email }.map { it.second }

    private fun startEmail(email: String) {
        // Camera permission is granted before launch, as in every test that expects to reach the
        // "Chat" screen.
        grantCamera()
        launch()
        waitForText("Log in for endless\nAnswers.")
        rule.onNodeWithText("Email").performTextInput(email)
        rule.onNodeWithText("Next").performClick()
        waitForText("Enter the verification\ncode we sent")
        // The server keeps the code before it answers: the app has the request token once its call ends.
        await { codesFor(email).isNotEmpty() && requestsDone() }
    }

    private fun enterCodeAndNext(code: String) {
        // The first node that accepts text input takes the whole code in one go.
        rule.onAllNodes(hasSetTextAction())[0].performTextInput(code)
        rule.onNodeWithText("Next").performClick()
    }

    @Test
    fun emailSignInKeepsTheTokenAndShowsTheCamera() {
        startEmail("amy@example.com")
        // single() also checks that exactly one code was sent.
        enterCodeAndNext(codesFor("amy@example.com").single())
        waitForText("Chat")
        assertNotNull(TokenManager(app).getToken())
        assertTrue(server.users.containsKey("amy@example.com"))
    }

    @Test
    fun aWrongEmailCodeFailsAndStays() {
        startEmail("ben@example.com")
        val code = codesFor("ben@example.com").single()
        // Adds one to the real code, wrapping at a million and zero-padding to six digits: 041235
        // becomes 041236 and 999999 becomes 000000, so the code is always wrong but well formed.
        enterCodeAndNext((code.toInt() + 1).mod(1_000_000).toString().padStart(6, '0'))
        // The failure is reported by a toast, while the screen stays on code entry and no token is
        // stored.
        await { ShadowToast.getTextOfLatestToast() == "OTP verification failed. Please try again." }
        rule.onNodeWithText("Enter the verification\ncode we sent").assertExists()
        assertNull(TokenManager(app).getToken())
    }

    @Test
    fun anInvalidEmailKeepsNextDisabled() {
        launch()
        waitForText("Log in for endless\nAnswers.")
        rule.onNodeWithText("Email").performTextInput("not-an-email")
        rule.onNodeWithText("Next").assertIsNotEnabled()
    }

    @Test
    fun switchingBetweenEmailAndPhoneKeepsNextDisabledUntilTheNewInputIsValid() {
        launch()
        waitForText("Log in for endless\nAnswers.")
        rule.onNodeWithText("Email").performTextInput("eve@example.com")
        // Switching to phone leaves the empty phone field in charge, and switching back must not
        // revive the earlier valid email, so Next is disabled both times.
        rule.onNodeWithText("Start with Email or Phone").performClick()
        rule.onNodeWithText("Next").assertIsNotEnabled()
        rule.onNodeWithText("Start with Email or Phone").performClick()
        rule.onNodeWithText("Next").assertIsNotEnabled()
    }

    @Test
    fun resendSendsANewCodeOnlyAfterTheCountdown() {
        startEmail("cleo@example.com")
        // During the countdown the button text starts with "Resend in", and a tap must send
        // nothing, leaving one code.
        rule.onNodeWithText("Resend in", substring = true).performClick()
        rule.waitForIdle()
        assertEquals(1, codesFor("cleo@example.com").size)
        // Advancing the main looper by 61 seconds runs out the countdown, so the button then reads
        // "Resend Code".
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(61))
        rule.onNodeWithText("Resend Code").performClick()
        await { codesFor("cleo@example.com").size == 2 && requestsDone() }
        // The resend restarts the countdown, and the newest code is the one that signs in.
        waitForText("Resend in", substring = true)
        enterCodeAndNext(codesFor("cleo@example.com").last())
        waitForText("Chat")
    }

    private fun startPhone(number: String) {
        grantCamera()
        launch()
        waitForText("Log in for endless\nAnswers.")
        rule.onNodeWithText("Start with Email or Phone").performClick()
        // The number is typed without a country prefix, and its codes are looked up under the +1
        // form: 2015550123 becomes +12015550123.
        rule.onNodeWithText("Phone Number").performTextInput(number)
    }

    /**
     * The last code recorded for that number, or null before any was sent.
     */
    private fun phoneCode(number: String) = PhoneAuthProvider.sentCodes.values.lastOrNull { it.first == number }?.second

    @Test
    fun phoneSignInGoesThroughFirebaseToTheServer() {
        startPhone("2015550123")
        rule.onNodeWithText("Next").performClick()
        await { phoneCode("+12015550123") != null }
        // As in the email flow, a tap during the countdown must not ask Firebase for another code.
        rule.onNodeWithText("Resend in", substring = true).performClick()
        rule.waitForIdle()
        assertEquals(1, PhoneAuthProvider.sentCodes.values.count { it.first == "+12015550123" })
        enterCodeAndNext(phoneCode("+12015550123")!!)
        waitForText("Chat")
        assertTrue(server.users.containsKey("+12015550123"))
        // The signed-in Firebase user's ID token is read so the log check can search for it.
        val token = FirebaseAuth.getInstance().currentUser!!.getIdToken(false).result.token!!
        // No captured log message may contain the token text.
        assertTrue(ShadowLog.getLogs().none { token in it.msg })
    }

    @Test
    fun aPhoneVerifiedAtOnceSignsInWithoutTypingTheCode() {
        // Registers an auto-retrieved code for this number, so verification completes by itself
        // and the app signs in with no code typed.
        FirebaseAuth.getInstance().firebaseAuthSettings.setAutoRetrievedSmsCodeForPhoneNumber("+12015550125", "123456")
        startPhone("2015550125")
        rule.onNodeWithText("Next").performClick()
        waitForText("Chat")
        assertTrue(server.users.containsKey("+12015550125"))
    }

    @Test
    fun aWrongPhoneCodeFailsAndStays() {
        startPhone("2015550124")
        rule.onNodeWithText("Next").performClick()
        await { phoneCode("+12015550124") != null }
        val code = phoneCode("+12015550124")!!
        enterCodeAndNext((code.toInt() + 1).mod(1_000_000).toString().padStart(6, '0'))
        // Any toast counts as the failure report here, and the server must not gain the user.
        await { ShadowToast.getTextOfLatestToast() != null }
        rule.onNodeWithText("Enter the verification\ncode we sent").assertExists()
        assertFalse(server.users.containsKey("+12015550124"))
    }

    @Test
    fun anInvalidPhoneNumberKeepsNextDisabled() {
        startPhone("123")
        rule.onNodeWithText("Next").assertIsNotEnabled()
    }

    private fun googleResult(resultCode: Int, data: Intent?) {
        // The scenario is kept so the activity started by the Google button can be answered.
        val scenario = launch()
        waitForText("Sign In with Google")
        rule.onNodeWithText("Sign In with Google").performClick()
        // Answers the activity that the tap started with the given result code and data.
        answerStartedActivity(scenario, resultCode, data)
    }

    @Test
    fun googleSignInGoesThroughFirebaseToTheServer() {
        grantCamera()
        googleResult(Activity.RESULT_OK, Intent().putExtra("email", "gina@example.com"))
        waitForText("Chat")
        assertTrue(server.users.containsKey("gina@example.com"))
    }

    @Test
    fun aCancelledGoogleSignInStaysOnLogin() {
        // A cancelled result with no data must leave the login heading on screen and store no
        // token.
        googleResult(Activity.RESULT_CANCELED, null)
        rule.waitForIdle()
        rule.onNodeWithText("Log in for endless\nAnswers.").assertExists()
        assertNull(TokenManager(app).getToken())
    }

    @Test
    fun theTermsLinksOpenTheirPages() {
        startEmail("dora@example.com")
        val node = rule.onNodeWithText("Terms of Use", substring = true)
        // The node's full text, used to find where each link sits within it.
        val text = node.fetchSemanticsNode().config[androidx.compose.ui.semantics.SemanticsProperties.Text].first().text
        val layouts = mutableListOf<TextLayoutResult>()
        // Asks the text node for its layout, so character positions can be turned into screen
        // points.
        node.fetchSemanticsNode().config[SemanticsActions.GetTextLayoutResult].action!!.invoke(layouts)
        for ((link, url) in listOf("Terms of Use" to "https://company.example/terms-of-use", "Privacy Policy" to "https://company.example/privacy-policy")) {
            // Two characters into the link lands inside it rather than on its edge, and the centre
            // of that character's box is tapped.
            val box = layouts.first().getBoundingBox(text.indexOf(link) + 2)
            node.performTouchInput { click(box.center) }
            rule.waitForIdle()
            // Each tap must start one ACTION_VIEW intent for that link's page.
            val intent = shadowOf(app).nextStartedActivity
            assertEquals(Intent.ACTION_VIEW, intent.action)
            assertEquals(url, intent.dataString)
        }
    }
}
