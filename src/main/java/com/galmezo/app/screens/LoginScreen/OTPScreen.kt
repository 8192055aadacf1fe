package com.galmezo.app.screens.LoginScreen

import android.content.Intent
import android.net.Uri
import android.util.Log
import android.widget.Toast
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.ime
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.ClickableText
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.galmezo.app.ui.theme.manrope
import com.google.firebase.Firebase
import com.google.firebase.auth.PhoneAuthProvider
import com.google.firebase.auth.auth

@Composable
fun OTPScreen(
    email: String?,
    phone: String? = null,
    viewModel: OtpViewModel = viewModel(factory = OtpViewModel.Factory),
    modifier: Modifier = Modifier,
    onUserLoggedIn: () -> Unit = {}
) {
    val state by viewModel.state.collectAsState()
    val context = LocalContext.current
    val focusManager = LocalFocusManager.current
    val auth = Firebase.auth
    // Held only in composition memory; it stays null until sendPhoneNumber reports back and is
    // lost if this screen leaves composition.
    var verificationId by remember { mutableStateOf<String?>(null) }
    // Keyed on email, so sendOtp runs once per distinct email value and not on every
    // recomposition; a null email sends nothing here.
    LaunchedEffect(email) { email?.let {
        viewModel.sendOtp(email)
        Log.d("OTP", "Using email $it")
    }}
    // Keyed on phone in the same way; the callback stores the verification id that the next button
    // later needs to build the phone credential.
    LaunchedEffect(phone) { phone?.let {
        Log.d("OTP", "Using phone $it")
        viewModel.sendPhoneNumber(it, context){
            verificationId = it
        }
    }}
    // Keyed on the message itself, so the same message set twice in a row does not show a second
    // toast.
    LaunchedEffect(state.errorMessage) { state.errorMessage?.let {
        Toast.makeText(context, it, Toast.LENGTH_SHORT).show()
    }}
    // Runs when the flag changes and only navigates once it has become true.
    LaunchedEffect(state.isVerified) { if(state.isVerified) {
        onUserLoggedIn()
    } }

    Column(
        modifier = modifier
            .fillMaxSize()
            .padding(horizontal = 16.dp)
            .imePadding()
            .windowInsetsPadding(WindowInsets.ime)
            .pointerInput(Unit) {
                // Tapping anywhere outside a field clears focus, which also dismisses the
                // keyboard.
                detectTapGestures(onTap = {focusManager.clearFocus()})
            },
        verticalArrangement = Arrangement.Absolute.spacedBy(
            space = 20.dp,
            alignment = Alignment.Top
        ),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // Read from the collected state, so these values refresh on each recomposition after the
        // view model updates.
        val otpValues = state.otpValues
        val error = state.showError
        logo()
        Text(
            text = "Enter the verification\ncode we sent",
            color = Color.Black,
            fontSize = 30.sp,
            fontWeight = FontWeight.Normal,
            fontFamily = manrope,
            textAlign = TextAlign.Center,
            style = TextStyle(
                lineHeight = 40.sp
            )
        )
        // Resend follows the email path when an email is given; otherwise it asks again for a
        // phone code and replaces verificationId, so the id from the latest request is the one
        // verified.
        otpFieldsAndResentBtn(
            otpValues = otpValues,
            error = error,
            onOtpValueChange = viewModel::updateOtpValue,
            onOtpComplete = viewModel::verifyOtp,
            onResendClick = {
                if (email != null) {
                    viewModel.resendOtp(email)
                } else if (phone != null) {
                    viewModel.sendPhoneNumber(phone, context) { verificationId = it }
                }
            },
            loading = state.isLoading,
            enabled = state.isResendEnabled,
            resendTimerSeconds = state.resendTimerSecs
        )
        // The phone path joins the six field values into one code, e.g. ["1","2","3","4","5","6"]
        // gives "123456"; a tap before sendPhoneNumber has delivered verificationId does nothing.
        nextBtn(state.isNextButtonEnabled, onClick = {
            if (phone != null) {
                // Directly use verificationId for verification
                val credential = PhoneAuthProvider.getCredential(verificationId ?: return@nextBtn, state.otpValues.joinToString(""))
                // A non-null token is handed to the view model for the final check; a null token
                // only shows a toast and the user stays on this screen.
                viewModel.signInWithPhoneAuthCredential(credential) { token ->
                    if (token != null) {
                        Log.d("FirebaseToken", "Firebase token received")
                        viewModel.verifyTheOtpWith(token)
                    } else {
                        Toast.makeText(context, "Failed to retrieve token", Toast.LENGTH_SHORT).show()
                    }
                }
            } else {
                // The email path verifies with the values already held in the view model state.
                viewModel.verifyTheOTP()
            }
        })
        TermsAndPrivacy()
    }
}

