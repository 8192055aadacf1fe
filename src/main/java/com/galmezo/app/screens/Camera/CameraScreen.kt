/*
 * Shows a camera screen that turns a photo from the live camera or the gallery into a cropped
 * image and then opens it in a bottom sheet, with a tries counter and a rewarded ad for users
 * without a subscription. CameraContent builds a Bitmap through capturePhoto or the gallery
 * launcher and hands it to CameraScreen through onPhotoCaptured. That sets lastCapturedPhoto and
 * isPhotoCaptured, which swaps the preview for ImageCropper. A finished crop stores editedImage
 * and opens SnapshotScreen in the sheet. When a History entry is passed in, the sheet opens
 * straight away with that entry and no cropped image. All flow between these steps goes through
 * the remembered state variables in CameraScreen.
 */
package com.galmezo.app.screens.Camera

import android.content.Context
import android.graphics.Bitmap
import android.graphics.ImageDecoder
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import android.util.Log
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.activity.ComponentActivity
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.ImageProxy
import androidx.camera.view.LifecycleCameraController
import androidx.camera.view.PreviewView
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.content.ContextCompat
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import com.galmezo.app.Model.history.History
import com.galmezo.app.core.utils.rotateBitmap
import com.galmezo.app.screens.Camera.photoCapture.CameraViewModel
import com.galmezo.app.screens.Snapshot.SnapshotScreen
import com.galmezo.app.screens.Tries.Tries
import com.galmezo.app.screens.Tries.JoinPreimumBtn
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import java.util.concurrent.Executor

