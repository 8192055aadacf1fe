/*
 * Shows the result screen for a question that arrives either as a captured image or as a stored
 * history entry. On first composition it clears the view model's snapshot, then either requests
 * the history entry by id or encodes the image as base64 PNG and sends it for solving. The screen
 * then reads the view model's uiState and shows one of three things: a no-text error view, a
 * looping Lottie loading view with a quote and, for non-subscribers, a banner ad, or a list of
 * snapshot items. The remembered states for the selected snapshot, the web URL and the two
 * visibility flags are passed to the item content, and the two modal bottom sheets appear only
 * while those flags are true. SnapshotView and the small composables below it lay out one
 * snapshot: resource links, an explanation card with reaction icons, and follow-up questions.
 */
package com.galmezo.app.screens.Snapshot

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Base64
import android.util.Log
import android.webkit.WebView
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.QuestionMark
import androidx.compose.material.icons.filled.ThumbDown
import androidx.compose.material.icons.filled.ThumbUpAlt
import androidx.compose.material.icons.outlined.ArrowUpward
import androidx.compose.material.icons.outlined.FileCopy
import androidx.compose.material.icons.outlined.ThumbDownOffAlt
import androidx.compose.material.icons.outlined.ThumbUpOffAlt
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.asAndroidBitmap
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import androidx.navigation.compose.currentBackStackEntryAsState
import coil.compose.AsyncImage
import com.airbnb.lottie.compose.LottieAnimation
import com.airbnb.lottie.compose.LottieCompositionSpec
import com.airbnb.lottie.compose.LottieConstants
import com.airbnb.lottie.compose.animateLottieCompositionAsState
import com.airbnb.lottie.compose.rememberLottieComposition
import com.galmezo.app.Model.Snapshot.Answer
import com.galmezo.app.Model.Snapshot.Resources
import com.galmezo.app.Model.Snapshot.Snapshot
import com.galmezo.app.Model.history.History
import com.galmezo.app.R
import com.galmezo.app.screens.SolutionScreen.SolutionScreen
import com.galmezo.app.ui.theme.manrope
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import java.io.ByteArrayOutputStream

/**
 * Entry composable for the screen. If both selectedHistory and image are given, the history entry
 * wins. If neither is given, no request is made and the screen shows whatever state the view model
 * already holds after resetSnapshot. didGetPayWallError is called once for each time the view
 * model reports outOfTriesError.
 */
