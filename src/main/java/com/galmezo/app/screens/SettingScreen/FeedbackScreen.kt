/*
 * Builds the feedback screen as a Scaffold with a top bar and a column holding a tall text field
 * and a Submit button. The screen holds no text of its own: it reads everything from the view
 * model's uiState and sends each edit and the submit tap back to the model. The back button only
 * calls navigateUp on the given NavController. The title, icon and placeholder slots use top-level
 * lambdas defined here.
 */
package com.galmezo.app.screens.SettingScreen

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController

/**
 * A top-level val is built once, so the same lambda instance reaches TopAppBar on every
 * recomposition.
 */
internal val feedbackTitleLambda: @Composable () -> Unit = { Text("Feedback") }

internal val feedbackBackIconLambda: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.AutoMirrored.Filled.ArrowBack,
        contentDescription = "Back",
    )
}

internal val feedbackPlaceholderLambda: @Composable () -> Unit = { Text("Write your feedback here...") }

/**
 * The text stays in the field until a send succeeds; the back icon returns to the settings list.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun FeedbackScreen(
    navController: NavController,
    model: FeedbackScreenViewModel = viewModel(factory = FeedbackScreenViewModel.Factory)
) {
    // collectAsState with no initial value needs a StateFlow, and each new value recomposes the
    // screen so the field and button follow the latest feedback and isLoading.
    val uiState by model.uiState.collectAsState()
    Scaffold(
        topBar = {
            TopAppBar(
                title = feedbackTitleLambda,
                navigationIcon = { IconButton(onClick = { navController.navigateUp() }, content = feedbackBackIconLambda) }
            )
        }
    ) { innerPadding ->
        Column(
            modifier = Modifier.padding(innerPadding).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            // The field shows only uiState.feedback and sends each keystroke to updateFeedback, so
            // typed text appears only after the model writes it back into the state.
            OutlinedTextField(
                value = uiState.feedback,
                onValueChange = { model.updateFeedback(it) },
                modifier = Modifier.fillMaxWidth().height(200.dp),
                placeholder = feedbackPlaceholderLambda
            )
            // While isLoading is true the button takes no taps, so submitFeedback cannot be called
            // again until the state clears that flag.
            Button(onClick = { model.submitFeedback() }, enabled = !uiState.isLoading) {
                Text("Submit")
            }
        }
    }
}
