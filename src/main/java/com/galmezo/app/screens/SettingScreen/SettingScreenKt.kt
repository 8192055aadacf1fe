/*
 * Builds the settings screen: a top bar, a scrolling list of option cards and three confirmation
 * dialogs, one for log-out and two in a row for account deletion. SettingScreen keeps the dialog
 * flags in remembered state and hands two of the state objects to SettingMatrixItem, so a tap on a
 * list row can open a dialog. The dialog buttons call the view model and then onUserLogOut.
 * AppNavigation wraps the screen in its own NavHost whose controller serves the "settings" and
 * "feedback" routes, while the outer controller only handles leaving the screen. SettingCell and
 * CombinedCell draw one or two tappable option rows inside a bordered white card.
 */
package com.galmezo.app.screens.SettingScreen

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.ArrowBack
import androidx.compose.material.icons.outlined.ChevronRight
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import com.galmezo.app.ui.theme.manrope

/**
 * Top bar with a fixed "Settings" title; the back arrow is drawn only when canNavigateBack is
 * true, and SettingScreen always passes true.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SettingScreenAppBar(
    canNavigateBack: Boolean,
    navigateUp: () -> Unit,
    modifier: Modifier = Modifier
) {
    TopAppBar(
        title = { Text("Settings",
            fontFamily = manrope,
            fontWeight = FontWeight.Bold,
            fontSize = 25.sp,
            ) },
        modifier = modifier,
        navigationIcon = {
            if (canNavigateBack) {
                // When canNavigateBack is false the navigation slot stays empty, so navigateUp can
                // never be called.
                IconButton(onClick = navigateUp) {
                    Icon(
                        imageVector = Icons.AutoMirrored.Outlined.ArrowBack,
                        contentDescription = "Back",
                        tint = Color.Black
                    )
                }
            }
        }
    )
}

/**
 * Draws the settings list and owns the delete and log-out dialogs. model defaults to a view model
 * built from SettingScreenViewModel.Factory, so callers such as AppNavigation pass only the two
 * controllers and the log-out callback.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SettingScreen(
    mainNavController: NavController,
    settingNavController: NavController,
    onUserLogOut: () -> Unit,
    model: SettingScreenViewModel = viewModel(factory = SettingScreenViewModel.Factory)
){
    // The flag is kept as a MutableState object as well as a delegated var, because the object is
    // passed to SettingMatrixItem, which can then set it, while this function reads and clears it
    // through the var.
    val firstDeleteState = remember { mutableStateOf(false) }
    var showFirstDelete by firstDeleteState
    // Only the confirm button of the first delete dialog sets this flag, so the second dialog
    // cannot be reached without passing the first.
    var showSecondDelete by remember { mutableStateOf(false) }
    // Kept as an object for the same reason as firstDeleteState: it is passed to SettingMatrixItem
    // below.
    val logOutDialogState = remember { mutableStateOf(false) }
    var showLogOutDialog by logOutDialogState

    // Confirming here clears the first flag and sets the second in the same click, so the two
    // dialogs swap in one recomposition and are never shown together.
    if (showFirstDelete) {
        AlertDialog(
            onDismissRequest = { showFirstDelete = false },
            confirmButton = {
                TextButton(onClick = {
                    showFirstDelete = false
                    showSecondDelete = true
                }) {
                    Text("Delete", color = Color.Red)
                }
            },
            dismissButton = {
                TextButton(onClick = { showFirstDelete = false }) {
                    Text("Cancel")
                }
            },
            title = { Text("Are you sure?") },
            text = { Text("This action cannot be undone. Deleting your account will remove all associated information.") }
        )
    }

    // Second and final step. Confirm clears the flag, calls model.deleteAccount() and then
    // onUserLogOut() in that order within one click handler, so the caller is told to log out as
    // soon as deleteAccount returns. Cancel or dismissing only clears the flag and calls nothing
    // on the model.
    if(showSecondDelete){
        AlertDialog(
            onDismissRequest = { showSecondDelete = false },
            confirmButton = {
                TextButton(onClick = {
                    showSecondDelete = false
                    model.deleteAccount()
                    onUserLogOut()
                }) {
                    Text("Delete", color = Color.Red)
                }
            },
            dismissButton = {
                TextButton(onClick = { showSecondDelete = false }) {
                    Text("Cancel")
                }
            },
            title = { Text("Confirm Subscription Cancellation and Account Deletion") }
        )
    }

    // Confirm follows the same order as the delete flow: it closes the dialog, calls
    // model.logOut(), then calls onUserLogOut(); Cancel and dismissing only close the dialog.
    if(showLogOutDialog){
        AlertDialog(
            onDismissRequest = { showLogOutDialog = false },
            confirmButton = {
                TextButton(onClick = {
                    showLogOutDialog = false
                    model.logOut()
                    onUserLogOut()
                }) {
                    Text("Log Out")
                }
            },
            dismissButton = {
                TextButton(onClick = { showLogOutDialog = false }) {
                    Text("Cancel")
                }
            },
            title = { Text("Are you sure you want to log out?") }
        )
    }

    // LocalContext.current can only be read during composition, so it is taken here and passed
    // into the list items for their click handlers to use.
    val context = LocalContext.current
    // Each inner list is one group of options and the outer list's size sets the LazyColumn's item
    // count, so adding a group adds a row. The list is rebuilt on every recomposition because it
    // is not remembered.
    val settingsMatrix = listOf(
        listOf(SettingOption.FEEDBACK),
        listOf(SettingOption.PRIVACY, SettingOption.TERMS),
        listOf(SettingOption.CONTACT, SettingOption.FAQ),
        listOf(SettingOption.DELETE, SettingOption.LOGOUT)
    )
    // The bar's back arrow uses mainNavController, not the inner settings controller, so it leaves
    // the whole settings graph instead of stepping back inside it.
    Scaffold(
        topBar = {
            SettingScreenAppBar(
                canNavigateBack = true,
                navigateUp = { mainNavController.navigateUp() }
            )
        },
        content = { innerPadding ->
            LazyColumn(
                modifier = Modifier
                    .padding(innerPadding)
                    .fillMaxSize(),
                verticalArrangement = Arrangement.spacedBy(16.dp)
            ) {
                // index runs from 0 to settingsMatrix.size - 1 (0 to 3 here).
                // SettingMatrixItem(...) returns a function, which is called right away with the
                // LazyItemScope receiver and the index.
                items(settingsMatrix.size) { index ->
                    // FEEDBACK navigates on settingNavController, inside the nested settings
                    // graph; the links open their pages, and DELETE and LOGOUT only raise dialog flags.
                    SettingMatrixItem(settingsMatrix, settingNavController, context, firstDeleteState, logOutDialogState)(this, index)
                }
            }
        }
    )
}

/**
 * Hosts a nested graph. Its own controller is passed to SettingScreen as settingNavController and
 * to FeedbackScreen, while mainNavController is only handed through to SettingScreen.
 */