@Composable
fun SnapshotScreen(
    viewModel: SnapshotViewModel = viewModel(factory = SnapshotViewModel.Factory),
    image: ImageBitmap? = null,
    selectedHistory:History? = null,
    didGetPayWallError: ()->Unit,
    navController: NavController
) {
    val context: Context = LocalContext.current
    val uiState = viewModel.uiState.collectAsState()
    // Observed only so the first LaunchedEffect below restarts whenever the current back-stack
    // entry changes.
    val currentViewInRouter = navController.currentBackStackEntryAsState().value
    // Holds the page opened in the web sheet. It is reset to "" together with showWebView on
    // dismiss.
    val webViewUrl = remember { mutableStateOf("") }
    val showWebView = remember { mutableStateOf(false) }
    val showSolution = remember { mutableStateOf(false) }
    // Holds the snapshot whose solving steps are shown. The solution sheet appears only when this
    // is non-null and showSolution is true.
    val selsectedSnapshot = remember { mutableStateOf<Snapshot?>(null) }
    // Set to a random string from the view model only for image requests; history loads keep it
    // empty, so the loading view shows no quote.
    var loadingQuote by remember { mutableStateOf("") }
    val composition by rememberLottieComposition(LottieCompositionSpec.RawRes(R.raw.animation))
    // Loops forever, but it is only drawn while uiState.isLoading is true.
    val progress by animateLottieCompositionAsState(composition, iterations = LottieConstants.IterateForever)
    // Clears the out-of-tries flag each time the back-stack entry changes, so a true value left
    // from before navigation does not trigger didGetPayWallError again when this screen becomes
    // current.
    LaunchedEffect(currentViewInRouter) {
        viewModel.resetOutOfTriesError()
    }
    // Keyed on the flag itself. When it turns true, the flag is reset before the callback runs.
    // The reset changes the key, so the effect runs again with false and does nothing, which keeps
    // the callback from firing twice for one error.
    LaunchedEffect(uiState.value.outOfTriesError) {
        if (uiState.value.outOfTriesError){
            Log.d("SNAPSHOT", "OUT OF TRIES ERROR Image: $image")
            Log.d("SNAPSHOT", "OUT OF TRIES ERROR history: $selectedHistory")
            viewModel.resetOutOfTriesError()
            didGetPayWallError()
        }
    }
    // Keyed on Unit, so this runs once when the screen enters composition, not on each
    // recomposition. resetSnapshot comes first so an earlier result is not shown while the new
    // request loads.
    LaunchedEffect(Unit) {
        viewModel.resetSnapshot()
        if (selectedHistory != null) {
            loadingQuote = ""
            Log.d("History item", selectedHistory.toString())
            viewModel.makeHistoryCall(selectedHistory._id)
        } else if (image != null) {
            loadingQuote = viewModel.gettingRandomStr()
            // The image is compressed to PNG, so the quality value 100 has no effect.
            // Base64.DEFAULT output also contains line breaks.
            val cloudImageBase64 = when {
                image != null -> {
                    val byteArrayOutputStream = ByteArrayOutputStream()
                    val bitmap = image.asAndroidBitmap()
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream)

                    val imageBytes = byteArrayOutputStream.toByteArray()
                    Base64.encodeToString(imageBytes, Base64.DEFAULT)
                        ?: convertDrawableToBase64(context, R.drawable.question)
                }
                else -> convertDrawableToBase64(context, R.drawable.question)
            }
            // Sends the encoded image. Loading, error and result states then come back through
            // uiState.
            viewModel.makeSnapshotAPICall(cloudImageBase64)
        }
    }
    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.Center // This will center both vertically and horizontally
    ) {
        // The checks run in a fixed order: an unreadable-image error replaces everything, loading
        // comes next, and only otherwise is the result list drawn.
        if (uiState.value.unableToReadImageError) {
            NoTextDetected()
        } else if (uiState.value.isLoading) {
            Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.Center

            ) {
                Column (modifier = Modifier
                    .fillMaxSize(),
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.CenterHorizontally) {
                    LottieAnimation(
                        composition = composition,
                        progress = { progress }
                    )
                    Text(
                        text = loadingQuote,
                        color = Color(0xFF8A90A1),
                        fontSize = 25.sp,
                        fontWeight = FontWeight.Bold, fontFamily = manrope,
                        textAlign = TextAlign.Center,
                        modifier = Modifier
                            .offset(x = 0.dp, y = -60.dp)
                            .padding(vertical = 0.dp, horizontal = 10.dp),
                    )
                }
                // The ad sits at the bottom of the outer Box, on top of the centered loading
                // column, and is omitted for subscribers.
                if (!uiState.value.isSubscribed){
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .align(Alignment.BottomCenter),
                        contentAlignment = Alignment.TopStart){
                        BannerAd()
                    }}
            }
        } else {
            LazyColumn(modifier = Modifier.fillMaxSize()) {
                // One row per element of uiState.snapshot. The shared states go into
                // snapshotScreenItemContent so that taps inside an item can open the bottom
                // sheets.
                items(uiState.value.snapshot.size, itemContent = snapshotScreenItemContent(uiState.value.snapshot, selsectedSnapshot, showSolution, viewModel, webViewUrl, showWebView))
            }
        }
    }
    // Dismissing sets the url back to "", so showWebView alone decides visibility.
    if (showWebView.value){
        WebViewBottomSheet(webViewUrl.value, onDismiss = {
            webViewUrl.value = ""
            showWebView.value = false
        })
    }
    // Both conditions are checked here because the sheet reads selsectedSnapshot with !!.
    // Dismissing clears only the flag, so the last selection stays stored.
    if (showSolution.value && selsectedSnapshot.value != null){
        SolutionBottomSheet(selsectedSnapshot.value!!, onDismiss = {
            showSolution.value = false
        })
    }
}