/**
 *  A composable function that displays a row of OTP text fields.
 *
 *  @param count The number of OTP text fields to display.
 *  @param onUpdateOtpValuesByIndex Function to update an OTP value at a specific index and update the state.
 *  @param onOtpInputComplete Function to be called when the OTP input is complete.
 *  @param modifier Modifier for the component.
 *  @param otpValues A list of OTP values.
 *  @param isError Indicates whether the OTP input is in an error state.
 *  This function creates a row of text fields for entering OTP digits.
 *  It handles focus changes, backspace key events, and complete input.
 */
@Composable
fun OTPInputTextFields(
    count: Int, // The number of OTP text fields to display.
    onUpdateOtpValuesByIndex: (Int, String) -> Unit, // Function to update an OTP value at a specific index and update the state.
    onOtpInputComplete: () -> Unit, // Function to be called when the OTP input is complete.
    modifier: Modifier = Modifier, // Modifier for the component.
    otpValues: List<String> = List(count) { "" }, // A list of OTP values.
    isError: Boolean = false, // Indicates whether the OTP input is in an error state.
) {
    // Define list of focus requesters for each OTP input field
    val focusRequesters = List(count) { FocusRequester() }
    // Get current focus manager and keyboard controller
    val focusManager = LocalFocusManager.current // Manages focus among components
    // May be null when no software keyboard controller is available, so every call goes through ?.
    val keyboardController = LocalSoftwareKeyboardController.current // Controls the software keyboard

    Row(
        modifier = modifier
            .fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceEvenly, // Space OTP fields evenly
        verticalAlignment = Alignment.Top // Align fields at the top
    ) {
        // One field per entry in otpValues; focusRequesters has count entries, so otpValues must
        // not be longer than count or the index lookup throws.
        otpValues.forEachIndexed { index, value ->
            OutlinedTextField(
                value = value,
                modifier = Modifier
                    .weight(0.2f).padding(4.dp) // Allocate space and add padding around each field
                    .focusRequester(focusRequesters[index]) // Assign a specific focus requester to each field
                    .onKeyEvent { keyEvent ->
                        if (keyEvent.key == Key.Backspace) {
                            // Backspace on an empty field clears it and steps back one field; on
                            // the first field it only clears, because there is no earlier field to
                            // focus.
                            if (otpValues[index].isEmpty() && index > 0) {
                                // If backspace is pressed and field is empty, move focus to previous field
                                onUpdateOtpValuesByIndex(index, "")
                                focusRequesters[index - 1].requestFocus()
                            } else {
                                // If backspace is pressed and field is not empty, clear current field
                                onUpdateOtpValuesByIndex(index, "")
                            }
                            // Consuming the key stops the text field from also handling the
                            // backspace itself.
                            true // Return true to indicate event is consumed
                        } else false
                    },
                textStyle = TextStyle(
                    fontSize = MaterialTheme.typography.bodyLarge.fontSize, // Set font size
                    textAlign = TextAlign.Center // Center text horizontally
                ),
                isError = isError, // Set error state
                keyboardOptions = KeyboardOptions(
                    keyboardType = KeyboardType.Number, // Only allow number input
                    imeAction = if (index == count - 1) ImeAction.Done else ImeAction.Next // Change IME action for last field
                ),
                keyboardActions = KeyboardActions(
                    onDone = {
                        // Hide keyboard and clear focus on "Done"
                        keyboardController?.hide()
                        focusManager.clearFocus()
                        onOtpInputComplete() // Callback when OTP input is complete
                    },
                    onNext = {
                        // Move focus to next field on "Next"
                        if (index < count - 1) {
                            // The last field uses Done instead of Next, so this guard only matters
                            // if Next is still delivered there.
                            focusRequesters[index + 1].requestFocus()
                        }
                    }
                ),
                onValueChange = { newValue ->
                    if (newValue.length == count) {
                        // If pasting a full OTP code, split and fill all fields
                        otpValues.indices.forEach { i ->
                            onUpdateOtpValuesByIndex(
                                i,
                                if (i < newValue.length && newValue[i].isDigit()) newValue[i].toString() else ""
                            )
                        }
                        // By here each pasted character sits in its own field; a non-digit leaves
                        // that field empty, so "12a456" fills 1, 2, blank, 4, 5, 6 and completion
                        // still fires.
                        keyboardController?.hide()
                        onOtpInputComplete() // Trigger callback after pasting full code
                    } else if (newValue.length <= 1) {
                        // If typing a single character
                        onUpdateOtpValuesByIndex(index, newValue)
                        // An empty value stores "" and keeps focus here. Input of 2 to count-1
                        // characters, or more than count, is not stored at all and only moves
                        // focus on.
                        if (newValue.isNotEmpty()) {
                            if (index < count - 1) {
                                // Move focus to the next field
                                focusRequesters[index + 1].requestFocus()
                            } else {
                                // Hide keyboard and clear focus after last field
                                keyboardController?.hide()
                                focusManager.clearFocus()
                                // Completion can also be reached from the paste branch and from
                                // the effect below, so the callback may run more than once for one
                                // entry.
                                onOtpInputComplete() // Trigger callback after last character
                            }
                        }
                    } else if (index < count - 1) {
                        // If input is longer than 1 character, move focus to next field
                        focusRequesters[index + 1].requestFocus()
                    }
                },
                shape = RoundedCornerShape(10.dp), // Apply rounded corners to text field
            )
            // Each field has its own effect keyed on its value; whenever a value changes while all
            // fields are filled, completion runs again.
            LaunchedEffect(value) {
                // Finish input once every field is filled
                if(otpValues.all { it.isNotEmpty() }) {
                    focusManager.clearFocus()
                    onOtpInputComplete()
                }
            }
        }
    }
    // Automatically focus on the first field when the composable is initially displayed
    LaunchedEffect(Unit) {
        // Runs once when the row first enters composition, placing the cursor in the first field.
        focusRequesters.first().requestFocus()
    }
}