/**
 * Picks one of two branches: the camera preview, or the crop and sheet flow. The default activity
 * casts the local context, so the screen must be hosted in a ComponentActivity or the cast throws
 * ClassCastException.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CameraScreen(
    model: CameraViewModel = viewModel(factory = CameraViewModel.Factory),
    didTakePicture: () -> Unit,
    didFinishEditing: () -> Unit,
    history: History?,
    didGetPayWallError: () -> Unit,
    navController: NavController,
    activity: ComponentActivity = LocalContext.current as ComponentActivity
) {


    val context = LocalContext.current
    val TAG = "AdDemo"

    // Raw bitmap from the camera or the gallery. It is cleared when the sheet is dismissed or a
    // paywall error ends the flow.
    var lastCapturedPhoto by remember { mutableStateOf<Bitmap?>(null) }
    // These flows are collected with the lifecycle, so they stop updating while the screen is
    // below STARTED.
    val triesLeft by model.triesLeft.collectAsStateWithLifecycle()
    val cameraState by model.state.collectAsStateWithLifecycle()
    val isSubscribed by model.isSubscribed.collectAsStateWithLifecycle()
    // Switches the screen between the camera preview and the crop and sheet branch.
    var isPhotoCaptured by remember { mutableStateOf(false) }
    // Cropped result shown by SnapshotScreen. It stays null when the sheet is opened for a history
    // entry.
    var editedImage by remember { mutableStateOf<ImageBitmap?>(null) }
    var selectedImage by remember { mutableStateOf<ImageBitmap?>(null) }
    var showBottomSheet by remember { mutableStateOf(false) }
    // Holds at most one loaded ad. Null means none is ready, either because loading is still in
    // progress or because it failed.
    var rewardedAd by remember { mutableStateOf<RewardedAd?>(null) }

    // Skipping the partially expanded state makes the sheet open fully expanded.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)

    // Loading is asynchronous. The callbacks write rewardedAd, and that write recomposes the
    // screen. A failure only logs and leaves the ad null, so the watch button keeps doing nothing
    // until a later load succeeds.
    fun loadRewardedAd(context: Context) {
        val adRequest = AdRequest.Builder().build()
        val adUnitId = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX"
        RewardedAd.load(context, adUnitId, adRequest, object : RewardedAdLoadCallback() {
            override fun onAdFailedToLoad(adError: LoadAdError) {
                Log.d(TAG, "Rewarded ad failed: ${adError.message}")
                rewardedAd = null
            }

            override fun onAdLoaded(ad: RewardedAd) {
                Log.d(TAG, "Rewarded ad loaded")
                rewardedAd = ad
            }
        })
    }

    // Runs once when the screen enters composition. It asks the model for its manager info, which
    // feeds the tries and subscription flows, and starts loading the first ad.
    LaunchedEffect(Unit) {
        model.getInfoFromManager()
        loadRewardedAd(context)
    }


    // This runs during every composition while a history entry is given. It keeps the sheet flag
    // set and the capture flag cleared, so the else branch shows SnapshotScreen for that entry.
    if (history != null) {
        showBottomSheet = true
        isPhotoCaptured = false
    }

    //call updateTries() in the Rewarded Ad Callback
    if (!isPhotoCaptured && history == null) {
        // The preview is shown only when no photo is waiting to be cropped and no history entry is
        // being viewed.
        CameraContent(
            onPhotoCaptured = { bitmap ->
                didTakePicture()
                lastCapturedPhoto = bitmap
                isPhotoCaptured = true
            },
            amountOfTriesLeft = triesLeft,
            isSubscribed = isSubscribed,
            didGetPayWallError = { didGetPayWallError()},
            watchAnAdBtnClicked = {
                Log.d("CameraContent", "Watch Ad Button clicked")
                if (rewardedAd != null) {
                    // The lambda runs only when the reward is earned. A shown ad is spent either
                    // way, so a new one is requested at once and a later press has one ready.
                    rewardedAd!!.show(activity) { rewardItem ->

                        Log.d(TAG, "User earned reward: ${rewardItem.amount} ${rewardItem.type} time to update....")

                        // The model is asked to add tries. The lambda passed here only logs once
                        // the update is done.
                        model.updateTries {
                            Log.d("AdReward", "Tries successfully updated")
                        }


                    }
                    rewardedAd = null
                    loadRewardedAd(context)
                } else {
                    // A press before an ad has loaded only logs. The dialog stays open and the
                    // tries stay as they are.
                    Log.d(TAG, "Rewarded ad not ready")
                }
            }
        )

    } else {

        // Dismissing the sheet resets every capture flag, which returns the screen to the preview.
        // It then refreshes the model's info so the tries count is current and tells the caller
        // that editing has ended.
        if (showBottomSheet) {
            ModalBottomSheet(
                onDismissRequest = {
                    isPhotoCaptured = false
                    lastCapturedPhoto = null
                    showBottomSheet = false
                    editedImage = null
                    model.getInfoFromManager()
                    didFinishEditing()
                },
                sheetState = sheetState
            ) {

                // A paywall error from the snapshot clears the same state as a dismissal but skips
                // the info refresh, and then passes the error to the caller.
                SnapshotScreen(
                    image = editedImage,
                    selectedHistory = history,
                    didGetPayWallError = {
                        isPhotoCaptured = false
                        lastCapturedPhoto = null
                        showBottomSheet = false
                        editedImage = null
                        didGetPayWallError()
                    },
                    navController = navController
                )

            }
        }


        // isPhotoCaptured stays true while the crop runs and while the sheet is open, so the
        // cropper and the sheet share this branch.
        if (isPhotoCaptured) {

            // The ImageBitmap is made once for each lastCapturedPhoto, so the cropper is not reset,
            // composition settles, and clearing selectedImage removes the cropper.
            remember(lastCapturedPhoto) { selectedImage = lastCapturedPhoto?.asImageBitmap() }

            // selectedImage is non-null only from capture until the crop ends. A finished crop
            // nulls it and opens the sheet. A cancelled crop also clears isPhotoCaptured, so the
            // preview comes back without the sheet.
            selectedImage?.let {
                didTakePicture()
                ImageCropper(
                    image = it,
                    onFinishedCropping = { editedBitmap ->
                        editedImage = editedBitmap
                        selectedImage = null
                        showBottomSheet = true

                    },

                    cancelCropping = {
                        editedImage = null
                        selectedImage = null
                        showBottomSheet = false
                        isPhotoCaptured = false
                        didFinishEditing()
                    }
                )
            }
        }

    }

}

/**
 * Draws the live preview with capture, flash and gallery controls, plus a tries badge and a
 * subscription dialog for users without a subscription. Photos leave this composable only through
 * onPhotoCaptured.
 */