/**
 * Decodes a drawable resource into a bitmap, compresses it losslessly to PNG and returns the bytes
 * as a base64 string with the DEFAULT flags, the same encoding used for captured images.
 */
private fun convertDrawableToBase64(context: Context, drawableResId: Int): String {
    val bitmap = BitmapFactory.decodeResource(context.resources, drawableResId)
    val byteArrayOutputStream = ByteArrayOutputStream()
    bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream)
    val imageBytes = byteArrayOutputStream.toByteArray()
    return Base64.encodeToString(imageBytes, Base64.DEFAULT)
}

/**
 * Wraps a platform AdView in Compose. The factory runs once per composition of the AndroidView, so
 * the ad is requested once rather than on every recomposition. onRelease destroys the view when it
 * leaves composition.
 */
@Composable
fun BannerAd(modifier: Modifier = Modifier) {
    Box(
        modifier = modifier.fillMaxWidth(),
        contentAlignment = Alignment.Center
    ) {
        AndroidView(
            factory = { context ->
                AdView(context).apply {
                    setAdSize(AdSize.BANNER)
                    adUnitId = "ca-app-pub-0000000000000000/0000000000"
                    loadAd(AdRequest.Builder().build())
                }
            },
            modifier = Modifier.wrapContentSize(),
            onRelease = { it.destroy() }
        )
    }
}

/**
 * Full-height modal sheet for the solving steps. skipPartiallyExpanded makes it open straight to
 * the expanded state. It passes the answer's final_answer and steps to SolutionScreen, and
 * onDismiss is the only way it closes itself.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SolutionBottomSheet(
    snapshot: Snapshot,
    onDismiss: () -> Unit
) {
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    ModalBottomSheet(
        onDismissRequest = onDismiss,
        sheetState = sheetState
    ) {
        SolutionScreen(snapshot.answer.final_answer, snapshot.answer.steps)
    }
}
/**
 * Modal sheet, 90% of the screen tall, that hosts a WebView. The url is read only inside factory,
 * so if url changes while the sheet stays composed, the same WebView keeps the first page. To show
 * a new page, the sheet must leave composition and come back.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun WebViewBottomSheet(
    url: String,
    onDismiss: () -> Unit
) {
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)

    ModalBottomSheet(
        onDismissRequest = onDismiss,
        modifier = Modifier.fillMaxHeight(0.9f), 
        sheetState = sheetState
    ) {
        Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.TopStart
        ) {
            AndroidView(
                factory = { context ->
                    WebView(context).apply {
                        settings.javaScriptEnabled = true  // Ensure JS execution
                        settings.domStorageEnabled = true  // Enable local storage

                        // Together with the two settings after it, makes the page fit the view
                        // width, with pinch zoom but no on-screen zoom buttons.
                        settings.setSupportMultipleWindows(true)
                        settings.loadWithOverviewMode = true
                        settings.useWideViewPort = true
                        settings.builtInZoomControls = true
                        settings.displayZoomControls = false

                        isVerticalScrollBarEnabled = true
                        isHorizontalScrollBarEnabled = true
                        // Asks the parent, including the bottom sheet, not to intercept touches,
                        // so vertical drags scroll the page instead of dragging the sheet. The
                        // listener returns the WebView's own onTouchEvent result, so the event is
                        // still handled normally.
                        setOnTouchListener { v, event ->
                            v.parent.requestDisallowInterceptTouchEvent(true) // Allow WebView to handle gestures
                            v.onTouchEvent(event) // Let WebView handle scrolling
                        }

                        loadUrl(url)

                    }
                },
                modifier = Modifier.fillMaxSize(),
                onRelease = { it.destroy() }
            )
        }
    }
}



/**
 * Lays out one snapshot. A null snapshot shows only placeholder text. Otherwise it shows a
 * horizontal row of resource links, the Explanation section and the Follow up section, in that
 * order. Each callback is passed down unchanged to the element that fires it.
 */
