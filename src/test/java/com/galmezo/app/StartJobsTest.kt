/*
 * Checks where a launch leads: with no stored token it opens login, and with a token it fetches
 * the profile and opens the camera screen.
 */
package com.galmezo.app

import androidx.compose.ui.test.onNodeWithText
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.galmezo.app.data.TokenManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class StartJobsTest : AppTestBase() {
    @Test
    fun withoutTokenTheLoginScreenShows() {
        launch()
        waitForText("Log in for endless\nAnswers.")
        rule.onNodeWithText("Sign In with Google").assertExists()
    }

    @Test
    fun withTokenTheProfileIsFetchedAndTheCameraShows() {
        signIn("start@example.com")
        // The server balance is set after signIn and before launch, so the 7 read below must come
        // from the profile fetch, along with a false subscription flag.
        server.users.getValue("start@example.com").balance = 7
        grantCamera()
        launch()
        waitForText("Chat")
        assertTrue(server.requests.contains("GET /user/profile"))
        assertEquals(7, TokenManager(app).getAmountOfTriesLeft())
        assertFalse(TokenManager(app).getSubscription())
    }
}
