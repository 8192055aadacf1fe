/*
 * Defines manrope, a FontFamily built from the single bundled font resource, which screens pass as
 * their fontFamily.
 */
package com.galmezo.app.ui.theme

import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import com.galmezo.app.R

val manrope = FontFamily(Font(R.font.manrope))
