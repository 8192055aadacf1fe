/*
 * Draws a phone-number field with a tappable flag and dialing-code prefix, plus a dialog for
 * picking the region, using libphonenumber for dialing codes and validity. The text is hoisted to
 * the caller, but the selected region lives in remembered state inside the field. When a region is
 * picked, the dialog reports it upward, the field passes the dialing code and region to the
 * caller, and only then updates its own state and closes. The preview example owns the text and
 * region and rechecks validity with isPhoneNumberValid whenever either changes.
 */
package com.galmezo.app.screens.phoneTextfield

import android.util.Log
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.google.i18n.phonenumbers.NumberParseException
import com.google.i18n.phonenumbers.PhoneNumberUtil

@Composable
fun PhoneTextFieldWithCountryPicker(
    phoneNumber: String,
    onPhoneNumberChange: (String) -> Unit,
    onCountryCodeChanged: (String, String) -> Unit,
    ) {
    val phoneUtil = PhoneNumberUtil.getInstance()
    // The caller hears of a region only after a pick, so its own starting region must match this
    // "US" default, as the preview's "US" and "1" do.
    var selectedCountryCode by remember { mutableStateOf("US") } // Default region
    var showCountryPicker by remember { mutableStateOf(false) }


    // The region is turned into its numeric dialing code on every recomposition, so "US" gives 1
    // and the prefix shows "+1".
    val countryCodeText = "+" + phoneUtil.getCountryCodeForRegion(selectedCountryCode).toString()

    Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
        // Country Code Picker
        val flag = getCountryEmoji(selectedCountryCode)
        val flagAndCountryCode = "$flag $countryCodeText"
        Text(
            text = flagAndCountryCode,
            modifier = Modifier
                .clickable { showCountryPicker = true }
                .padding(top = 7.dp, end = 8.dp)
                .align(Alignment.CenterVertically))
        // Phone Number Input Field
        OutlinedTextField(
            value = phoneNumber,
            onValueChange = onPhoneNumberChange,
            modifier = Modifier
                .width(350.dp)
                .height(60.dp)
                .align(Alignment.CenterVertically),
            label = { Text("Phone Number") },
            colors = OutlinedTextFieldDefaults.colors(
                focusedContainerColor = Color.White,
                unfocusedContainerColor = Color.White,
                focusedBorderColor = Color(0xFF9BA5BE),
                unfocusedBorderColor = Color(0xFF9BA5BE)
            ),
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone),
            shape = RoundedCornerShape(12.dp)
        )
    }
    // Show country picker dialog
    if (showCountryPicker) {
        // The caller gets the dialing code without the "+" and then the region, for example ("44",
        // "GB"). Local state changes after that call, and the dialog closes last.
        CountryCodePickerDialog(
            onCountrySelected = { newCountryCode ->
                onCountryCodeChanged(
                    phoneUtil.getCountryCodeForRegion(newCountryCode).toString(),
                    newCountryCode
                )
                selectedCountryCode = newCountryCode

                showCountryPicker = false
            },
            onDismiss = { showCountryPicker = false }
        )
    }
}

@Composable
fun CountryCodePickerDialog(
    onCountrySelected: (String) -> Unit,
    onDismiss: () -> Unit
) {
    val phoneUtil = PhoneNumberUtil.getInstance()
    // The supported-region set is copied to a list so the lazy column can iterate it. Its order is
    // the set's iteration order, because nothing here sorts it.
    val countries = phoneUtil.supportedRegions.toList()

    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(onClick = onDismiss) {
                // This button only dismisses, exactly like tapping outside, and leaves the current
                // region unchanged.
                Text("Close")
            }
        },
        title = { Text("Select Country Code") },
        text = {
            LazyColumn {
                // Each region becomes its own lazy item. A click only reports the code, so the
                // dialog stays open unless onCountrySelected hides it.
                for (countryCode in countries) {
                    item {
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .clickable {
                                    onCountrySelected(countryCode)
                                }
                                .padding(8.dp),
                            horizontalArrangement = Arrangement.Start,
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            val flag = getCountryEmoji(countryCode)
                            val flagAndCountryCode = "$flag $countryCode"
                            Text(flagAndCountryCode)
                        }
                    }
                }
            }
        }
    )
}


fun getCountryEmoji(countryCode: String): String {
    // Each letter becomes a regional indicator symbol by offsetting from 'A' (0x41) to U+1F1E6.
    // For "US", 'U' (0x55) gives 0x1F1FA and 'S' (0x53) gives 0x1F1F8, and the pair renders as one
    // flag. The input needs at least two characters or codePointAt throws, and only uppercase A–Z
    // map into the indicator range.
    val firstLetter = Character.codePointAt(countryCode, 0) - 0x41 + 0x1F1E6
    val secondLetter = Character.codePointAt(countryCode, 1) - 0x41 + 0x1F1E6
    return String(Character.toChars(firstLetter)) + String(Character.toChars(secondLetter))
}

@Composable
@Preview
fun PhoneInputExample() {
    // The text starts empty, and an empty string fails parsing, so the initial false validity
    // agrees with it.
    var phoneNumber by remember { mutableStateOf("") }
    var selectedCountryNumber by remember { mutableStateOf("1") } // Default selected country code
    var selectedCountryRegion by remember { mutableStateOf("US") } // Default selected region
    // Validity is recomputed when the text or the region changes.
    var isValidNumber by remember { mutableStateOf(false) }

    Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        PhoneTextFieldWithCountryPicker(
            phoneNumber = phoneNumber,
            onPhoneNumberChange = { newPhoneNumber ->
                phoneNumber = newPhoneNumber
                isValidNumber = isPhoneNumberValid(phoneNumber, selectedCountryRegion)
                Log.d("textfield Number ",phoneNumber)
            },
            onCountryCodeChanged = { newCountryNumber, newCountryRegion ->
                selectedCountryNumber = newCountryNumber
                selectedCountryRegion = newCountryRegion
                isValidNumber = isPhoneNumberValid(phoneNumber, newCountryRegion)
            }
        )

        if (isValidNumber) {
            Text("it is a valid number ")
        } else {
            Text("it is an invalid number")
        }
    }
}

// Function to check if the phone number is valid
fun isPhoneNumberValid(phoneNumber: String, regionCode: String): Boolean {
    val phoneUtil = PhoneNumberUtil.getInstance()
    return try {
        // The region acts as the default for numbers typed without a leading "+". A number written
        // with "+" carries its own country code.
        val phoneNumberProto = phoneUtil.parse(phoneNumber, regionCode)
        phoneUtil.isValidNumber(phoneNumberProto)
    } catch (e: NumberParseException) {
        // Unparseable input, such as empty or non-numeric text, is reported as invalid instead of
        // throwing into the UI.
        false
    }
}

@Preview
@Composable
private fun Preview_PhoneInputExample() {
    PhoneInputExample()
}
