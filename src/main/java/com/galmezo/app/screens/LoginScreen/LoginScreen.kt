/*
 * Runs the login flow: LoginApp hosts a navigation graph with a Login destination, where
 * LoginScreen collects an email or phone number, and an OTP destination that passes that value to
 * OTPScreen. LoginScreen reads every field and validity flag from LoginViewModel's uiState flow
 * and sends each edit back through the model, so what the fields show is whatever the model last
 * emitted. The entered identifier goes up through the didEnterEmailorPhone callback into state
 * that LoginApp remembers, and the OTP destination reads it from there. A separate Google path
 * runs the Google sign-in activity, trades its ID token for a Firebase ID token in
 * firebaseAuthWithGoogle, passes that to the model and then reports success. The remaining
 * composables are styled pieces for the logo, divider and buttons.
 */
package com.galmezo.app.screens.LoginScreen

import android.util.Log
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.ime
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowLeft
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import androidx.navigation.NavHostController
import com.galmezo.app.screens.phoneTextfield.PhoneTextFieldWithCountryPicker
import com.galmezo.app.screens.phoneTextfield.isPhoneNumberValid
import com.galmezo.app.ui.theme.manrope
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.GoogleAuthProvider
import com.galmezo.app.R

/**
 * Transparent top bar whose only content is a back arrow, drawn only when canNavigateBack is true;
 * LoginApp passes true once OTP has been pushed above Login, so the start destination shows no
 * arrow.
 */
@Composable
fun LoginScreenAppBar(
    currentScreen: LoginAppScreen,
    canNavigateBack: Boolean,
    navigateUp: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val backgroundColor = MaterialTheme.colorScheme.background
    TopAppBar(
        title = { "" },
        modifier = modifier,
        navigationIcon = {
            if (canNavigateBack) {
                // navigateUp is supplied by LoginApp and pops the back stack, returning from OTP
                // to Login.
                IconButton(onClick = navigateUp) {
                    Icon(
                        imageVector = Icons.Filled.KeyboardArrowLeft,
                        contentDescription = "Back"
                    )
                }
            }
        },
        colors = TopAppBarDefaults.topAppBarColors(
            containerColor = Color.Transparent, // Background of the top app bar
            navigationIconContentColor = Color.Black // Color of the back icon
        )
    )
}

/**
 * onLoginSuccess is reached by two routes: the Google sign-in chain inside LoginScreen and the
 * completion callback of OTPScreen. The default navController is remembered here, so callers only
 * pass one when they need to control navigation from outside.
 */
@Composable
fun LoginApp(
    navController: NavHostController = rememberNavController(),
    onLoginSuccess: () -> Unit
) {
    // Holds either the email or the full phone number built by LoginScreen; it lives here rather
    // than in a destination so it is still available after navigating to OTP.
    var userEmail by remember { mutableStateOf("") }
    // Decides which OTPScreen parameter receives userEmail.
    var isAnEmail by remember { mutableStateOf(true) }

    // Observing the back stack as state makes currentScreen and canNavigateBack recompute on every
    // navigation.
    val backStackEntry by navController.currentBackStackEntryAsState()
    // Before the first entry exists the route is null and Login is used; valueOf throws for any
    // route that is not an enum constant name, so every destination must be registered under a
    // LoginAppScreen name.
    val currentScreen = LoginAppScreen.valueOf(
        backStackEntry?.destination?.route ?: LoginAppScreen.Login.name
    )

    // Root Box to enforce top-start alignment
    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.TopStart
    ) {
        // The column scrolls vertically, so the app bar and the hosted screen scroll together when
        // the content is taller than the window.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // App Bar
            LoginScreenAppBar(
                currentScreen = currentScreen,
                canNavigateBack = navController.previousBackStackEntry != null,
                navigateUp = { navController.navigateUp() }
            )

            NavHost(
                navController = navController,
                startDestination = LoginAppScreen.Login.name,
                modifier = Modifier.fillMaxSize()
            ) {
                // The callback navigates and then stores the identifier; both writes happen in the
                // same event before recomposition, so the OTP destination sees the new values the
                // first time it composes.
                composable(LoginAppScreen.Login.name) {
                    LoginScreen(
                        didEnterEmailorPhone = { email, isEmail ->
                            navController.navigate(LoginAppScreen.OTP.name)
                            userEmail = email
                            isAnEmail = isEmail },
                        onUserLoggedIn = { onLoginSuccess() }
                    )
                }
                composable(LoginAppScreen.OTP.name) {
                    // Exactly one of OTPScreen's first two arguments is non-null: an email goes in
                    // the first, a phone number in the form "+<country code><number>" in the
                    // second.
                    if (isAnEmail){
                        OTPScreen(userEmail,null) { onLoginSuccess() }
                    } else {
                        OTPScreen(null,userEmail) { onLoginSuccess() }
                    }

            }
        }
    }
}}