@Composable
fun AppNavigation(
    mainNavController: NavController,
    onUserLogOut: () -> Unit
) {
    // rememberNavController keeps the same inner controller across recompositions, so the back
    // stack of the nested graph survives redraws.
    val controller = rememberNavController()
    // "settings" is the start route, so the list is shown first and "feedback" is only reached by
    // navigating on this controller.
    NavHost(navController = controller, startDestination = "settings") {
        composable("settings") {
            SettingScreen(mainNavController, controller, onUserLogOut)
        }
        composable("feedback") {
            FeedbackScreen(controller)
        }
    }
}

@Preview(showBackground = true)
@Composable
private fun Preview_Settings() {
}

/**
 * One option inside its own card. The callback receives the label text, not an enum value, so
 * callers must tell rows apart by the question string.
 */
@Composable
fun SettingCell(
    imageVector: ImageVector,
    question: String,
    onClickCell: (String) -> Unit
) {
    // clickable sits on the Card's modifier, so the whole card, including its inner padding,
    // reacts to a tap.
    Card(
        modifier = Modifier
            .padding(horizontal = 0.dp, vertical = 0.dp)
            .fillMaxWidth()
            .clickable { onClickCell(question)  },
        shape = RoundedCornerShape(15.dp),
        colors = CardDefaults.cardColors(containerColor = Color.White),
        border = BorderStroke(1.dp, Color(0xFFB1BCD9)),
    ) {
        // SpaceBetween pushes the icon and label group to the start and the chevron to the end,
        // whatever the label's length.
        Row(
            modifier = Modifier
                .padding(vertical = 20.dp)
                .padding(horizontal = 20.dp)
                .fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(20.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                //Shapes For Settings Items

                Box(
                    modifier = Modifier
                        .size(30.dp)
                        .background(Color(0xFF594AFF), shape = CircleShape),
                    contentAlignment = Alignment.Center
                ) {
                    // A 20dp white icon centred in the 30dp purple circle drawn by the Box around
                    // it.
                    Icon(
                        imageVector = imageVector,
                        contentDescription = "",
                        modifier = Modifier.size(20.dp),
                        tint = Color.White
                    )
                }
                Text(
                    text = question,
                    fontFamily = manrope,
                    fontWeight = FontWeight.Normal,
                    fontSize = 20.sp
                )
            }
            // The trailing chevron is drawn the same way for every row and is not tied to the
            // callback.
            Icon(
                imageVector = Icons.Outlined.ChevronRight ,
                contentDescription = "Thumbs Up",
                modifier = Modifier.size(25.dp),
                tint = Color(0xFF9195A1)
            )
        }
    }
}

