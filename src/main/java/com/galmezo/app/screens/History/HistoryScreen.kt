/*
 * Shows past chats as a paged list of tappable cards and loads more entries as the user scrolls.
 * HistoryScreen collects the view model's uiState, resets and fetches once on entry, then watches
 * the last visible row and calls getHistory again whenever that row is the final loaded entry.
 * Each entry is drawn by Historycell, whose timestamp goes through FormatDateForDisplay. A
 * skeleton row is added while loading, and tapping a card passes its History to didSelectHistory.
 */
package com.galmezo.app.screens.History

import android.util.Log
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.galmezo.app.Model.history.History
import com.galmezo.app.ui.theme.manrope
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter

@Composable
fun HistoryScreen(model: HistoryScreenViewModel = viewModel(factory = HistoryScreenViewModel.Factory), didSelectHistory : (History) -> Unit) {

    val uiState by model.uiState.collectAsState()

    // Keyed on Unit, this runs only when the screen enters composition, not on recomposition.
    // resetHistory is called before getHistory.
    LaunchedEffect(key1 = Unit) {
        // Reset and load the history when the screen is first displayed
        model.resetHistory()
        model.getHistory()
    }

    val listState = rememberLazyListState()

    // Detect when user reaches the end of the list
    LaunchedEffect(listState) {
        // snapshotFlow emits only when the last visible index changes, so one row staying on
        // screen does not call getHistory repeatedly. Example: with 20 loaded entries, row 19
        // becoming visible matches 20 - 1 and requests more. With an empty list the index is null
        // and never matches -1.
        snapshotFlow { listState.layoutInfo.visibleItemsInfo.lastOrNull()?.index }
            .collect { lastVisibleIndex ->
                if (lastVisibleIndex == uiState.history.size - 1) {
                    // uiState here is read from the delegated state at collection time, so the
                    // comparison uses the current list size rather than the size when the effect
                    // started.
                    model.getHistory()
                }
            }
    }

    LazyColumn(
        modifier =
            Modifier
                .fillMaxSize()
                .padding(horizontal = 10.dp)
                .padding(WindowInsets.navigationBars.asPaddingValues()),
        state = listState,
        verticalArrangement = Arrangement.spacedBy(16.dp)) {

        // Rows are addressed by position with no stable keys.
        items(uiState.history.size) {index ->

            val history = uiState.history[index]

            // The question string the cell passes back is ignored. The captured History from this
            // row is forwarded instead.
            Historycell(question = history.chatName, date = history.createdAt){
                didSelectHistory(history)
                Log.d("History","Selected$history")
            }
        }

        // The skeleton is appended as an extra item after the last entry, so it appears at the
        // bottom while a page loads.
        if (uiState.isLoading){
            item {
                LoadingSkeleton()
            }
        }

    }
}

@Preview
@Composable
private fun Preview_HistoryScreen() {

    // Only the selection callback is supplied, so the preview builds its view model through
    // HistoryScreenViewModel.Factory.
    HistoryScreen(didSelectHistory = {})
}

/**
 * The click callback receives the question text shown in the card.
 */
@Composable
fun Historycell(question: String, date: String ,onClickCell: (question: String) -> Unit) {
    Card(
        modifier = Modifier
            .padding(horizontal = 0.dp)
            .fillMaxWidth()
            .clickable{
              onClickCell(question)
            },
        shape = RoundedCornerShape(15.dp),
        colors = CardDefaults.cardColors(
            containerColor = Color.White
        ),
        border = BorderStroke(1.dp, Color(0xFFB1BCD9))
    ) {
        Row(
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
            modifier = Modifier
                .padding(vertical = 20.dp)
                .padding(horizontal = 20.dp)
                .fillMaxWidth()){

            Row(
                horizontalArrangement = Arrangement.spacedBy(20.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Column(
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                ) {

                    // Long questions are cut to one line with an ellipsis, so every card keeps the
                    // same height.
                    Text(
                        text = question,
                        fontFamily = manrope,
                        fontWeight = FontWeight.Medium,
                        fontSize = 16.sp,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1
                    )
                    Text(
                        text = FormatDateForDisplay(date),
                        color = Color.Gray,
                        fontFamily = manrope,
                        fontWeight = FontWeight.Normal,
                        fontSize = 14.sp
                    )
                }
            }

        }
    }
}

@Composable
fun FormatDateForDisplay(isoDateString: String): String {
    // Remembered per date string, so parsing and formatting rerun only when the string changes.
    return remember(isoDateString) {
        try {
            // Instant.parse requires an ISO-8601 instant with Z or an offset. Anything else throws
            // and falls through to the Invalid date text.
            val instant = Instant.parse(isoDateString)
            // Converting to the device's zone can shift the shown day when the instant lies near
            // midnight UTC.
            val localDate = instant.atZone(ZoneId.systemDefault()).toLocalDate()
            // Shows month and day only, with no year, so the fifth of March appears as 03/05.
            val formatter = DateTimeFormatter.ofPattern("MM/dd")
            localDate.format(formatter)
        } catch (e: Exception) {
            "Invalid date"
        }
    }
}
