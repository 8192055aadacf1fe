/*
 * Shows one caller-supplied string as bold, black 18sp manrope text inside a column padded 12dp on
 * each side and 8dp above and below.
 */
package com.galmezo.app.screens.Snapshot

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.galmezo.app.ui.theme.manrope

@Composable
fun SolutionText(
    text: String
){
    Column (
        modifier = Modifier.padding(horizontal = 12.dp,
            vertical = 8.dp)
    ){
        // The color is fixed to black instead of coming from the theme, so the text looks the same
        // wherever it is placed.
        Text(
            text    = text,
            color = Color.Black,
            fontSize = 18.sp,
            fontWeight = FontWeight.Bold,
            fontFamily = manrope
        )
    }
}