/**
 * Two options stacked inside one card, since Card lays out its content as a column. Each row has
 * its own click handler, and each callback receives its SettingOption rather than a title string.
 */
@Composable
fun CombinedCell(
    settingOptionOne: SettingOption,
    onClickOptionOne: (SettingOption) -> Unit,
    settingOptionTwo: SettingOption,
    onClickOptionTwo: (SettingOption) -> Unit
) {
    // Unlike SettingCell the card itself is not clickable, so a tap counts only if it lands on one
    // of the two rows.
    Card(
        modifier = Modifier
            .padding(horizontal = 0.dp, vertical = 0.dp)
            .fillMaxWidth(),
        shape = RoundedCornerShape(15.dp),
        colors = CardDefaults.cardColors(containerColor = Color.White),
        border = BorderStroke(1.dp, Color(0xFFB1BCD9)),
    ) {
        // First row. padding comes before clickable in the modifier chain, so the 20dp padding
        // strip around the row does not react to taps; only the area inside it does.
        Row(
            modifier = Modifier
                .padding(vertical = 20.dp)
                .padding(horizontal = 20.dp)
                .fillMaxWidth()
                .clickable { onClickOptionOne(settingOptionOne) },
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(20.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                //Shapes For Settings Items

                Box(
                    modifier = Modifier
                        .size(30.dp)
                        .background(Color(0xFF594AFF), shape = CircleShape),
                    contentAlignment = Alignment.Center
                ) {
                    Icon(
                        imageVector = settingOptionOne.icon,
                        contentDescription = "",
                        modifier = Modifier.size(20.dp),
                        tint = Color.White
                    )
                }
                Text(
                    text = settingOptionOne.title,
                    fontFamily = manrope,
                    fontWeight = FontWeight.Normal,
                    fontSize = 20.sp
                )
            }
            Icon(
                imageVector = Icons.Outlined.ChevronRight ,
                contentDescription = "Thumbs Up",
                modifier = Modifier.size(25.dp),
                tint = Color(0xFF9195A1)
            )
        }
        // Second row with the same layout and the same tap area; no divider is drawn between it
        // and the first row.
        Row(
            modifier = Modifier
                .padding(vertical = 20.dp)
                .padding(horizontal = 20.dp)
                .fillMaxWidth()
                .clickable { onClickOptionTwo(settingOptionTwo) },
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(20.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                //Shapes For Settings Items

                Box(
                    modifier = Modifier
                        .size(30.dp)
                        .background(Color(0xFF594AFF), shape = CircleShape),
                    contentAlignment = Alignment.Center
                ) {
                    Icon(
                        imageVector = settingOptionTwo.icon,
                        contentDescription = "",
                        modifier = Modifier.size(20.dp),
                        tint = Color.White
                    )
                }
                Text(
                    text = settingOptionTwo.title,
                    fontFamily = manrope,
                    fontWeight = FontWeight.Normal,
                    fontSize = 20.sp
                )
            }
            Icon(
                imageVector = Icons.Outlined.ChevronRight ,
                contentDescription = "Thumbs Up",
                modifier = Modifier.size(25.dp),
                tint = Color(0xFF9195A1)
            )
        }
    }
}
