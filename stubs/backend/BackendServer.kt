// Stand-in for the app's own backend server, which is not available here: an HTTP server on
// 127.0.0.1 with the endpoints of network/AuthApiService.kt, answering the models in Model/. It
// keeps users, email codes, sessions, balances, subscriptions, chats with their snapshots,
// reactions and feedback in memory. The one plain part is the wording of an answer. Run main()
// alone (it prints its address), or BackendServer.start() from tests and the start.
package backend

import com.galmezo.app.Model.AddFreeQuestions.AddFreeQuestionsResponse
import com.galmezo.app.Model.EmailRequestOTPResponse
import com.galmezo.app.Model.Snapshot.Answer
import com.galmezo.app.Model.Snapshot.ReactionResponse
import com.galmezo.app.Model.Snapshot.Resources
import com.galmezo.app.Model.Snapshot.Snapshot
import com.galmezo.app.Model.Snapshot.Steps
import com.galmezo.app.Model.VerifyGoogle.VerifyGoogleResponse
import com.galmezo.app.Model.feedback.FeedBackResponse
import com.galmezo.app.Model.history.History
import com.galmezo.app.Model.login.LoginResponse
import com.galmezo.app.Model.user.UserProfile
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.ByteArrayInputStream
import java.net.InetSocketAddress
import java.time.Instant
import java.util.Base64
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors
import javax.imageio.ImageIO
import kotlin.random.Random

class BackendServer private constructor(private val server: HttpServer) {
    class User(val id: String, val email: String, var balance: Int = FREE_QUESTIONS, var subscription: Boolean = false)
    class Chat(val id: String, val userId: String, val type: String, val name: String, val createdAt: String) {
        val snapshots = CopyOnWriteArrayList<Snapshot>()
    }

    val url: String get() = "http://127.0.0.1:${server.address.port}/"
    /** Users by email, or by phone number for phone sign-ins. */
    val users = ConcurrentHashMap<String, User>()
    /** Every email code sent: (address, code). */
    val outbox = CopyOnWriteArrayList<Pair<String, String>>()
    val chats = CopyOnWriteArrayList<Chat>()
    val feedback = CopyOnWriteArrayList<String>()
    /** "METHOD /path?query" of every request, in order. */
    val requests = CopyOnWriteArrayList<String>()
    private val pendingCodes = ConcurrentHashMap<String, Pair<String, String>>()
    private val sessions = ConcurrentHashMap<String, String>()
    private val gson = Gson()

    fun stop() = server.stop(0)

    private fun handle(ex: HttpExchange) {
        try {
            dispatch(ex)
        } catch (e: Exception) {
            reply(ex, 400, message(400, "Bad request: ${e.message}"))
        } finally {
            ex.close()
        }
    }

    private fun dispatch(ex: HttpExchange) {
        val method = ex.requestMethod
        val path = ex.requestURI.path
        requests += "$method ${ex.requestURI}"
        val text = ex.requestBody.readBytes().toString(Charsets.UTF_8)
        val body = if (text.isBlank()) JsonObject() else JsonParser.parseString(text).asJsonObject
        when {
            method == "POST" && path == "/auth/email" -> sendCode(ex, body.str("email") ?: return reply(ex, 400, message(400, "Email required")))
            method == "POST" && path == "/auth/login" -> login(ex, body)
            method == "GET" && path.startsWith("/resources/") ->
                reply(ex, 200, "<html><body><h1>Study notes</h1><p>Resource ${path.substringAfterLast('/')}</p></body></html>", "text/html")
            else -> {
                val user = sessions[ex.requestHeaders.getFirst("x-access-token")]?.let { id -> users.values.find { it.id == id } }
                    ?: return reply(ex, 401, message(401, "Not signed in"))
                route(ex, method, path, body, user)
            }
        }
    }

