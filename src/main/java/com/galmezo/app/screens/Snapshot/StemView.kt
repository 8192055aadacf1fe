/*
 * Renders a snapshot's answer inside a white card with a thin outline. The card shows the final
 * answer in large bold text, an explanation cut off after five lines, a button for the full
 * explanation and a reaction row. All four user actions come in as callbacks and are passed
 * straight down to the child composables. The view keeps no state of its own and shows only what
 * the snapshot holds. A preview builds it from mock data with empty callbacks.
 */
package com.galmezo.app.screens.Snapshot

import android.util.Log
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.galmezo.app.Model.Snapshot.Answer
import com.galmezo.app.Model.Snapshot.Snapshot
import com.galmezo.app.Model.Snapshot.mockSnapshot
import com.galmezo.app.ui.theme.manrope

@Composable
fun NonStemView(
    snapshot: Snapshot,
    answer: Answer,
    onClickShowSolvingSt:()->Unit,
    onclickThumbsUp:()->Unit,
    onclickThumbsDown:()->Unit,
    onclickCopy:()->Unit

){


    Card(  modifier = Modifier
        .fillMaxWidth()
        .padding(horizontal = 20.dp),
        shape = RoundedCornerShape(8.dp),
        colors = CardDefaults.cardColors(
            containerColor = Color.White    ),
        border = BorderStroke(1.dp, Color(0xFFB1BCD9))
    ) {

        // The 15dp spacing goes between every child, so the two texts, the button and the reaction
        // row are evenly separated without padding on each item.
        Column(
            modifier = Modifier
                .padding(horizontal = 20.dp, vertical = 10.dp),
            verticalArrangement = Arrangement.spacedBy(15.dp),

            ) {


            Text(
                text = snapshot.answer.final_answer,
                fontSize = 24.sp,
                fontWeight = FontWeight.Bold,
                fontFamily = manrope

            )


            // A long explanation ends in an ellipsis after five lines, and the button below is the
            // way to see the whole text.
            Text(
                text = snapshot.answer.explanation,
                fontSize = 16.sp,
                fontWeight = FontWeight.Normal,
                fontFamily = manrope,
                overflow = TextOverflow.Ellipsis,
                maxLines = 5
            )

            showSolvingStepsBtn(
                title="Show full Explanation",
                onClickShowSolvingSt = onClickShowSolvingSt
            )

            // The stored integer reaction goes through AnswerReaction.fromInt twice: once for the
            // debug log and once to tell the reaction row which state to show.
            Log.d("SNAPSHOT", AnswerReaction.fromInt(snapshot.reaction).toString())
            addingReaction(
                AnswerReaction.fromInt(snapshot.reaction),
                onclickThumbsUp = onclickThumbsUp,
                onclickThumbsDown = onclickThumbsDown,
                onclickCopy = onclickCopy
            )
        }

    }


}


@Preview
@Composable
fun nonStem_Preview(){

    // The empty lambdas mean no button does anything in the preview.
    NonStemView(
        mockSnapshot,
        mockSnapshot.answer,
        onClickShowSolvingSt = {},
        onclickThumbsUp = {},
        onclickThumbsDown = {},
        onclickCopy = {}
    )
}
