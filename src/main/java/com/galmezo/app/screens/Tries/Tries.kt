/*
 * Draws a small translucent rounded pill holding a white star button, a thin white divider and a
 * question-mark button with a purple badge for a tries count. Tries lays these out in a row and
 * wraps the caller's two callbacks in lambdas that log a debug line and then call them, so the
 * star and question actions stay separate. QuestionMark stacks QuestionMarkCircle and
 * CircledNumber in one box, and both get the same onClick. No state is kept here: the count
 * arrives as a String and is drawn as given. A preview shows the pill over a cropped background
 * image, and a purple "Join premium" button passes its press on.
 */
package com.galmezo.app.screens.Tries

import android.util.Log
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.QuestionMark
import androidx.compose.material.icons.filled.Star
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.galmezo.app.R

/**
 * The pill is fixed at 115 by 47dp, while its row needs 24 + 16 + 1 + 16 + 28 = 85dp, so the
 * content sits centred with room to spare. If the caller leaves out amountOfTriesLeft, the badge
 * shows "-1".
 */
@Composable
fun Tries(
    modifier: Modifier = Modifier,
    onStarBtnClick: () -> Unit,
    onQuestionBtnClick: () -> Unit,
    amountOfTriesLeft: String = "-1"
) {
    // The clip comes before the background so the grey fill takes the rounded shape. The border
    // repeats the 15dp shape so the outline follows that same curve. The 0x4D and 0x66 alpha bytes
    // make the fill about 30% opaque and the outline about 40%.
    Box(
        modifier = modifier.width(115.dp)
            .height(47.dp)
            .clip(RoundedCornerShape(15.dp))
            .background(Color(0x4DB6B6B6))
            .border(1.dp, Color(0x66FFFFFF), RoundedCornerShape(15.dp)),
        contentAlignment = Alignment.Center
    ) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(16.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Both callbacks log under the "Tries" tag before calling the caller's handler, so
            // each press shows in the debug log even when the handler does nothing.
            starButton(
                onClick = {
                    Log.d("Tries", "Star pressed")
                    onStarBtnClick()
                }
            )

            // This divider is 1dp wide and 20dp tall, which is shorter than the 47dp pill, so it
            // does not reach the pill's edges.
            Box(
                modifier = Modifier.width(1.dp)
                    .height(20.dp)
                    .background(Color.White)
            )

            QuestionMark(
                onClick = {
                    Log.d("Tries", "Question Mark Pressed")
                    onQuestionBtnClick()
                },
                amountOfTriesLeft = amountOfTriesLeft
            )
        }
    }
}

/**
 * The clickable comes after the clip, so the press ripple is drawn inside the 24dp circle.
 */
@Composable
fun starButton(
    modifier: Modifier = Modifier,
    onClick: () -> Unit
) {
    Box(
        modifier = modifier.size(24.dp)
            .clip(CircleShape)
            .background(Color.White)
            .clickable(onClick = onClick),
        contentAlignment = Alignment.Center
    ) {
        Icon(
            modifier = Modifier.size(18.dp),
            imageVector = Icons.Default.Star,
            contentDescription = "Flash Light",
            tint = Color.Black.copy(alpha = 0.5f)
        )
    }
}


@Composable
fun QuestionMark(
    modifier: Modifier = Modifier,
    onClick: () -> Unit,
    amountOfTriesLeft: String
) {
    // The 28dp box is larger than the 24dp circle so the badge can hang past the circle's
    // bottom-right edge.
    Box(
        modifier = Modifier.size(28.dp),
        contentAlignment = Alignment.TopStart
    ) {
        QuestionMarkCircle(onClick = onClick)
        // Drawn after the question circle, so the badge sits on top of it. In the 28dp box, the
        // 24dp circle at top-start and the 15dp badge at bottom-end overlap by 24 + 15 - 28 = 11dp
        // on each axis, so a tap on the badge does what a tap on the circle does.
        CircledNumber(
            modifier = Modifier.align(Alignment.BottomEnd),
            onClick = onClick,
            text = amountOfTriesLeft
        )
    }
}

@Composable
fun QuestionMarkCircle(
    modifier: Modifier = Modifier,
    onClick: () -> Unit,
) {
    Box(
        modifier = modifier.size(24.dp)
            .clip(CircleShape)
            .background(Color.White)
            .clickable(onClick = onClick),
        contentAlignment = Alignment.Center
    ) {
        Icon(
            modifier = Modifier.size(18.dp),
            imageVector = Icons.Default.QuestionMark,
            contentDescription = "Flash Light",
            tint = Color.Black.copy(alpha = 0.5f)
        )
    }
}

/**
 * The text is drawn as given in a 15dp circle at 9sp, so callers pass the count already formatted.
 */
@Composable
fun CircledNumber(
    modifier: Modifier = Modifier,
    onClick: () -> Unit,
    text: String
) {
    Box(
        modifier = modifier.size(15.dp)
            .clip(CircleShape)
            .background(Color(0xFF594AFF))
            .clickable(onClick = onClick),
        contentAlignment = Alignment.Center
    ) {
        Text(
            color = Color.White,
            fontSize = 9.sp,
            text = text
        )
    }
}

/**
 * The preview passes no count, so the badge shows the default "-1".
 */
@Preview(showBackground = true)
@Composable
fun Tries_Preview() {
    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.BottomCenter
    ) {
        // The image is drawn first so the pill lies on top of it. The pill is placed 100dp above
        // the bottom edge.
        Image(
            painter = painterResource(R.drawable.backgroundimage),
            contentDescription = null,
            contentScale = ContentScale.Crop,
            modifier = Modifier.fillMaxSize()

        )
        Tries(
            modifier = Modifier.padding(bottom = 100.dp),
            onStarBtnClick = { },
            onQuestionBtnClick = { }
        )
    }
}

/**
 * The dialog's way to the paywall.
 */
@Composable
fun JoinPreimumBtn(
    dismiss: Boolean,
    confirmBtnWasPressed: () -> Unit
) {
    // The button's only action is to call confirmBtnWasPressed; what happens after that is up to
    // the caller.
    Button(
        onClick = { confirmBtnWasPressed() },
        shape = RoundedCornerShape(12.dp),
        colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF6150EF))
    ) {
        Text(text = "Join premium", color = Color.White, fontSize = 16.sp)
    }
}