    private fun route(ex: HttpExchange, method: String, path: String, body: JsonObject, user: User) {
        val ownChats = chats.filter { it.userId == user.id }
        when {
            method == "GET" && path == "/user/profile" -> reply(ex, 200, gson.toJson(
                UserProfile(user.id, user.id, user.email, true, user.balance, user.subscription, if (user.subscription) "google" else "none")))
            method == "POST" && path == "/user/add-free-questions" -> {
                user.balance++
                reply(ex, 200, gson.toJson(AddFreeQuestionsResponse(200, "One question added")))
            }
            method == "POST" && path == "/chat/ocr" -> {
                if (!user.subscription && user.balance <= 0) return reply(ex, 402, message(402, "No questions left"))
                val question = body.str("question") ?: ""
                val chatId = body.str("chatId")
                val chat = if (chatId != null) {
                    ownChats.find { it.id == chatId } ?: return reply(ex, 404, message(404, "Chat not found"))
                } else {
                    val size = imageSize(question) ?: return reply(ex, 502, message(502, "No text detected"))
                    Chat(newId(), user.id, "OCR", "Photo question ${size.first}x${size.second}", Instant.now().toString()).also { chats += it }
                }
                val snapshot = answer(chat, if (chatId != null) question else chat.name)
                chat.snapshots += snapshot
                spend(user)
                reply(ex, 200, gson.toJson(snapshot))
            }
            method == "POST" && path == "/chat/react" -> {
                val answerId = body.str("answerId")
                val chat = ownChats.find { chat -> chat.snapshots.any { it._id == answerId } }
                    ?: return reply(ex, 404, message(404, "Answer not found"))
                val index = chat.snapshots.indexOfFirst { it._id == answerId }
                chat.snapshots[index] = chat.snapshots[index].copy(reaction = body.get("reaction").asInt)
                reply(ex, 200, gson.toJson(ReactionResponse("200", "Reaction saved")))
            }
            method == "GET" && path == "/chat/history" -> {
                val query = ex.requestURI.query.orEmpty().split('&').associate { it.substringBefore('=') to it.substringAfter('=') }
                val page = query["page"]?.toIntOrNull() ?: 1
                val history = ownChats.filter { it.type == (query["type"] ?: "OCR") }.reversed()
                    .drop((page - 1) * PAGE_SIZE).take(PAGE_SIZE)
                    .map { History(it.id, it.name, it.type, it.snapshots.map { s -> s._id }, user.id, it.createdAt, it.createdAt, 0, "", "") }
                reply(ex, 200, gson.toJson(history))
            }
            method == "GET" && path.startsWith("/chat/history/") -> {
                val chat = ownChats.find { it.id == path.removePrefix("/chat/history/") } ?: return reply(ex, 404, message(404, "Chat not found"))
                reply(ex, 200, gson.toJson(chat.snapshots))
            }
            method == "POST" && path == "/chat/tutor" -> {
                if (!user.subscription && user.balance <= 0) return reply(ex, 402, message(402, "No questions left"))
                val question = body.str("question") ?: ""
                val chat = body.str("chatId")?.let { id -> ownChats.find { it.id == id } ?: return reply(ex, 404, message(404, "Chat not found")) }
                    ?: Chat(newId(), user.id, "TUTOR", question, Instant.now().toString()).also { chats += it }
                val snapshot = answer(chat, question)
                chat.snapshots += snapshot
                spend(user)
                ex.responseHeaders.add("answerid", snapshot._id)
                ex.responseHeaders.add("chatid", chat.id)
                ex.responseHeaders.add("date", snapshot.createdAt)
                reply(ex, 200, snapshot.answer.final_answer, "text/plain")
            }
            method == "POST" && path == "/user/feedback" -> {
                val text = body.str("feedback")
                if (text.isNullOrBlank()) return reply(ex, 400, message(400, "Feedback is empty"))
                feedback += text
                reply(ex, 200, message(200, "Thank you for your feedback"))
            }
            method == "GET" && path == "/auth/log-out" -> {
                sessions.remove(ex.requestHeaders.getFirst("x-access-token"))
                reply(ex, 200, message(200, "Logged out"))
            }
            method == "DELETE" && path == "/user" -> {
                users.remove(user.email)
                chats.removeAll(ownChats.toSet())
                sessions.values.removeAll { it == user.id }
                reply(ex, 200, "")
            }
            method == "POST" && path == "/payment/verify/google" -> {
                if (body.str("productId") !in PRODUCTS || body.str("purchaseToken").isNullOrBlank()) {
                    return reply(ex, 400, gson.toJson(VerifyGoogleResponse("400", "Unknown purchase")))
                }
                user.subscription = true
                reply(ex, 200, gson.toJson(VerifyGoogleResponse("200", "Subscription active")))
            }
            else -> reply(ex, 404, message(404, "No such endpoint"))
        }
    }

