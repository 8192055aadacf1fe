/*
 * Checks data-layer rules one at a time: token storage defaults and persistence, cookie replay by
 * exact URL, bitmap rotation, and how the network repository behaves without a token and around
 * the tutor endpoint. Most tests use the app and the request-recording `server` inherited from
 * AppTestBase. The tutor test instead builds its own Retrofit service against a local JDK
 * HttpServer, so it can choose the status code and response headers for each call.
 */
package com.galmezo.app

import android.graphics.Bitmap
import android.graphics.Color
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.galmezo.app.Model.Snapshot.OCRRequest
import com.galmezo.app.Model.askTutor.AskTutorRequest
import com.galmezo.app.core.utils.rotateBitmap
import com.galmezo.app.data.MyCookieJar
import com.galmezo.app.data.NetworkAPiRepository
import com.galmezo.app.data.TokenManager
import com.galmezo.app.network.AuthApiService
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import kotlinx.coroutines.runBlocking
import okhttp3.Cookie
import okhttp3.HttpUrl.Companion.toHttpUrl
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import retrofit2.HttpException
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

@RunWith(AndroidJUnit4::class)
class DataRulesTest : AppTestBase() {
    @Test
    fun tokenManagerReadsDefaultsUntilSetAndAfterRemoval() {
        // A fresh TokenManager must report no token, zero tries and no subscription before
        // anything is saved.
        val tokens = TokenManager(app)
        assertNull(tokens.getToken())
        assertEquals(0, tokens.getAmountOfTriesLeft())
        assertFalse(tokens.getSubscription())
        tokens.saveToken("t")
        tokens.setAmountOfTriesLeft(5)
        tokens.setSubscription(true)
        // A second TokenManager built on the same app reads 5, so the saved value outlives the
        // instance that wrote it.
        assertEquals(5, TokenManager(app).getAmountOfTriesLeft())
        // Each remove call must bring its value back to the default a fresh manager reports.
        tokens.removeToken()
        tokens.removeTries()
        tokens.removeSubscription()
        assertNull(tokens.getToken())
        assertEquals(0, tokens.getAmountOfTriesLeft())
        assertFalse(tokens.getSubscription())
    }

    @Test
    fun theCookieJarReplaysOnlyToTheExactUrlAndReplacesOnSave() {
        val jar = MyCookieJar()
        val url = "http://127.0.0.1/auth/login".toHttpUrl()
        // Saving b=2 for the same URL replaces a=1 rather than adding to it, so only b is loaded
        // back.
        jar.saveFromResponse(url, listOf(Cookie.parse(url, "a=1")!!))
        jar.saveFromResponse(url, listOf(Cookie.parse(url, "b=2")!!))
        assertEquals(listOf("b"), jar.loadForRequest(url).map { it.name })
        // A query string or a different path counts as another URL, so no cookie is replayed for
        // either.
        assertTrue(jar.loadForRequest("http://127.0.0.1/auth/login?x=1".toHttpUrl()).isEmpty())
        assertTrue(jar.loadForRequest("http://127.0.0.1/user/profile".toHttpUrl()).isEmpty())
    }

    @Test
    fun aPhotoTurnsClockwiseByItsRotation() {
        // A 20x10 white bitmap whose left 10x10 square is black, so the black half shows which way
        // the image turned.
        val photo = Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888).apply {
            eraseColor(Color.WHITE)
            for (x in 0 until 10) for (y in 0 until 10) setPixel(x, y, Color.BLACK)
        }
        // Rotation 0 keeps the size and the pixels: (2, 5) lies in the black square and (17, 5) in
        // the white half.
        with(photo.rotateBitmap(0)) { assertEquals(listOf(20, 10, Color.BLACK, Color.WHITE), listOf(width, height, getPixel(2, 5), getPixel(17, 5))) }
        // Turned 90 degrees clockwise, the size swaps to 10x20 and the black left half moves to
        // the top, so (5, 2) is black and (5, 17) is white.
        with(photo.rotateBitmap(90)) { assertEquals(listOf(10, 20, Color.BLACK, Color.WHITE), listOf(width, height, getPixel(5, 2), getPixel(5, 17))) }
    }

    @Test
    fun withoutATokenTheRepositoryFailsBeforeAnyRequest() {
        val repository = app.container.aPiRepository
        // Counts the recorded requests first, so the final check proves that none of the four
        // calls reached the server.
        val before = server.requests.size
        runBlocking {
            // Each call runs in turn, and runCatching captures its failure, so all four are
            // checked in one pass and each must fail with the same message.
            for (call in listOf<suspend () -> Any>({ repository.getUser() }, { repository.chatOCR(OCRRequest("q")) }, { repository.logOut() }, { repository.deleteAccount() })) {
                val error = runCatching { call() }.exceptionOrNull()
                assertTrue(error is IllegalStateException && error.message == "No token available")
            }
        }
        assertEquals(before, server.requests.size)
    }

    @Test
    fun askTutorNeedsItsThreeHeadersAndASuccess() {
        // Port 0 lets the OS pick a free port, which is read back from http.address.port to build
        // the base URL.
        val http = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        // The handler answers 200 only for the token "paid" and 402 for any other, and adds the
        // answerid and chatid headers only when the body contains "with-ids", so each call below
        // triggers exactly one outcome.
        http.createContext("/chat/tutor") { ex ->
            val code = if (ex.requestHeaders.getFirst("x-access-token") == "paid") 200 else 402
            if (ex.requestBody.readBytes().toString(Charsets.UTF_8).contains("with-ids")) {
                ex.responseHeaders.add("answerid", "a1")
                ex.responseHeaders.add("chatid", "c1")
            }
            // The declared length 2 matches the two bytes of "ok" written next.
            ex.sendResponseHeaders(code, 2)
            ex.responseBody.use { it.write("ok".toByteArray()) }
        }
        http.start()
        try {
            val service = Retrofit.Builder().baseUrl("http://127.0.0.1:${http.address.port}/")
                .addConverterFactory(GsonConverterFactory.create()).build().create(AuthApiService::class.java)
            // The repository reads its token from this manager, so saving another token later
            // changes the header that the next call sends.
            val tokens = TokenManager(app).apply { saveToken("paid") }
            val repository = NetworkAPiRepository(service, MyCookieJar(), "http://127.0.0.1/", tokens)
            runBlocking {
                // chatId and answerId come from the response headers, and answer comes from the
                // body text.
                val answer = repository.askTutor(AskTutorRequest(null, "with-ids"))
                assertEquals(listOf("c1", "ok", "a1"), listOf(answer.chatId, answer.answer, answer.answerId))
                // Without the two headers, askTutor throws IllegalArgumentException, and its
                // message names the null answerid.
                val missing = assertThrows(IllegalArgumentException::class.java) { runBlocking { repository.askTutor(AskTutorRequest(null, "plain")) } }
                assertTrue(missing.message!!.contains("answerid = null"))
                tokens.saveToken("unpaid")
                // A 402 is not turned into another error; Retrofit's HttpException reaches the
                // caller with its code.
                val refused = assertThrows(HttpException::class.java) { runBlocking { repository.askTutor(AskTutorRequest(null, "with-ids")) } }
                assertEquals(402, refused.code())
            }
        } finally {
            // Stopping with delay 0 frees the port at once, and the finally block does so even
            // when an assertion failed.
            http.stop(0)
        }
    }
}
