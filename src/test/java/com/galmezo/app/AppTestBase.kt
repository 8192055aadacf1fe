/*
 * Shared setup for app tests under Robolectric. It starts the backend once, publishes its address,
 * and offers helpers to launch MainActivity, sign in, answer activities started for a result, and
 * wait for the UI. Tests call signIn before launch, so the session already exists when the app
 * first checks it, and then wait on visible text.
 */
package com.galmezo.app

import android.Manifest
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import backend.BackendServer
import com.galmezo.app.Model.SendOtpRequest
import com.galmezo.app.Model.login.LoginRequest
import com.galmezo.app.data.DefaultAppContainer
import kotlinx.coroutines.runBlocking
import org.junit.BeforeClass
import org.junit.Rule
import org.robolectric.Shadows.shadowOf

/**
 * Starts the app as Android does, against one backend stand-in on 127.0.0.1 for the whole run.
 */
abstract class AppTestBase {
    /**
     * An empty compose rule: it attaches to whatever activity launch() starts instead of starting
     * one itself.
     */
    @get:Rule
    val rule = createEmptyComposeRule()

    /**
     * This is a getter, so each read returns the current application context cast to MyApp.
     */
    val app: MyApp get() = ApplicationProvider.getApplicationContext()

    fun launch(): ActivityScenario<MainActivity> = ActivityScenario.launch(MainActivity::class.java)

    /** Returns a result to the activity the app last started for one, as that activity would. */
    fun answerStartedActivity(scenario: ActivityScenario<MainActivity>, resultCode: Int, data: Intent?) {
        // Waits first, so the click that started the activity has been processed before the
        // pending request is taken.
        rule.waitForIdle()
        scenario.onActivity {
            // The request is taken from the shadow's queue of started-for-result intents, and its
            // intent is used to route the result back.
            val request = shadowOf(it).nextStartedActivityForResult
            shadowOf(it).receiveResult(request.intent, resultCode, data)
        }
    }

    fun grantCamera() = shadowOf(app).grantPermissions(Manifest.permission.CAMERA)

    /** Signs in through the app's own repository, which keeps the session token. */
    fun signIn(email: String) = runBlocking {
        val repository = app.container.aPiRepository
        // authEmail makes the server send a code and returns the token. The code is then read from
        // the last outbox entry for this address, so older codes to the same address are ignored.
        val token = repository.authEmail(SendOtpRequest(email)).token
        repository.loginEmail(LoginRequest(null, server.outbox.last { it.first == email }.second, token))
    }

    /** Waits for a condition, letting the main looper run the app's work in between. */
    fun await(condition: () -> Boolean) = rule.waitUntil(10_000) {
        // waitForIdle inside the condition lets pending main-looper work run between checks. After
        // 10 seconds waitUntil fails the test.
        rule.waitForIdle()
        condition()
    }

    /** A signed-in start with the camera allowed; balance, when given, is set on the server first. */
    fun startSignedIn(email: String, balance: Int? = null): ActivityScenario<MainActivity> {
        signIn(email)
        // server.users.getValue throws for an unknown address, so this must follow signIn.
        balance?.let { server.users.getValue(email).balance = it }
        grantCamera()
        // Waits until the camera screen shows Chat, so callers start with the UI ready.
        return launch().also { waitForText("Chat") }
    }

    /** A 200x120 picture: white, with a black bar unless flat. */
    fun picture(flat: Boolean): Bitmap = Bitmap.createBitmap(200, 120, Bitmap.Config.ARGB_8888).also {
        val canvas = Canvas(it)
        canvas.drawColor(Color.WHITE)
        // CameraJobsTest uses barred pictures for a normal answer and flat ones for the no-text
        // case.
        if (!flat) canvas.drawRect(20f, 20f, 120f, 60f, Paint().apply { color = Color.BLACK })
    }

    /** True when no call of the app's HTTP client is under way. */
    fun requestsDone() = (app.container as DefaultAppContainer).okHttpClient.dispatcher.runningCallsCount() == 0

    /**
     * substring is passed to onAllNodesWithText, so true also matches nodes whose text only
     * contains the string.
     */
    fun waitForText(text: String, substring: Boolean = false) = rule.waitUntil(10_000) {
        rule.onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty()
    }

    companion object {
        lateinit var server: BackendServer

        @BeforeClass
        @JvmStatic
        fun startServer() {
            // The guard keeps one server for the whole run, because @BeforeClass runs once for
            // every test class.
            if (!::server.isInitialized) {
                server = BackendServer.start()
                // The api.base.url system property is set before any test in the class runs.
                System.setProperty("api.base.url", server.url)
            }
        }
    }
}
