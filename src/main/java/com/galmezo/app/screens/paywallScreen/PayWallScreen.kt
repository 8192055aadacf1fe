/*
 * Shows the subscription paywall: subscription options, the current selection and the purchase
 * state are read from PaywallViewmodel's LiveData as Compose state, and the screen draws a logo, a
 * carousel, subscription cards and a gradient purchase button. Tapping a card records the
 * selection in the viewmodel, and the button starts a purchase for that selection with the current
 * Activity. When the purchase state becomes Success, the caller's didPayForSubscription callback
 * runs. Two small composables style the purchase button and a restore-purchase label.
 */
package com.galmezo.app.screens.paywallScreen

import android.app.Activity
import android.util.Log
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import com.galmezo.app.R
import com.galmezo.app.ui.theme.manrope

/**
 * When no viewmodel is passed, one is built with PaywallViewmodel.Factory and kept by the current
 * ViewModelStoreOwner, so recompositions reuse the same instance and its state. The LaunchedEffect
 * is keyed on purchaseState. It restarts only when the observed value changes to one not equal to
 * the previous value, and it also runs on first entering composition. So if the screen enters
 * composition while Success is already held, didPayForSubscription is called again.
 */
@Composable
fun PayWallScreen (
    navController: NavController,
    viewmodel: PaywallViewmodel = viewModel(factory=PaywallViewmodel.Factory),
    didPayForSubscription : () -> Unit
) {

    // The empty-list initial value lets the cards render with no entries until the LiveData first
    // emits.
    val subscriptions by viewmodel.availableSubscriptions.observeAsState(emptyList())
    // Null until a card is picked. While it is null, the purchase button does nothing.
    val selectedProduct by viewmodel.selectedSubscription.observeAsState()
    val productDetails = viewmodel.productDetailsList.observeAsState(emptyList())

    // Collect the purchase state
    val purchaseState by viewmodel.purchaseState.observeAsState(PaywallViewmodel.PurchaseState.Idle)


    // Handle purchase state changes using LaunchedEffect
    LaunchedEffect(purchaseState) {
        Log.d("PurchaseState", purchaseState.toString()) // Use .toString() to get the state's description

        // Only Success triggers the callback. Every other state is just logged.
        if (purchaseState is PaywallViewmodel.PurchaseState.Success) {
            Log.d("PurchaseState", "reached Success")
            didPayForSubscription()
        }
    }

    // Purchases need an Activity; without one nothing is shown
    val context = LocalContext.current
    // This return comes after the LaunchedEffect is set up, so the success callback still fires
    // even when the Context is not an Activity and no UI is drawn.
    val activity = context as? Activity ?: return

    // The pager takes its page count from images alone, which gives two pages here. Titles and
    // descriptions are kept in the same page order.
    val images = listOf(
        R.drawable.snapandsolve,
        R.drawable.onetapstudy
    )

    val titles = listOf(
        "One Tap Study Materials",
        "AI Powered Learning",
    )
    val descriptions = listOf(
        "Turn your Lectures, Videos and more into personalized study materials instantly",
        "Experience the future of efficient and effective learning."
    )

    val pagerState = rememberPagerState(pageCount = {
        images.size
    })


    Scaffold(
        topBar = {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 20.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                IconButton(onClick = { navController.navigateUp() }) {

                }
            }
        },
        content = { padding ->
            Column(modifier = Modifier.padding(padding), horizontalAlignment = Alignment.CenterHorizontally) {
                Image(
                    painter = painterResource(R.drawable.logo),
                    contentDescription = "logo",
                    modifier = Modifier
                        .width(103.dp)
                        .height(40.dp),
                    contentScale = ContentScale.Fit
                )


                Column( verticalArrangement = Arrangement.spacedBy(20.dp),
                    horizontalAlignment = Alignment.CenterHorizontally) {
                    CarouselContent(pagerState, images, titles, descriptions)
                    // The logged selectedProduct is the value captured at the last recomposition,
                    // so it shows the selection from before this tap. viewmodel.selectProduct then
                    // sets the new one.
                    subscriptionCards(
                        subscriptionInfo = subscriptions,
                        onSelectProduct = { subscription ->
                            Log.d("selectedproduct2",  selectedProduct.toString())
                            viewmodel.selectProduct(subscription)
                        }
                    )
                    // The activity captured here is already known to be non-null because of the
                    // early return. The ?.let skips the purchase call when nothing has been
                    // selected.
                    startAskingBtn(onClick = {
                        Log.d("selectedproduct",  selectedProduct.toString())
                        selectedProduct?.let{
                            viewmodel.initiatePurchase(activity,
                                it
                            )
                        }

                    })
                }



            }



        }

    )

}

/**
 * A centered 12sp SemiBold Manrope label in the same accent color as the button's gradient end.
 */
@Composable
fun restorePurchaseTitle () {
    Text(
        text = "Restore Purchase?",
        color =  Color(0xFF492EF4),
        fontSize = 12.sp,
        fontWeight = FontWeight.SemiBold,
        fontFamily = manrope,
        textAlign = TextAlign.Center
    )
}

/**
 * A fixed 350×60 dp box with a centered label. Compose applies modifiers in the order written, so
 * reordering background, clickable, border and shadow changes what each one draws over and which
 * area shows the click indication.
 */
@Composable
fun startAskingBtn(onClick: () -> Unit) {
    // One radius is shared so the gradient, the border and the shadow all use matching rounded
    // shapes.
    val cornerRadius = 12.dp

    Box(
        modifier = Modifier
            .width(350.dp)
            .height(60.dp)
            .background(
                brush = Brush.verticalGradient(
                    listOf(
                        Color(0xFF8381E7), // Start color
                        Color(0xFF492EF4)  // End color
                    )
                ),
                shape = RoundedCornerShape(cornerRadius)
            )
            .clickable(onClick = onClick) // Clickable modifier here
            .border(
                width = 1.dp,
                color = Color(0xFF9692F7),
                shape = RoundedCornerShape(cornerRadius)
            )
            .shadow(
                elevation = 16.dp,
                shape = RoundedCornerShape(cornerRadius),
                ambientColor = Color(0x4D463AD1),
                spotColor = Color(0x4D463AD1),
            ),
        contentAlignment = Alignment.Center
    ) {
        Text(
            text = "Start asking",
            color = Color.White,
            fontSize = 16.sp,
            fontWeight = FontWeight.Normal,
            fontFamily = manrope
        )
    }
}

@Preview(name = "Full Screen Preview", showBackground = true)
@Composable
private fun Preview_PayWallScreen() {

}