@Composable
fun SnapshotView(snapshot: Snapshot?,onClickShowSolvingSt:()->Unit, onClickFollowUp:(String)->Unit, onclickThumbsUp:()->Unit,onclickThumbsDown:()->Unit,onclickCopy:()->Unit, onClickResource:(Resources)->Unit) {
    if (snapshot == null) {
        Text(text = "Loading......")
    }
    else {
        Column(verticalArrangement = Arrangement.spacedBy(16.dp), horizontalAlignment = Alignment.Start) {
            Spacer(modifier = Modifier.padding(top = 30.dp))
            LazyRow(modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 20.dp),horizontalArrangement = Arrangement.spacedBy(8.dp)){
                    // One item per entry in answer.resources. An empty list leaves the row empty
                    // but still takes space in the column.
                    items(snapshot.answer.resources.size, itemContent = snapshotViewItemContent(snapshot.answer.resources, onClickResource))
            }
            sectionTitle("Explanation")
            explanationCard(snapshot =snapshot, answer =snapshot.answer, onClickShowSolvingSt,onclickThumbsUp,onclickThumbsDown,onclickCopy)
            sectionTitle("Follow up")

            FollowUps(snapshot.answer.follow_ups, onClickFollowUp)
        }
    }
}

/**
 * Section header: a small question-mark icon inside a circular outline, followed by the given
 * label in bold grey text.
 */
@Composable
fun sectionTitle(snapshotSection: String) {
    Row(modifier = Modifier.padding(horizontal = 20.dp), horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.CenterVertically){
        Box(
            modifier = Modifier
                .size(15.dp) // Adjust size as needed
                .border(1.2.dp, Color(0xFF6150EF), CircleShape)
                .padding(2.2.dp),
            contentAlignment = Alignment.Center
        ) {
            Icon(
                imageVector = Icons.Filled.QuestionMark,
                contentDescription = "Help",
                modifier = Modifier.size(16.dp), // Adjust icon size
                tint = Color(0xFF6150EF) // Icon color
            )
        }
        Text(text = snapshotSection, fontWeight = FontWeight.Bold, fontFamily = manrope, fontSize = 12.sp, color = Color(0xFF707584))
    }
}

/**
 * Returns final_answer, or "" when it is null. For example, a null final_answer gives "", so
 * solutionView shows an empty box instead of failing.
 */
fun gettingLastStepAnswer(snapshot: Snapshot):String {
    return snapshot.answer.final_answer ?: ""
}

/**
 * Only an exact, case-sensitive category of "STEM" gets the card below. Any other value, including
 * "stem", is handed with all the same arguments to NonStemView. The card shows the action as a
 * heading, the question, the main step after an arrow, the final answer, the solving-steps button
 * and the reaction bar.
 */