    private fun sendCode(ex: HttpExchange, email: String) {
        val code = "%06d".format(Random.nextInt(1_000_000))
        val token = UUID.randomUUID().toString()
        pendingCodes[token] = email to code
        outbox += email to code
        println("Backend stand-in: code $code sent to $email")
        reply(ex, 200, gson.toJson(EmailRequestOTPResponse(token)))
    }

    /** Email: the request token and its code; phone and Google: a Firebase ID token. */
    private fun login(ex: HttpExchange, body: JsonObject) {
        val otp = body.str("otp")
        val token = body.str("token")
        val identity = if (otp != null) {
            pendingCodes[token]?.takeIf { it.second == otp }?.first?.also { pendingCodes.remove(token) }
        } else {
            (body.str("firebaseToken") ?: token)?.split(':', limit = 3)?.takeIf { it.size == 3 && it[0] == "firebase" }?.get(2)
        } ?: return reply(ex, 401, message(401, "Invalid code or token"))
        val user = users.getOrPut(identity) { User(newId(), identity) }
        val session = UUID.randomUUID().toString()
        sessions[session] = user.id
        ex.responseHeaders.add("Set-Cookie", "x-access-token=$session; Path=/")
        reply(ex, 200, gson.toJson(LoginResponse(200, "Logged in")))
    }

    private fun answer(chat: Chat, question: String): Snapshot {
        val id = newId()
        val now = Instant.now().toString()
        val stem = question.any { it.isDigit() }
        val answer = Answer(
            action = if (stem) "Solve" else "Explain",
            category = if (stem) "STEM" else "General",
            chat_id = chat.id,
            explanation = "You asked \"$question\". Split it into its parts, answer each part, then check the result against the question.",
            final_answer = "Answer to: $question",
            follow_ups = listOf("Explain \"$question\" more simply", "Give me a similar question"),
            main_step = "Split \"$question\" into parts",
            model = "backend stand-in",
            option_choice = "",
            question = question,
            resources = listOf(Resources("${url}resources/favicon.png", "Notes on this question", "${url}resources/$id")),
            steps = listOf(
                Steps("Read \"$question\" and note what it asks.", false, "Read the question", "To start"),
                Steps("Answer each part: Answer to: $question", false, "Answer each part", "Then")
            ),
            subject = if (stem) "Mathematics" else "General"
        )
        return Snapshot(question, answer, chat.id, id, now, now, 0, "", null)
    }

    private fun spend(user: User) {
        if (!user.subscription) user.balance--
    }

    private fun reply(ex: HttpExchange, code: Int, body: String, type: String = "application/json") {
        val bytes = body.toByteArray()
        ex.responseHeaders.set("Content-Type", type)
        ex.sendResponseHeaders(code, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        if (bytes.isNotEmpty()) ex.responseBody.write(bytes)
    }

    private fun message(code: Int, text: String) = gson.toJson(FeedBackResponse(code, text))

    private fun JsonObject.str(name: String): String? = get(name)?.takeUnless { it.isJsonNull }?.asString

    companion object {
        const val FREE_QUESTIONS = 3
        private const val PAGE_SIZE = 10
        private val PRODUCTS = setOf("answerai_yearly", "galmezo_monthly")

        private fun newId() = UUID.randomUUID().toString().replace("-", "").take(24)

        /** Width and height of a data-URL PNG that shows something; null when it does not decode or is one flat colour. */
        fun imageSize(dataUrl: String): Pair<Int, Int>? {
            val bytes = try {
                Base64.getMimeDecoder().decode(dataUrl.substringAfter("base64,"))
            } catch (e: IllegalArgumentException) {
                return null
            }
            val image = ImageIO.read(ByteArrayInputStream(bytes)) ?: return null
            val first = image.getRGB(0, 0)
            val flat = (0 until image.width).all { x -> (0 until image.height).all { y -> image.getRGB(x, y) == first } }
            return if (flat) null else image.width to image.height
        }

        fun start(port: Int = 0): BackendServer {
            val http = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
            val backend = BackendServer(http)
            http.createContext("/") { backend.handle(it) }
            http.executor = Executors.newCachedThreadPool { r -> Thread(r).apply { isDaemon = true } }
            http.start()
            return backend
        }

        @JvmStatic
        fun main(args: Array<String>) {
            val backend = start(args.firstOrNull()?.toInt() ?: 0)
            println("Backend stand-in listening on ${backend.url}")
            Thread.currentThread().join()
        }
    }
}
