/*
 * Signs a user in with startSignedIn and then works through the sheet opened by swiping up on the
 * "Chat" title, plus the settings screen. Each test checks both the screen and the server's
 * recorded state: requests, chats with their snapshots, feedback and users. openSheet and
 * openSettings each wait for text from the screen they open, so the next step finds its nodes.
 */
package com.galmezo.app

import android.content.Intent
import android.graphics.Bitmap
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeUp
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.galmezo.app.Model.Snapshot.OCRRequest
import com.galmezo.app.data.TokenManager
import java.io.ByteArrayOutputStream
import java.util.Base64
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

/** The jobs reached from the history sheet: history, tutor, settings, log-out and deletion. */
@RunWith(AndroidJUnit4::class)
class SheetJobsTest : AppTestBase() {
    private fun openSheet() {
        // Swipes the "Chat" title 800 px up in 300 ms; the sheet counts as open once its "Type A
        // Question Out." entry shows.
        rule.onNodeWithText("Chat").performTouchInput { swipeUp(startY = centerY, endY = centerY - 800f, durationMillis = 300) }
        waitForText("Type A Question Out.")
    }

    private fun openSettings() {
        // The settings button is found as the clickable node whose content description is empty.
        rule.onNode(hasClickAction() and hasContentDescription("")).performClick()
        waitForText("Feedback")
    }

    @Test
    fun aSlowDragMovesTheSheetWithTheFinger() {
        startSignedIn("drag@example.com")
        val title = rule.onNodeWithText("Chat")
        // Records the title's top before the drag, so the distance can be measured while the
        // finger is still down.
        val top = title.fetchSemanticsNode().boundsInRoot.top
        // Twenty moves of 10 px make a 200 px drag; up() comes only after the measurement, so the
        // sheet is read mid-drag.
        title.performTouchInput { down(center); repeat(20) { moveBy(Offset(0f, -10f)) } }
        val moved = top - title.fetchSemanticsNode().boundsInRoot.top
        title.performTouchInput { up() }
        // The sheet must follow the finger: it moves at most the 200 px dragged, and more than 150
        // px, since the part inside the touch slop may not count.
        assertTrue("moved $moved", moved > 150f && moved <= 200f)
    }

    @Test
    fun historyPagesUntilAnEmptyPageAndOpensAChat() {
        startSignedIn("history@example.com", balance = 20)
        val png = ByteArrayOutputStream().also { picture(flat = false).compress(Bitmap.CompressFormat.PNG, 100, it) }.toByteArray()
        // Eleven photo chats are created through the repository, each sent as a base64 PNG data
        // URL, so the history holds more than its first page.
        runBlocking { repeat(11) { app.container.aPiRepository.chatOCR(OCRRequest("data:image/png;base64," + Base64.getEncoder().encodeToString(png))) } }
        openSheet()
        waitForText("Photo question 200x120")
        val list = rule.onNode(hasScrollToIndexAction())
        for (page in 2..4) {
            list.performScrollToIndex(0)
            // Scrolling to the top and back down on each pass triggers the next load: page 2
            // scrolls to index 9 (2*10-11), while pages 3 and 4 scroll to index 10 because 19 and
            // 29 are capped at 10.
            list.performScrollToIndex(10.coerceAtMost(page * 10 - 11))
            // For pages 2 and 3 the test waits until the server has seen that request; the last
            // pass only scrolls again, to show that nothing follows.
            if (page < 4) await { server.requests.contains("GET /chat/history?type=OCR&page=$page") && requestsDone() }
        }
        rule.waitForIdle()
        // Page 2 is fetched once, and the empty page 3 stops the paging, so page 4 is never
        // requested.
        assertEquals(1, server.requests.count { it == "GET /chat/history?type=OCR&page=2" })
        assertFalse(server.requests.contains("GET /chat/history?type=OCR&page=4"))
        list.performScrollToIndex(0)
        rule.onAllNodesWithText("Photo question 200x120").onFirst().performClick()
        waitForText("Answer to: Photo question 200x120")
        // The first entry is this user's newest chat, which must be loaded by its id.
        val newest = server.chats.last { it.userId == server.users.getValue("history@example.com").id }
        assertTrue(server.requests.contains("GET /chat/history/${newest.id}"))
    }

    private fun ask(question: String) {
        // Types into the only text field and sends with the arrow button.
        rule.onNode(hasSetTextAction()).performTextInput(question)
        rule.onNodeWithContentDescription("Upward Arrow").performClick()
    }