@Composable
fun explanationCard(snapshot: Snapshot , answer: Answer, onClickShowSolvingSt: () -> Unit, onclickThumbsUp: () -> Unit, onclickThumbsDown: () -> Unit, onclickCopy: () -> Unit) {
    if (answer.category == "STEM") {
        Card(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 20.dp),
            shape = RoundedCornerShape(8.dp),
            colors = CardDefaults.cardColors(containerColor = Color.White),
            border = BorderStroke(1.dp, color = Color(0xFFB1BCD9))
        ){
            Column(modifier = Modifier.padding(horizontal = 20.dp, vertical = 10.dp),verticalArrangement = Arrangement.spacedBy(15.dp), horizontalAlignment = Alignment.Start) {
                Text(text = snapshot.answer.action,
                    fontWeight = FontWeight.Bold,
                    fontFamily = manrope,
                    fontSize = 24.sp)
                Text(text = snapshot.answer.question,
                    fontWeight = FontWeight.Normal,
                    fontFamily = manrope,
                    fontSize = 16.sp)
                Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically){
                    DownwardArrow()
                    Text(text = snapshot.answer.main_step, fontWeight = FontWeight.Normal, fontFamily = manrope, fontSize = 12.sp, color = Color(0xFF707584))

                }
                solutionView(gettingLastStepAnswer(snapshot))
                showSolvingStepsBtn("Show Solving Steps", onClickShowSolvingSt)
                // fromInt is called twice on the same stored reaction value: once for this log
                // line and once for the reaction bar.
                Log.d("SNAPSHOT", AnswerReaction.fromInt(snapshot.reaction).toString())
                addingReaction(AnswerReaction.fromInt(snapshot.reaction), onclickThumbsUp, onclickThumbsDown, onclickCopy)

            }
        }
    }
    else{
        NonStemView(snapshot, answer, onClickShowSolvingSt, onclickThumbsUp, onclickThumbsDown, onclickCopy)
    }

}

/**
 * Draws one FollowUp card per string, in list order, 12dp apart. An empty list draws no cards.
 */
@Composable
fun FollowUps(followUps: List<String>,onClickFollowUp: (String) -> Unit) {
    Column(modifier = Modifier
        .fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(12.dp), horizontalAlignment = Alignment.Start) {
        followUps.forEach { followUp ->
            FollowUp(followUp, onClickFollowUp)
        }
    }
}

/**
 * The whole card is clickable and passes its own question text back, so the caller learns which
 * follow-up was chosen without needing an index.
 */
@Composable
fun FollowUp(question:String, onClickFollowUp: (String) -> Unit) {
    Card(
        modifier = Modifier
            .padding(horizontal = 20.dp)
            .fillMaxWidth().clickable {
                onClickFollowUp(question)
            },
        shape = RoundedCornerShape(8.dp),
        colors = CardDefaults.cardColors(containerColor = Color.White),
        border = BorderStroke(1.dp, color = Color(0xFFB1BCD9))

    ) {
            Row(modifier = Modifier.padding(12.dp).fillMaxWidth(),  horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically){
                Text(
                    question,
                    fontWeight = FontWeight.Normal,
                    fontFamily = manrope,
                    fontSize = 16.sp
                )
                Icon(
                    imageVector = Icons.Outlined.ArrowUpward,
                    contentDescription = "Thumbs Up",
                    modifier = Modifier.size(25.dp),
                    tint = Color(0xFF9195A1)
                )
            }
        }
}

/**
 * Draws a double ring around the answer text: a transparent outer card with a faint border, a 2dp
 * gap, then a white inner card with a solid border of the same hue.
 */
@Composable
fun solutionView(text: String) {
    Box(modifier = Modifier, contentAlignment = Alignment.TopStart) {
        Card(
            shape = RoundedCornerShape(24.dp),
            colors = CardDefaults.cardColors(containerColor = Color.Transparent),
            border = BorderStroke(1.dp, color = Color(0x33675AED)), // Translucent outer border
        ) {
            Card(
                modifier = Modifier.padding(2.dp),
                shape = RoundedCornerShape(22.dp),
                colors = CardDefaults.cardColors(containerColor = Color.White),
                border = BorderStroke(1.dp, color = Color(0xFF675AED)), // Inner border
            ) {
                SolutionText(text)
            }
        }
    }
}

/**
 * Solid button with a tinted shadow. The shadow uses a rectangular shape while the button itself
 * has rounded corners.
 */