/**
 *  A composable function that displays an OTP input field consisting of multiple text boxes.
 *
 *  @param otpValues A list of OTP values.
 *  @param error Indicates whether the OTP input is in an error state.
 *  @param onUpdateOtpValuesByIndex Function to update an OTP value at a specific index and update the state.
 *  @param onOtpInputComplete Function to be called when the OTP input is complete.
 *  This function creates a row of text fields for entering OTP digits.
 */
@Composable
fun OtpInputTextfields(
    otpValues: List<String>,
    error: Boolean,
    onUpdateOtpValuesByIndex: (Int, String) -> Unit,
    onOtpInputComplete: () -> Unit
) {
    // The field count is fixed at six, so otpValues from the state must hold six entries.
    OTPInputTextFields(count = 6, onUpdateOtpValuesByIndex = onUpdateOtpValuesByIndex, onOtpInputComplete =  onOtpInputComplete, otpValues = otpValues, isError = error)
}

/**
 *  A composable function that displays a set of OTP input fields and a resend button.
 *
 *  @param otpValues A list of OTP values.
 *  @param error Indicates whether the OTP input is in an error state.
 *  @param onOtpValueChange Callback function called when an OTP value at a specific index changes.
 *  @param onOtpComplete Callback function called when the OTP input is complete.
 *  @param onResendClick Callback function called when the resend button is clicked.
 *  @param modifier Modifier for the component.
 *  @param loading Indicates whether the component is in a loading state.
 *  @param enabled Indicates whether the resend button is enabled.
 *  @param resendTimerSeconds The remaining time in seconds for the resend button to be enabled.
 */