@Composable
private fun CameraContent(
    onPhotoCaptured: (Bitmap) -> Unit,
    amountOfTriesLeft: Int,
    isSubscribed: Boolean,
    didGetPayWallError: () -> Unit,
    watchAnAdBtnClicked: () -> Unit
) {


    val context = LocalContext.current
    val lifecycleOwner = LocalLifecycleOwner.current

    // The controller is remembered, so recompositions keep the same instance. It is attached and
    // bound to the lifecycle in the AndroidView factory below.
    val cameraController = remember {
        LifecycleCameraController(context)
    }

    var flashMode by remember { mutableStateOf(ImageCapture.FLASH_MODE_OFF) }

    var showSubscriptionDialog by remember { mutableStateOf(false) }

    // The picker returns a null Uri when the user backs out, and then nothing happens.
    val launcher = rememberLauncherForActivityResult(contract = ActivityResultContracts.GetContent()) { uri: Uri? ->

        uri?.let {
            val bitmap = try {
                // On API 28 and above, software allocation and a mutable result give a bitmap
                // whose pixels can be read and changed, which hardware bitmaps do not allow.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    val source = ImageDecoder.createSource(context.contentResolver, it)
                    ImageDecoder.decodeBitmap(source) { decoder, _, _ ->
                        decoder.allocator = ImageDecoder.ALLOCATOR_SOFTWARE
                        decoder.isMutableRequired = true
                    }
                } else {
                    // Below API 28, the MediaStore call decodes the image instead.
                    MediaStore.Images.Media.getBitmap(context.contentResolver, it)
                }
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
            bitmap?.let {
                onPhotoCaptured(it)
            }
        }

    }

    // Applies the flash mode on first composition and again each time flashMode changes.
    LaunchedEffect(flashMode) {
        cameraController.imageCaptureFlashMode = flashMode
    }

    Scaffold(modifier = Modifier.fillMaxSize()) { innerPadding ->

        Box(modifier = Modifier.fillMaxSize()) {
            // The factory runs once. It attaches the controller and binds it to the lifecycle
            // owner, so the camera opens and closes with that lifecycle.
            AndroidView(
                factory = { ctx ->
                    PreviewView(ctx).apply {
                        layoutParams = LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT
                        )
                        setBackgroundColor(android.graphics.Color.BLACK)
                        // COMPATIBLE mode renders through a TextureView. FILL_START scales the
                        // preview to fill the view, anchors it at the top-left and crops the
                        // overflow.
                        implementationMode = PreviewView.ImplementationMode.COMPATIBLE
                        scaleType = PreviewView.ScaleType.FILL_START
                    }.also { previewView ->
                        previewView.controller = cameraController
                        cameraController.bindToLifecycle(lifecycleOwner)
                    }
                },
                modifier = Modifier
                    .fillMaxSize()
                    .padding(innerPadding)
            )

            // Capture Button
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .align(Alignment.BottomCenter)
                    .padding(bottom = 200.dp), contentAlignment = Alignment.Center
            ) {
                cameraButtons(
                    toggleFlash = {
                        flashMode = when (flashMode) {
                            ImageCapture.FLASH_MODE_ON -> ImageCapture.FLASH_MODE_AUTO
                            ImageCapture.FLASH_MODE_AUTO -> ImageCapture.FLASH_MODE_OFF
                            ImageCapture.FLASH_MODE_OFF -> ImageCapture.FLASH_MODE_ON
                            else -> ImageCapture.FLASH_MODE_OFF
                        }
                    },

                    capturePhoto = {
                        capturePhoto(
                            context = context,
                            cameraController = cameraController,
                            onPhotoCaptured = onPhotoCaptured
                        )
                    },

                    onClickGalery = {
                        launcher.launch("image/*")
                    }
                )
            }

            // The tries badge is shown only to users without a subscription.
            if (!isSubscribed) {


                Box(
                    modifier = Modifier
                        .align(Alignment.TopEnd)
                        .padding(top = 70.dp)
                        .padding(end = 16.dp),
                    contentAlignment = Alignment.TopStart
                ) {
                    Tries(
                        modifier = Modifier,
                        onStarBtnClick = { didGetPayWallError() },
                        onQuestionBtnClick = { showSubscriptionDialog = true },
                        amountOfTriesLeft = amountOfTriesLeft.toString()
                    )
                }
            }

            // Confirming closes the dialog and raises the paywall. The ad option leaves the dialog
            // open, so the count it shows updates once the tries change.
            if (showSubscriptionDialog) {
                subscribeDialog(
                    dismissDialog = { showSubscriptionDialog = false },
                    confirmBtnWasPressed = {
                        showSubscriptionDialog = false
                        didGetPayWallError()
                    },
                    questionsRemaining = amountOfTriesLeft.toString(),
                    watchAnAdBtnClicked = {watchAnAdBtnClicked()})

            }


        }

    }


}