/**
 * With the default argument, the model is obtained through LoginViewModel.Factory from the nearest
 * ViewModelStoreOwner; inside LoginApp's NavHost that is the Login back stack entry, so the model
 * survives recomposition and a return from OTP.
 */
@Composable
fun LoginScreen(
    model:LoginViewModel = viewModel(factory = LoginViewModel.Factory),
    modifier: Modifier = Modifier,
    didEnterEmailorPhone: (String, Boolean) -> Unit,
    onUserLoggedIn: () -> Unit
) {
// Each emission of uiState recomposes this screen; all field values, validity flags and the
// selected input method below are read from this snapshot.
val uiState by model.uiState.collectAsState()

    val focusManager = LocalFocusManager.current
    val context = LocalContext.current

    // Initialize FirebaseAuth
    val auth = FirebaseAuth.getInstance()

    // Both the sign-in options and the client are remembered, so they are built once and not on
    // every recomposition.
    val gso = remember {
        GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestIdToken("YOUR_WEB_CLIENT_ID.apps.googleusercontent.com")

                // TODO:  Replace with your web client ID
            .requestEmail()
            .build()
    }

    val googleSignInClient = remember {
        GoogleSignIn.getClient(context, gso)
    }

    // Receives the result of the Google sign-in activity started by the Google button.
    val signInLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.StartActivityForResult()
    ) { result ->
        val task = GoogleSignIn.getSignedInAccountFromIntent(result.data)
        // getResult throws ApiException when sign-in was cancelled or failed; only that exception
        // is caught, and it ends the flow with a log line.
        try {
            // Google Sign In was successful, authenticate with Firebase
            val account = task.getResult(ApiException::class.java)
            // Each step runs only if the previous one succeeded: Google ID token, then Firebase
            // sign-in, then a Firebase ID token, then model.logUserInWithToken, then
            // onUserLoggedIn.
            firebaseAuthWithGoogle(account.idToken!!, auth) {token ->
                Log.d("GoogleSignIn", "signInWithCredential:success")
                // The model's callback value is logged and then onUserLoggedIn fires, which
                // LoginApp maps to onLoginSuccess.
                model.logUserInWithToken(token) {
                    Log.d("GoogleSignIn", "JWT Token: $it")
                    onUserLoggedIn()

                }

            }
        } catch (e: ApiException) {
            // Google Sign In failed
            Log.w("GoogleSignIn", "Google sign in failed", e)
        }
    }

    // Root Box to enforce top-start alignment
    Box(
        modifier = modifier.fillMaxSize(),
        contentAlignment = Alignment.TopStart
    ) {
        // pointerInput is keyed on Unit, so the tap detector is installed once; a tap on empty
        // space clears focus and hides the keyboard, while taps consumed by the text fields and
        // buttons do not reach it.
        Column(
            modifier = modifier
                .fillMaxSize()
                .padding(horizontal = 16.dp)
                .imePadding()
                .windowInsetsPadding(WindowInsets.ime)
                .pointerInput(Unit) {
                    detectTapGestures(onTap = { focusManager.clearFocus() })
                }, // Added keyboard padding
            verticalArrangement = Arrangement.spacedBy(20.dp, alignment = Alignment.Top),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // logo
            logo()

            // Title Text
            Text(
                text = "Log in for endless\nAnswers.",
                color = Color.Black,
                fontSize = 35.sp,
                fontWeight = FontWeight.Normal,
                fontFamily = manrope,
                textAlign = TextAlign.Center,
                style = TextStyle(
                    lineHeight = 40.sp
                )
            )

            // The email field or the phone field is shown depending on isEmailSelected, which
            // StartWithButton flips through the model.
            if (uiState.isEmailSelected){
                // The field is controlled: typed text appears only after updateEmail causes
                // uiState to emit the new email.
                OutlinedTextField(
                    value = uiState.email,
                    onValueChange = { model.updateEmail(it) },
                    modifier = Modifier
                        .width(350.dp)
                        .height(60.dp),
                    label = { Text("Email") },
                    keyboardOptions = KeyboardOptions.Default.copy(
                        keyboardType = KeyboardType.Text,
                        imeAction = ImeAction.Done
                    ),
                    shape = RoundedCornerShape(12.dp),
                    colors = OutlinedTextFieldDefaults.colors(
                        focusedContainerColor = Color.White,
                        unfocusedContainerColor = Color.White,
                        focusedBorderColor = Color(0xFF9BA5BE),
                        unfocusedBorderColor = Color(0xFF9BA5BE),
                    )
                )} else{
                    // Phone Text Field
                    var selectedCountryRegion by remember {
                        // This state is remembered inside the else branch, so it leaves the
                        // composition whenever the email field is shown; switching back to phone
                        // resets the region to "US", while the model's countryNumber is not reset
                        // here.
                        mutableStateOf("US")
                    }
                    // Arguments in order are the current phone text, the text-change handler and
                    // the country-change handler, which receives the dialling number and the
                    // region code.
                    PhoneTextFieldWithCountryPicker(
                        uiState.phone,
                        { model.updatePhone(it)
                            Log.d("full text",it)
                            // Validity is computed with the region selected at the moment the text
                            // changes, and again when the region changes.
                            model.updatePhoneValidity(isPhoneNumberValid(it, selectedCountryRegion))
                        },
                        {number, region ->
                        model.updateCountryCode(number)
                        // The region parameter is used for validation directly, while
                        // uiState.phone is the text from the snapshot this lambda was composed
                        // with.
                        selectedCountryRegion = region
                        model.updatePhoneValidity(isPhoneNumberValid(uiState.phone, region))
                        },
                        )
                        }

                // Next Button
                nextBtn(uiState.isEmailValid || uiState.isPhoneValid) {
                    // The button is enabled when either validity flag is true, and the branch
                    // follows the currently selected input method.
                    if (uiState.isEmailSelected) {
                        didEnterEmailorPhone(uiState.email, true)
                        Log.d("phone", "phone: ${uiState.phone}")
                    } else {
                        Log.d("Phone","+${uiState.countryNumber}${uiState.phone}")
                        // The country number and the local number are joined behind a plus sign:
                        // countryNumber "44" with phone "123456" gives "+44123456".
                        didEnterEmailorPhone("+${uiState.countryNumber}${uiState.phone}", false)
                        Log.d("loginScreen", "phone: ${uiState.phone}")
                    }
                }

                // horizontal line
                horizontalLine()
                // Sign in with google btn
                signInWithGoogle {
                    // The result of this intent comes back through signInLauncher's callback
                    // above.
                    val signInIntent = googleSignInClient.signInIntent
                    signInLauncher.launch(signInIntent)
                }
                // Start with email or phone btn
                StartWithButton(uiState.isEmailSelected) {
                    // toggleInputMethod flips isEmailSelected in the model, and the field swap
                    // happens on the next uiState emission.
                    model.toggleInputMethod()
                }
            }
        }
    }

