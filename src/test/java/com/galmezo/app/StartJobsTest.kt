package com.galmezo.app

import androidx.compose.ui.test.onNodeWithText
import androidx.test.ext.junit.runners.AndroidJUnit4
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
        grantCamera()
        launch()
        waitForText("Chat")
    }
}