/**
 * Puts the premium button, an "or" label and a clickable ad line together in the dialog's confirm
 * slot, with an empty body. A tap outside the dialog or a back press calls dismissDialog.
 */
@Composable
fun subscribeDialog(
    dismissDialog: () -> Unit,
    confirmBtnWasPressed: () -> Unit,
    questionsRemaining: String,
    watchAnAdBtnClicked: () -> Unit
) {
    AlertDialog(
        onDismissRequest = { dismissDialog() },
        confirmButton = {
            Box(
                modifier = Modifier.fillMaxWidth(),
                contentAlignment = Alignment.Center
            ) {
                Column(
                    horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.spacedBy(10.dp)
                ) {

                    JoinPreimumBtn(
                        dismiss = true,
                        confirmBtnWasPressed = { confirmBtnWasPressed() }
                    )

                    Text(
                        text = "or",
                        fontSize = 14.sp,
                        fontWeight = FontWeight.Normal,
                        textAlign = TextAlign.Center,
                    )

                    // This plain text is made clickable, so only taps on the text area start the
                    // ad.
                    Text(
                        "Watch an ad to get one question",
                        modifier = Modifier.clickable { watchAnAdBtnClicked() },
                        fontSize = 16.sp,
                        fontWeight = FontWeight.SemiBold,
                        textAlign = TextAlign.Center,
                    )
                }
            }
        },
        title = {
            Text(
                "You have $questionsRemaining Questions Remaining",
                fontSize = 22.sp,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center
            )
        },
        text = { })
}

/**
 * Captures into memory instead of to a file. Because the callbacks run on the main executor,
 * onPhotoCaptured can update Compose state directly.
 */
private fun capturePhoto(
    context: Context,
    cameraController: LifecycleCameraController,
    onPhotoCaptured: (Bitmap) -> Unit
) {

    val mainExecutor: Executor = ContextCompat.getMainExecutor(context)
    cameraController.takePicture(mainExecutor, object : ImageCapture.OnImageCapturedCallback() {
        override fun onCaptureSuccess(image: ImageProxy) {
            // convert to bitmap


            val bitmap = image.toBitmap()


            // rotate if needed
            val rotationDegrees = image.imageInfo.rotationDegrees
            // rotationDegrees is how far the frame must turn clockwise to be upright, for example
            // 90 for a portrait shot from a sensor mounted in landscape.
            val rotatedBitmap = bitmap.rotateBitmap(rotationDegrees)

            onPhotoCaptured(rotatedBitmap)
            // Closing the proxy after the bitmap is built releases its buffer so the camera can
            // deliver later captures.
            image.close()

        }

        // A failed capture is only logged, so the preview stays up with nothing passed on.
        override fun onError(exception: ImageCaptureException) {
            Log.e("CameraContent", "Error capturing image", exception)

        }
    })
}