/**
 * Signs in to Firebase with the Google ID token and passes on the Firebase ID token
 */
private fun firebaseAuthWithGoogle(idToken: String, auth: FirebaseAuth, didGetFirebaseToken: (String) -> Unit) {
    // Only the Google ID token is used; the access token argument is null.
    val credential = GoogleAuthProvider.getCredential(idToken, null)
    auth.signInWithCredential(credential)
        .addOnCompleteListener { authTask ->
            if (authTask.isSuccessful) {
                // Sign-in success
                val firebaseUser = auth.currentUser
                // getIdToken(true) forces a fresh token from the server rather than a cached one.
                // If currentUser is null, or any step fails, only a warning is logged and
                // didGetFirebaseToken is never called, so the screen stays as it is.
                firebaseUser?.getIdToken(true)?.addOnSuccessListener { result ->
                    val token = result.token
                    // toString turns a null token into the text "null" instead of failing.
                    didGetFirebaseToken(token.toString())
                }?.addOnFailureListener { exception ->
                    Log.w("GoogleSignIn", "Failed to retrieve JWT", exception)
                }
            } else {
                // Sign-in failed
                Log.w("GoogleSignIn", "signInWithCredential:failure", authTask.exception)
            }
        }
}

@Composable
fun logo() {
    // The logo is scaled to fill a 200 by 50 dp box and cropped where its aspect ratio differs.
    Image(
        painter = painterResource(id = R.drawable.logo),
        contentDescription = "App Logo",
        modifier = Modifier.size(200.dp, 50.dp),
        contentScale = ContentScale.Crop
    )
}

