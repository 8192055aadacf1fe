package com.galmezo.app

import android.Manifest
import android.app.Activity
import android.content.ClipboardManager
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.view.WindowManagerImpl
import android.webkit.WebView
import androidx.camera.core.ImageCapture
import androidx.camera.view.PreviewView
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.android.billingclient.api.BillingClient
import com.galmezo.app.data.TokenManager
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowWindowManagerImpl

@RunWith(AndroidJUnit4::class)
class CameraJobsTest : AppTestBase() {
    /** Picks a picture in the gallery, the path the shutter's photo also takes. */
    private fun pick(scenario: ActivityScenario<MainActivity>, bitmap: Bitmap) {
        // nanoTime in the name gives each pick its own file in the cache directory.
        val file = File(app.cacheDir, "pick-${System.nanoTime()}.png")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        // The gallery button starts an activity for a result, and the file URI is returned as if a
        // picker had chosen it.
        rule.onNodeWithContentDescription("Gallery").performClick()
        answerStartedActivity(scenario, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        // Confirm appears once the cropper shows the picked image.
        waitForText("Confirm")
    }

    private fun askAbout(email: String, balance: Int? = null, flat: Boolean = false): ActivityScenario<MainActivity> {
        // askAbout returns right after Confirm without waiting, so each caller waits for the
        // outcome it expects.
        val scenario = startSignedIn(email, balance)
        pick(scenario, picture(flat))
        rule.onNodeWithText("Confirm").performClick()
        return scenario
    }

    /**
     * Counts recorded request lines for the OCR endpoint. Since the server keeps them across
     * tests, callers compare counts before and after.
     */
    private fun ocrRequests() = server.requests.count { it == "POST /chat/ocr" }

    @Test
    fun withoutPermissionTheAppAsksThenShowsTheCamera() {
        // signIn without grantCamera leaves the camera permission denied, so the app shows its
        // permission prompt first.
        signIn("perm@example.com")
        val scenario = launch()
        waitForText("Whoops, camera access is required!")
        rule.onNodeWithText("Grant permission").performClick()
        rule.waitForIdle()
        scenario.onActivity {
            // Permission is granted on the shadow before the result is delivered, so any later
            // permission check by the app also passes.
            val request = shadowOf(it).lastRequestedPermission
            grantCamera()
            it.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        }
        waitForText("Chat")
        rule.onNodeWithContentDescription("Gallery").assertExists()
    }

    @Test
    fun aPickedQuestionIsCroppedAnsweredAndCostsATry() {
        askAbout("snap@example.com")
        // The answer names the full 200x120 size, which shows the uncropped picture was sent.
        waitForText("Answer to: Photo question 200x120")
        rule.onNodeWithText("Confirm").assertDoesNotExist()
        // One question takes the local count and the server balance from 3 to 2.
        assertEquals(2, TokenManager(app).getAmountOfTriesLeft())
        assertEquals(2, server.users.getValue("snap@example.com").balance)
    }

    @Test
    fun withNoTriesThePaywallOpensWithoutARequest() {
        // Read before asking, because the request list is shared by every test on the one server.
        val before = ocrRequests()
        askAbout("broke@example.com", balance = 0)
        waitForText("Start asking")
        // An equal count means no OCR request was made.
        assertEquals(before, ocrRequests())
    }

    @Test
    fun aPictureWithoutTextShowsNoTextDetected() {
        askAbout("flat@example.com", flat = true)
        waitForText("No text detected")
        // The balance stays at 3, so a picture without text costs no try.
        assertEquals(3, server.users.getValue("flat@example.com").balance)
    }

    @Test
    fun cancellingTheCropReturnsToTheCamera() {
        val scenario = startSignedIn("cancel@example.com")
        pick(scenario, picture(flat = false))
        // Cancel must return to the camera, with the cropper's Confirm gone.
        rule.onNodeWithText("Cancel").performClick()
        waitForText("Chat")
        rule.onNodeWithText("Confirm").assertDoesNotExist()
    }

    /**
     * Depth-first search that returns the first view of the given type, or null if there is none.
     */
    private fun findView(root: View, type: Class<*>): View? =
        if (type.isInstance(root)) root else (root as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { findView(group.getChildAt(it), type) } }

    @Test
    fun theFlashButtonCyclesOffOnAutoOnTheController() {
        val scenario = startSignedIn("flash@example.com")
        lateinit var preview: PreviewView
        // PreviewView is a classic View, so it is found by walking the activity's decor view.
        scenario.onActivity { preview = findView(it.window.decorView, PreviewView::class.java) as PreviewView }
        // Starting from off, three taps give on, then auto, then off again.
        val modes = (1..3).map {
            rule.onNodeWithContentDescription("Flash").performClick()
            rule.waitForIdle()
            // Read after waitForIdle, so each click has already reached the controller.
            preview.controller!!.imageCaptureFlashMode
        }
        assertEquals(listOf(ImageCapture.FLASH_MODE_ON, ImageCapture.FLASH_MODE_AUTO, ImageCapture.FLASH_MODE_OFF), modes)
    }

    @Test
    fun theStepsSheetWalksEveryStepThenCloses() {
        askAbout("steps@example.com")
        rule.onNodeWithText("Show Solving Steps").performClick()
        waitForText("Step-By-Step Solution")
        rule.onNodeWithText("Start").performClick()
        rule.onNodeWithContentDescription("Close Dialog").assertExists()
        rule.onAllNodesWithText("Read the question").assertCountEquals(2)
        rule.onNodeWithContentDescription("Next Step").performClick()
        rule.onAllNodesWithText("Answer each part").assertCountEquals(2)
        // Next Step on the last step closes the sheet, so Close Dialog is gone.
        rule.onNodeWithContentDescription("Next Step").performClick()
        rule.onNodeWithContentDescription("Close Dialog").assertDoesNotExist()
    }

    @Test
    fun aFollowUpIsAppendedAndCostsATry() {
        askAbout("follow@example.com")
        // Tapping the follow-up sends it as a new question in the same chat.
        rule.onNodeWithText("Give me a similar question").performClick()
        waitForText("Answer to: Give me a similar question")
        rule.onNodeWithText("Show full Explanation").assertExists()
        // Two tries are spent, one for the photo question and one for the follow-up.
        assertEquals(1, TokenManager(app).getAmountOfTriesLeft())
        // The follow-up is appended as a second snapshot of the user's single chat.
        assertEquals(2, server.chats.single { it.userId == server.users.getValue("follow@example.com").id }.snapshots.size)
    }

    @Test
    fun aReactionIsStoredOnceAndSentOnce() {
        askAbout("react@example.com")
        waitForText("Answer to: Photo question 200x120")
        // onFirst picks the first of the nodes labelled Thumbs Up.
        rule.onAllNodesWithContentDescription("Thumbs Up").onFirst().performClick()
        val chat = server.chats.single { it.userId == server.users.getValue("react@example.com").id }
        // Waits until the like is stored and no HTTP call is still running, so the second tap
        // cannot overlap the first request.
        await { chat.snapshots.single().reaction == 1 && requestsDone() }
        rule.onAllNodesWithContentDescription("Thumbs Up").onFirst().performClick()
        rule.waitForIdle()
        // A second tap on an existing like sends nothing, so exactly one react request is
        // recorded.
        assertEquals(1, server.requests.count { it == "POST /chat/react" })
    }

    @Test
    fun aResourceOpensItsPageInTheWebSheet() {
        val scenario = askAbout("link@example.com")
        waitForText("Notes on this question")
        rule.onNodeWithText("Notes on this question").performClick()
        rule.waitForIdle()
        lateinit var webView: WebView
        scenario.onActivity { activity ->
            val views = (Shadow.extract<ShadowWindowManagerImpl>(activity.windowManager as WindowManagerImpl)).views
            webView = views.firstNotNullOf { findView(it, WebView::class.java) } as WebView
        }
        val answerId = server.chats.single { it.userId == server.users.getValue("link@example.com").id }.snapshots.single()._id
        // The page address is the server base URL plus resources/ and the snapshot id.
        assertEquals("${server.url}resources/$answerId", shadowOf(webView).lastLoadedUrl)
    }

    @Test
    fun copyPutsTheAnswerOnTheClipboard() {
        askAbout("copy@example.com")
        waitForText("Answer to: Photo question 200x120")
        rule.onNodeWithContentDescription("Copy").performClick()
        val clipboard = app.getSystemService(ClipboardManager::class.java)
        // The clipboard holds exactly the answer text shown on screen.
        assertEquals("Answer to: Photo question 200x120", clipboard!!.primaryClip!!.getItemAt(0).text.toString())
    }

    @Test
    fun watchingAnAdAddsOneQuestion() {
        startSignedIn("ad@example.com")
        // The second Flash Light node opens the remaining-questions sheet, and the first opens the
        // paywall, as the next test shows.
        rule.onAllNodesWithContentDescription("Flash Light")[1].performClick()
        waitForText("You have 3 Questions Remaining")
        rule.onNodeWithText("Watch an ad to get one question").performClick()
        waitForText("You have 4 Questions Remaining")
        // Watching the ad raises both the screen count and the server balance from 3 to 4.
        assertEquals(4, server.users.getValue("ad@example.com").balance)
    }

    @Test
    fun theStarAndJoinPremiumOpenThePaywall() {
        val scenario = startSignedIn("star@example.com")
        rule.onAllNodesWithContentDescription("Flash Light").onFirst().performClick()
        waitForText("Start asking")
        // Back closes the paywall, so the camera screen with Chat returns.
        scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        waitForText("Chat")
        rule.onAllNodesWithContentDescription("Flash Light")[1].performClick()
        rule.onNodeWithText("Join premium").performClick()
        waitForText("Start asking")
    }

    @Test
    fun anApprovedPurchaseIsVerifiedAndLiftsTheCount() {
        startSignedIn("buyer@example.com")
        rule.onAllNodesWithContentDescription("Flash Light").onFirst().performClick()
        waitForText("2.50/Week")
        rule.onNodeWithText("1.15/Week").assertExists()
        rule.onNodeWithText("Yearly").performClick()
        rule.onNodeWithText("Start asking").performClick()
        rule.waitForIdle()
        // The first tap sends no verification, because the billing client has not been told to
        // approve a purchase.
        assertFalse(server.requests.contains("POST /payment/verify/google"))
        BillingClient.approveNextPurchase()
        rule.onNodeWithText("Start asking").performClick()
        // Waits until the purchase token is acknowledged and the server has marked the user as
        // subscribed.
        await { BillingClient.acknowledgedTokens.isNotEmpty() && server.users.getValue("buyer@example.com").subscription }
        waitForText("Chat")
        // After the subscription the camera screen has no Flash Light buttons.
        rule.onAllNodesWithContentDescription("Flash Light").assertCountEquals(0)
    }
}