    @Test
    fun theTutorAnswersInOneChatAndGoesBack() {
        startSignedIn("tutor@example.com")
        openSheet()
        rule.onNodeWithText("Type A Question Out.").performClick()
        ask("What is 2+2?")
        waitForText("Answer to: What is 2+2?")
        ask("And 3+3?")
        waitForText("Answer to: And 3+3?")
        // Both questions stay in one chat: the first is still on screen, and the server holds a
        // single chat with two snapshots.
        rule.onNodeWithText("What is 2+2?").assertExists()
        val chat = server.chats.single { it.userId == server.users.getValue("tutor@example.com").id }
        assertEquals(2, chat.snapshots.size)
        // The stored try count must read 1 after the two questions.
        assertEquals(1, TokenManager(app).getAmountOfTriesLeft())
        // The node with the Button role is the back control, which returns to "Chat".
        rule.onNode(SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Button)).performClick()
        waitForText("Chat")
    }

    @Test
    fun theTutorWithoutTriesOpensThePaywall() {
        // With a balance of 0, the tutor question leads to the screen that shows "Start asking".
        startSignedIn("tutor402@example.com", balance = 0)
        openSheet()
        rule.onNodeWithText("Type A Question Out.").performClick()
        ask("What is 2+2?")
        waitForText("Start asking")
    }

    @Test
    fun feedbackIsSentAndClearedAndTheLinksOpen() {
        startSignedIn("feedback@example.com")
        openSettings()
        rule.onNodeWithText("Feedback").performClick()
        // Submitting the empty field first must send nothing: the feedback list ends up holding
        // only the one typed message.
        rule.onNodeWithText("Submit").performClick()
        rule.waitForIdle()
        rule.onNode(hasSetTextAction()).performTextInput("Great app")
        rule.onNodeWithText("Submit").performClick()
        await { server.feedback.contains("Great app") }
        // After a send, the field is cleared back to its placeholder.
        waitForText("Write your feedback here...")
        assertEquals(listOf("Great app"), server.feedback.toList())
        rule.onNodeWithContentDescription("Back").performClick()
        // Each settings row starts one intent with the expected action and URI; support uses
        // ACTION_SENDTO with a mailto URI, the others ACTION_VIEW.
        for ((row, action, uri) in listOf(
            Triple("Privacy Policy", Intent.ACTION_VIEW, "https://app.example/privacy-policy"),
            Triple("Terms Of Use", Intent.ACTION_VIEW, "https://app.example/terms-of-use"),
            Triple("Contact Support", Intent.ACTION_SENDTO, "mailto:support@app.example"),
            Triple("FAQ", Intent.ACTION_VIEW, "https://app.example/faq")
        )) {
            rule.onNodeWithText(row).performClick()
            val intent = shadowOf(app).nextStartedActivity
            assertEquals(action, intent.action)
            assertEquals(uri, intent.dataString)
        }
        // From here on, startActivity throws when nothing can handle the intent, and the app must
        // survive the support tap and still show the settings rows.
        shadowOf(app).checkActivities(true)
        rule.onNodeWithText("Contact Support").performClick()
        rule.onNodeWithText("FAQ").assertExists()
        rule.onNodeWithContentDescription("Back").performClick()
        waitForText("Chat")
    }

    @Test
    fun logOutEndsTheSessionEverywhere() {
        startSignedIn("logout@example.com")
        openSettings()
        rule.onNodeWithText("Logout").performClick()
        rule.onNodeWithText("Log Out").performClick()
        waitForText("Log in for endless\nAnswers.")
        await { server.requests.contains("GET /auth/log-out") }
        val tokens = TokenManager(app)
        assertNull(tokens.getToken())
        assertEquals(0, tokens.getAmountOfTriesLeft())
    }

    @Test
    fun deletingNeedsTwoConfirmationsAndRemovesTheAccount() {
        startSignedIn("delete@example.com")
        openSettings()
        rule.onNodeWithText("Delete Account").performClick()
        // The first Cancel closes the first dialog, and the second Cancel is pressed on the second
        // one, so the account stays on the server.
        rule.onNodeWithText("Cancel").performClick()
        rule.onNodeWithText("Delete Account").performClick()
        rule.onNodeWithText("Delete").performClick()
        rule.onNodeWithText("Cancel").performClick()
        rule.waitForIdle()
        assertTrue(server.users.containsKey("delete@example.com"))
        rule.onNodeWithText("Delete Account").performClick()
        rule.onNodeWithText("Delete").performClick()
        // Only after both Delete confirmations does the app return to login and the server drop
        // the user.
        rule.onNodeWithText("Delete").performClick()
        waitForText("Log in for endless\nAnswers.")
        await { !server.users.containsKey("delete@example.com") }
    }
}