@Composable
fun showSolvingStepsBtn(title: String, onClickShowSolvingSt: () -> Unit) {
    Button(
        onClick = onClickShowSolvingSt,
        modifier = Modifier.shadow(
            elevation = 10.dp,
            shape = RectangleShape,
            ambientColor = Color(0x666268FF),
            spotColor = Color(0x666268FF)
        ),
        shape = RoundedCornerShape(10.dp),
        colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF6268FF))
    ) {
        Text(text = title, fontWeight = FontWeight.Medium, fontFamily = manrope)
    }
}

/**
 * Reaction bar: the thumbs icons sit at the left and the copy icon at the right, pushed apart by
 * SpaceBetween.
 */
@Composable
fun addingReaction(reaction: AnswerReaction,onclickThumbsUp: () -> Unit, onclickThumbsDown: () -> Unit, onclickCopy: () -> Unit) {
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(10.dp),
        colors = CardDefaults.cardColors(containerColor = Color(0x26B5C1DE))
        ) {
        
            Row(modifier = Modifier
                .padding(12.dp)
                .fillMaxWidth(),  horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Top){
                thumbsUpAndThumbsDown(reaction, onclickThumbsUp, onclickThumbsDown)
                ShareAndCopy(onclickCopy)
            }
        }

}

/**
 * Shows a filled icon for the current reaction and outlined icons otherwise. Any value other than
 * LIKE or DISLIKE shows both icons outlined. Taps only call the callbacks; the icons change when
 * the caller recomposes with a new reaction value.
 */
@Composable
fun thumbsUpAndThumbsDown(reaction: AnswerReaction, onclickThumbsUp: () -> Unit, onclickThumbsDown: () -> Unit) {
    Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.Top){
        Icon(
            imageVector = if (reaction == AnswerReaction.LIKE) Icons.Filled.ThumbUpAlt else Icons.Outlined.ThumbUpOffAlt,
            contentDescription = "Thumbs Up",
            modifier = Modifier.size(25.dp).clickable(onClick = onclickThumbsUp),
            tint = Color(0xFF9195A1)
        )
        Icon(
            imageVector = if (reaction == AnswerReaction.DISLIKE) Icons.Filled.ThumbDown else Icons.Outlined.ThumbDownOffAlt,
            contentDescription = "Thumbs Down",
            modifier = Modifier
                .size(25.dp)
                .clickable(onClick = onclickThumbsDown),
            tint = Color(0xFF9195A1)
        )

    }
}

/**
 * Despite its name, this draws only the copy icon, which calls onclickCopy when tapped.
 */
@Composable
fun ShareAndCopy(onclickCopy: () -> Unit) {
    Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.Top){
        Icon(
            imageVector = Icons.Outlined.FileCopy,
            contentDescription = "Copy",
            modifier = Modifier.size(25.dp).clickable(onClick = onclickCopy),
            tint = Color(0xFF9195A1)
        )

    }
}

@Preview(showBackground = true)
@Composable
fun SnapshotPreview() {
}

/**
 * Clickable chip for one resource: the favicon, loaded asynchronously from resource.favicon and
 * clipped to rounded corners at 20dp, next to the resource name. The outer border is drawn with
 * the same 8dp radius as the card shape so the two line up.
 */
@Composable
fun Link(resource: Resources,onClickResource: () -> Unit) {
    Card(
        modifier = Modifier
            .border(1.dp, Color(0xFFB1BCD9), RoundedCornerShape(8.dp))
            .clickable(onClick = onClickResource),
        shape = RoundedCornerShape(8.dp),
        colors = CardDefaults.cardColors(containerColor = Color.White)
    ) {
        Row(modifier = Modifier.padding(8.dp),horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.CenterVertically){
            AsyncImage(
                model = resource.favicon,
                contentDescription = "Resource Image",
                modifier = Modifier
                    .size(20.dp)
                    .clip(RoundedCornerShape(5.dp))
                    .background(Color.Transparent)
            )
            Text(
                text = resource.name,
                color = Color.Black
            )
        }
    }
}
