/*
 * Checks single composables and helper functions outside the app's navigation: show replaces the
 * launched activity's content with the given composable. The tests cover weekly price text, phone
 * validation and flag strings, reaction mapping, and the image cropper's corner drag. The drag's
 * touch points are worked out from the same fit-and-centre layout the cropper's canvas uses.
 */
package com.galmezo.app

import android.graphics.Color
import androidx.activity.compose.setContent
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asAndroidBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipe
import androidx.compose.ui.geometry.Offset
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.galmezo.app.screens.Camera.ImageCropper
import com.galmezo.app.screens.Snapshot.AnswerReaction
import com.galmezo.app.screens.paywallScreen.BaseSubscriptionCardInfo
import com.galmezo.app.screens.paywallScreen.SubscriptionInfo
import com.galmezo.app.screens.phoneTextfield.getCountryEmoji
import com.galmezo.app.screens.phoneTextfield.isPhoneNumberValid
import kotlin.math.min
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class UiRulesTest : AppTestBase() {
    private fun show(content: @Composable () -> Unit) {
        // setContent on the launched activity swaps the screen for just this content, and
        // waitForIdle lets it compose before any assertion.
        launch().onActivity { it.setContent(content = content) }
        rule.waitForIdle()
    }

    @Test
    fun cardsShowThePricePerWeekOfTheirPeriod() {
        show {
            // The weekly price divides the amount by the weeks in the period: 1,200.00 over P1M
            // gives 1200/4 = 300.00, and 1,000.00 over P1Y gives 1000/52 = 19.23.
            BaseSubscriptionCardInfo(SubscriptionInfo("galmezo_monthly", "m", "d", "₹1,200.00", "P1M"), false)
            BaseSubscriptionCardInfo(SubscriptionInfo("answerai_yearly", "y", "d", "₹1,000.00", "P1Y"), true)
        }
        rule.onNodeWithText("300.00/Week").assertExists()
        rule.onNodeWithText("19.23/Week").assertExists()
        rule.onNodeWithText("Monthly").assertExists()
        rule.onNodeWithText("Yearly").assertExists()
    }

    @Test
    fun phoneNumbersAreCheckedForTheirRegionAndFlagsBuiltFromTheCode() {
        assertTrue(isPhoneNumberValid("2015550123", "US"))
        // Five digits are too short for a US number, and an empty string fails as well.
        assertFalse(isPhoneNumberValid("20155", "US"))
        assertFalse(isPhoneNumberValid("", "US"))
        assertEquals("\uD83C\uDDFA\uD83C\uDDF8", getCountryEmoji("US"))
    }

    @Test
    fun reactionsMapToAndFromTheStoredNumber() {
        // fromInt maps 1 and -1 to the two reactions and null to none; getReactionRawValue gives 0
        // for none.
        assertEquals(listOf(AnswerReaction.LIKE, AnswerReaction.DISLIKE, AnswerReaction.none),
            listOf(1, -1, null).map { AnswerReaction.fromInt(it) })
        assertEquals(listOf(1, -1, 0), AnswerReaction.entries.map { it.getReactionRawValue() })
    }

    @Test
    fun draggingACornerCropsToThatPartOfThePhoto() {
        val photo = picture(flat = false).asImageBitmap()
        var cropped: ImageBitmap? = null
        show { ImageCropper(photo, { cropped = it }, {}) }
        val confirm = rule.onNodeWithText("Confirm").fetchSemanticsNode().boundsInRoot
        val width = rule.onRoot().fetchSemanticsNode().size.width.toFloat()
        // The canvas fills the width above the button row; the photo is fitted and centred in it.
        val height = confirm.top - 16 * app.resources.displayMetrics.density
        // A fit-inside scale takes the smaller ratio, so the whole photo shows within the canvas.
        val scale = min(width / photo.width, height / photo.height)
        val origin = Offset((width - photo.width * scale) / 2, (height - photo.height * scale) / 2)
        rule.onRoot().performTouchInput {
            // Drags the photo's bottom-right corner to photo pixel (120, 60) over 500 ms; both
            // points are mapped to the screen with scale and origin.
            swipe(origin + Offset(photo.width * scale, photo.height * scale), origin + Offset(120 * scale, 60 * scale), 500)
        }
        rule.onNodeWithText("Confirm").performClick()
        val result = cropped!!.asAndroidBitmap()
        // The drag only counts once it passes the touch slop, so the corner stops a little short.
        assertTrue(result.width in 120..135 && result.height in 60..75)
        // The crop keeps the top-left part of the photo, so pixel (100, 40) must be black and (10,
        // 10) white.
        assertEquals(Color.BLACK, result.getPixel(100, 40))
        assertEquals(Color.WHITE, result.getPixel(10, 10))
    }
}
