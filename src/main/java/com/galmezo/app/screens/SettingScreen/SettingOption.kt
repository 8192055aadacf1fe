/*
 * Defines the fixed set of settings menu entries, each pairing a display title with a filled
 * Material icon.
 */
package com.galmezo.app.screens.SettingScreen

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Chat
import androidx.compose.material.icons.filled.Contacts
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.PowerSettingsNew
import androidx.compose.material.icons.filled.PrivacyTip
import androidx.compose.material.icons.filled.QuestionMark
import androidx.compose.ui.graphics.vector.ImageVector

/**
 * values() and entries return these constants in declaration order, from FEEDBACK first to LOGOUT
 * last, and each constant's title is a fixed English string, not a localized resource.
 */
enum class SettingOption(val title: String,val icon: ImageVector) {
    FEEDBACK(title = "Feedback", icon = Icons.Filled.Chat),
    PRIVACY(title = "Privacy Policy", icon = Icons.Filled.PrivacyTip),
    TERMS(title = "Terms Of Use", icon = Icons.Filled.Lock),
    CONTACT(title = "Contact Support", icon = Icons.Filled.Contacts),
    FAQ(title = "FAQ", icon = Icons.Filled.QuestionMark),
    DELETE(title = "Delete Account", icon =  Icons.Filled.Delete),
    LOGOUT(title = "Logout", icon =  Icons.Filled.PowerSettingsNew)
}