@Composable
fun otpFieldsAndResentBtn(
    otpValues: List<String>,
    error: Boolean,
    onOtpValueChange: (Int, String) -> Unit,
    onOtpComplete: () -> Unit,
    onResendClick: () -> Unit,
    modifier: Modifier = Modifier,
    loading: Boolean,
    enabled: Boolean,
    resendTimerSeconds: Int
) {
    // Column to arrange the children vertically
    Column(
        modifier = modifier,
        horizontalAlignment = Alignment.CenterHorizontally, // Align items horizontally to the center
        verticalArrangement = Arrangement.Top // Align items to the top of the column
    ) {
        // OTP input text fields composable, takes OTP values, error state, and callbacks
        OtpInputTextfields(
            otpValues = otpValues,
            error = error,
            onUpdateOtpValuesByIndex = onOtpValueChange,
            onOtpInputComplete = onOtpComplete,
        )
        // Resend button composable, takes remaining timer seconds, click callback, enabled state, and loading state
        resendBtn(
            secondsRemaining = resendTimerSeconds,
            onClick = onResendClick,
            isEnabled = enabled,
            loading = loading,
        )
    }
}

/**
 * Composable function that displays a text with "By creating an account, You agree to Terms of Use and Privacy Policy".
 * The text includes clickable links for redirecting to corresponding web pages.
 */
@Composable
fun TermsAndPrivacy() {
    // Context for starting activities
    val context = LocalContext.current
    // Annotated string for styling and interactivity
    val annotatedText = buildAnnotatedString {
        // Appending plain text
        append("By creating an account, You agree to ")
        // The same blue is used for the resend button text.
        val blueColor = Color(0xFF392BFF)
        val termsOfUse = "Terms of Use"
        val privacyPolicy = "Privacy Policy"

        // Appending clickable "Terms of Use"
        withStyle(style = SpanStyle(color = blueColor)) {
            // The "URL" tag is the key the click handler searches for; the annotation item becomes
            // the URI that is opened.
            pushStringAnnotation(tag = "URL", annotation = "https://company.example/terms-of-use")
            append(termsOfUse)
            pop()
        }

        append(" and ")

        // Appending clickable "Privacy Policy"
        withStyle(style = SpanStyle(color = blueColor)) {
            pushStringAnnotation(tag = "URL", annotation = "https://company.example/privacy-policy")
            append(privacyPolicy)
            pop()
        }
    }

    // Clickable text for handling interactions
    ClickableText(
        text = annotatedText,
        style = TextStyle(
            color = Color.Black,
            fontSize = 12.sp,
            fontWeight = FontWeight.Normal,
            fontFamily = manrope,
            textAlign = TextAlign.Center
        ),
        onClick = { offset ->
            // Getting annotation and starting activity on click
            annotatedText.getStringAnnotations(tag = "URL", start = offset, end = offset)
                .firstOrNull()?.let { annotation ->
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(annotation.item))
                    // The view intent is resolved by whatever app handles the link, usually a
                    // browser.
                    context.startActivity(intent)
                }
        }
    )
}

/**
 * Resend button whose label shows a countdown while a resend is not yet allowed.
 */
@Composable
fun resendBtn(
    secondsRemaining: Int,
    onClick: () -> Unit,
    isEnabled: Boolean,
    loading: Boolean = false
) {
    Button(
        onClick = onClick,
        enabled = isEnabled,
        colors = ButtonDefaults.buttonColors(
            containerColor = Color.Transparent,
            contentColor =  Color(0xFF392BFF)
        )
    ) {
        // The countdown shows only while seconds remain and resend is disabled, e.g. 30 seconds
        // and disabled gives "Resend in 30s"; otherwise the label reads "Resend Code".
        Text(
            text = if (secondsRemaining > 0 && !isEnabled) "Resend in ${secondsRemaining}s" else "Resend Code",
            fontSize = 16.sp,
            fontWeight = FontWeight.Normal,
            fontFamily = manrope,
        )
    }
}

@Preview
@Composable
fun OTPScreenPreview() {
    // Passing an email makes the preview take the email path, so the effect keyed on email calls
    // sendOtp.
    OTPScreen("user@example.com", null)
}
