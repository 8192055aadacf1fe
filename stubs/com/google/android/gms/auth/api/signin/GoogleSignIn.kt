// Stand-in for Google Sign-In (com.google.android.gms.auth.api.signin), which needs Google Play
// services: only the members the app calls. The sign-in screen's activity result carries the
// chosen account as the extra "email"; the account's ID token names it ("google:<email>"). No
// result or no account fails with the real ApiException (status 12501, sign-in cancelled).
package com.google.android.gms.auth.api.signin

import android.content.Context
import android.content.Intent
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.Status
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

object GoogleSignIn {
    const val EXTRA_EMAIL = "email"

    @JvmStatic
    fun getClient(context: Context, options: GoogleSignInOptions) = GoogleSignInClient(context)

    @JvmStatic
    fun getSignedInAccountFromIntent(data: Intent?): Task<GoogleSignInAccount> {
        val email = data?.getStringExtra(EXTRA_EMAIL) ?: return Tasks.forException(ApiException(Status(12501)))
        // The real ID token is a signed JWT issued by Google; here it is plain text naming the
        // email.
        return Tasks.forResult(GoogleSignInAccount("google:$email"))
    }
}

class GoogleSignInClient(private val context: Context) {
    val signInIntent: Intent
        get() = Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN").setPackage(context.packageName)
}

class GoogleSignInAccount(val idToken: String?)

class GoogleSignInOptions private constructor() {
    class Builder(options: GoogleSignInOptions) {
        fun requestIdToken(serverClientId: String) = this
        fun requestEmail() = this
        fun build() = GoogleSignInOptions()
    }

    companion object {
        @JvmField
        val DEFAULT_SIGN_IN = GoogleSignInOptions()
    }
}