@Composable
fun nextBtn(isEnabled: Boolean, onClick: () -> Unit) {
    // The container and border colours follow isEnabled, so the button looks active only once the
    // input is valid.
    Button(
        onClick = { onClick() },
        modifier = Modifier
            .width(350.dp)
            .height(60.dp),
        enabled = isEnabled,
        shape = RoundedCornerShape(12.dp),
        colors = ButtonDefaults.buttonColors(
            containerColor = Color(if (isEnabled)0xFF6150EF else 0xFFEFF1F6),
        ),
        border = BorderStroke(1.dp,Color( if (isEnabled) 0xFF9692F7 else 0xFF8C97B5))) {
        // The label colour follows the same isEnabled switch as the button colours.
        Text(
            text = "Next",
            color = Color(if (isEnabled)0xFFFFFFFF else 0xFF878FA4), // Text color for enabled state
            fontSize = 16.sp,
            fontWeight = FontWeight.Normal,
            fontFamily = manrope
        )
    }}

@Composable
fun horizontalLine(){
    // The divider spans the full width less 40 dp on each side, and uses the same grey as the text
    // field borders.
    HorizontalDivider(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 40.dp),
        thickness = 1.dp,
        color = Color(0xFF9BA5BE)
    )}

@Composable
fun signInWithGoogle(didSelectSignInWithGoogle:()->Unit){
    // The container is the primary purple at 5% alpha, which gives a faint tint behind the black
    // label.
    Button(
        onClick = { didSelectSignInWithGoogle() },
        modifier = Modifier
            .width(350.dp)
            .height(60.dp),
        shape = RoundedCornerShape(12.dp),
        colors = ButtonDefaults.buttonColors(
            containerColor = Color(0xFF6150EF).copy(alpha = 0.05f),

        ),
        border = BorderStroke(1.dp, Color(0xFF9692F7))
    ) {
        Text(
            text = "Sign In with Google",
            color = Color.Black,
            fontSize = 16.sp,
            fontWeight = FontWeight.Normal,
            fontFamily = manrope
        )
    } }

@Composable
fun StartWithButton(isEmailSelected: Boolean, onClick:()->Unit){
    // onClick is passed straight through; LoginScreen uses it to switch between the email and
    // phone fields.
    Button(
        onClick = onClick,
        modifier = Modifier
            .width(350.dp)
            .height(60.dp),
        shape = RoundedCornerShape(12.dp),
        colors = ButtonDefaults.buttonColors(
            containerColor = Color.White.copy(alpha = 0.05f),

            ),
        border = BorderStroke(1.dp, Color(0xFF9BA5BE))
    ) {
        Text(
            text = "Start with Email or Phone",
            color = Color.Black,
            fontSize = 16.sp,
            fontWeight = FontWeight.Normal,
            fontFamily = manrope
        )
    } }
