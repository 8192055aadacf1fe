// Stand-in for Firebase Auth (com.google.firebase.auth), which is not served here: only the
// members the app calls. A Google credential carries the ID token of the Google Sign-In stand-in
// ("google:<email>"); a phone credential must carry the code made for its verification id. The
// signed-in user's ID token names that user ("firebase:<uid>:<email or phone>") so the backend
// stand-in can read who it is. A number given an auto-retrieved code (as a test may set) is
// verified without typing it. Tasks are the real play-services Task.
package com.google.firebase.auth

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.Firebase
import com.google.firebase.FirebaseException
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit
import kotlin.random.Random

/**
 * Fakes Firebase phone and Google sign-in in memory: sign-in and token tasks are already complete
 * when returned and are checked against local maps, where the real library asks Firebase servers
 * and finishes its tasks later.
 */
val Firebase.auth: FirebaseAuth
    get() = FirebaseAuth.getInstance()

class FirebaseAuth private constructor() {
    val firebaseAuthSettings = FirebaseAuthSettings()

    @Volatile
    var currentUser: FirebaseUser? = null
        private set

    fun signInWithCredential(credential: AuthCredential): Task<AuthResult> {
        val user = when (credential) {
            is PhoneAuthCredential -> PhoneAuthProvider.sentCodes[credential.verificationId]
                ?.takeIf { it.second == credential.smsCode }
                ?.let { FirebaseUser("phone-${it.first}", null, it.first) }
            is GoogleAuthCredential -> credential.idToken?.takeIf { it.startsWith("google:") }
                ?.let { FirebaseUser("google-${it.removePrefix("google:")}", it.removePrefix("google:"), null) }
            else -> null
        } ?: return Tasks.forException(FirebaseException("The credential is invalid or the code is wrong."))
        currentUser = user
        return Tasks.forResult(AuthResult(user))
    }

    companion object {
        private val instance = FirebaseAuth()

        @JvmStatic
        fun getInstance(): FirebaseAuth = instance
    }
}

/** A number given a code here is verified at once, as if the code had been read from the SMS. */
class FirebaseAuthSettings {
    internal val autoRetrievedCodes = ConcurrentHashMap<String, String>()

    fun setAutoRetrievedSmsCodeForPhoneNumber(phoneNumber: String, smsCode: String) {
        autoRetrievedCodes[phoneNumber] = smsCode
    }
}

class FirebaseUser(val uid: String, val email: String?, val phoneNumber: String?) {
    /**
     * forceRefresh is ignored and the token is a plain string, where Firebase returns a signed
     * JWT.
     */
    fun getIdToken(forceRefresh: Boolean): Task<GetTokenResult> =
        Tasks.forResult(GetTokenResult("firebase:$uid:${email ?: phoneNumber}"))
}

class GetTokenResult(val token: String?)

class AuthResult(val user: FirebaseUser?)

open class AuthCredential

class GoogleAuthCredential(val idToken: String?) : AuthCredential()

class PhoneAuthCredential(val verificationId: String, val smsCode: String) : AuthCredential()

object GoogleAuthProvider {
    @JvmStatic
    fun getCredential(idToken: String?, accessToken: String?): AuthCredential = GoogleAuthCredential(idToken)
}

class PhoneAuthOptions private constructor(
    val phoneNumber: String,
    val callbacks: PhoneAuthProvider.OnVerificationStateChangedCallbacks
) {
    class Builder(private val auth: FirebaseAuth) {
        private var phoneNumber = ""
        private var callbacks: PhoneAuthProvider.OnVerificationStateChangedCallbacks? = null

        fun setPhoneNumber(phoneNumber: String) = apply { this.phoneNumber = phoneNumber }
        /**
         * The timeout is ignored, whereas the real builder uses it as the wait for SMS
         * auto-retrieval.
         */
        fun setTimeout(timeout: Long, unit: TimeUnit) = this
        fun setActivity(activity: Activity) = this
        fun setCallbacks(callbacks: PhoneAuthProvider.OnVerificationStateChangedCallbacks) = apply { this.callbacks = callbacks }
        fun build() = PhoneAuthOptions(phoneNumber, requireNotNull(callbacks))
    }

    companion object {
        @JvmStatic
        fun newBuilder(auth: FirebaseAuth) = Builder(auth)
    }
}

object PhoneAuthProvider {
    /** Every code sent: verification id to (phone number, code). */
    val sentCodes = ConcurrentHashMap<String, Pair<String, String>>()

    @JvmStatic
    fun verifyPhoneNumber(options: PhoneAuthOptions) {
        val verificationId = UUID.randomUUID().toString()
        val autoCode = FirebaseAuth.getInstance().firebaseAuthSettings.autoRetrievedCodes[options.phoneNumber]
        val code = autoCode ?: "%06d".format(Random.nextInt(1_000_000))
        sentCodes[verificationId] = options.phoneNumber to code
        Log.i("PhoneAuthProvider", "SMS code $code for ${options.phoneNumber}")
        // No SMS is sent and onVerificationFailed is never called, unlike the real provider.
        Handler(Looper.getMainLooper()).post {
            options.callbacks.onCodeSent(verificationId, ForceResendingToken())
            if (autoCode != null) options.callbacks.onVerificationCompleted(PhoneAuthCredential(verificationId, code))
        }
    }

    @JvmStatic
    fun getCredential(verificationId: String, smsCode: String) = PhoneAuthCredential(verificationId, smsCode)

    abstract class OnVerificationStateChangedCallbacks {
        abstract fun onVerificationCompleted(credential: PhoneAuthCredential)
        abstract fun onVerificationFailed(e: FirebaseException)
        open fun onCodeSent(verificationId: String, token: ForceResendingToken) {}
    }

    class ForceResendingToken
}
