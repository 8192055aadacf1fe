/*
 * Builds a paywall row of two selectable subscription cards in Jetpack Compose. subscriptionCards
 * keeps the selected product id in remembered state and shows a spinner while the list is empty.
 * Otherwise it renders the first two entries through SubscriptionCardInfo, which wraps
 * BaseSubscriptionCardInfo in a clickable Box and can overlay a discountCard badge. A tap stores
 * that product's id, which re-renders the selection highlight, and then passes the product to the
 * caller's callback. paymentCardInfo drives the row with two sample products and logs each
 * selection.
 */
package com.galmezo.app.screens.paywallScreen

import android.util.Log
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.galmezo.app.ui.theme.manrope

@Composable
fun BaseSubscriptionCardInfo(subscriptionInfo : SubscriptionInfo,isSelected : Boolean ){

    // A selected card gets a darker border and a tinted container; discountCard repeats the same
    // pair of colors.
    val colorBoarder = if(isSelected) Color(0xff392bff) else Color(0xffb1bcd9)
    val cardContainerColor = if(isSelected) Color(0xfff6f7ff) else Color.White

    // Any product id that is not "galmezo_monthly" gets the "Yearly" label.
    val planName  = if(subscriptionInfo.productId == "galmezo_monthly") "Monthly" else "Yearly"

    // Keeps only digits and dots, so a display price such as "₹1,200.00" becomes "1200.00" before
    // parsing; currency symbols, spaces and grouping commas are dropped.
    val cleanedPrice = subscriptionInfo.price.filter { it.isDigit() || it == '.' }

    val priceNumeric = cleanedPrice.toFloat()

    // Any product id other than "galmezo_monthly" is treated as yearly. For example, 1200.00 / 4
    // = 300.00 per week, and 1000.00 / 52 ≈ 19.23 per week.
    val weeks = if(subscriptionInfo.productId == "galmezo_monthly") 4 else 52

    val pricePerWeek = priceNumeric/weeks

    // String.format without a Locale uses the device default, so the decimal separator shown
    // follows the device settings.
    val weeklyPrice = String.format("%.2f",pricePerWeek)



    Card(
        colors = CardDefaults.cardColors(containerColor = cardContainerColor),
        border = BorderStroke(0.5.dp, colorBoarder)
    ){
        // The fixed 130×140 dp size keeps every card the same size whatever the price length, with
        // the children centered and spaced 5 dp apart.
        Column(
            modifier = Modifier
                .width(130.dp)
                .height(140.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(5.dp,Alignment.CenterVertically),
        ){
            Text(
                fontFamily = manrope,
                text = planName,   //monthly or yearly
                fontWeight = FontWeight.Bold,
                fontSize = 12.sp,
                color = Color(0xff492ef4),
                textAlign = TextAlign.Center
            )

            // Shows the raw price string from SubscriptionInfo, not the cleaned numeric value.
            Text(
                fontFamily = manrope,
                text = subscriptionInfo.price,
                fontWeight = FontWeight.Bold,
                fontSize = 22.sp,
                textAlign = TextAlign.Center
            )

            Column(
                horizontalAlignment = Alignment.CenterHorizontally,
            ){
                Text(
                    text = "$weeklyPrice/Week",
                    fontSize = 12.sp,
                    fontWeight = FontWeight.Normal,
                    color = Color(0xff808080),
                    textAlign = TextAlign.Center
                )

                Text(
                    text = "Billed Monthly",
                    fontSize = 12.sp,
                    fontWeight = FontWeight.Normal,
                    color = Color(0xff808080),
                    textAlign = TextAlign.Center
                )
            }
        }


        }

}

@Composable
fun SubscriptionCardInfo(
    subscriptionInfo: SubscriptionInfo,
    showDiscount : Boolean,
    isSelected: Boolean,
    onClick: (SubscriptionInfo) -> Unit
) {
    // The remembered interaction source together with indication = null makes the whole card
    // tappable without a ripple.
    val interactionSource = remember { MutableInteractionSource() }

    // TopCenter alignment stacks the discount badge over the top middle of the base card, and its
    // -20 dp offset lifts it partly above the card's edge.
    Box(
        modifier = Modifier
            .clickable(
                interactionSource = interactionSource,
                indication = null
            ) { onClick(subscriptionInfo) }
        ,
        contentAlignment = Alignment.TopCenter
    ) {
        BaseSubscriptionCardInfo(
            subscriptionInfo, isSelected)

        if(showDiscount){
            // Passes true, so the badge always uses the selected colors whether or not this card
            // is selected.
            discountCard(true, offsetY = (-20).dp)
        }

    }
}

@Composable
fun discountCard(isSelected: Boolean,offsetX : Dp = 0.dp,offsetY : Dp = 0.dp){

    val colorBoarder = if(isSelected) Color(0xff392bff) else Color(0xffb1bcd9)
    val cardContainerColor = if(isSelected) Color(0xfff6f7ff) else Color.White

    // offset moves the drawn card without changing the space it takes in layout, so the badge does
    // not push the base card down.
    Card(
        modifier =  Modifier
        .offset(
            x = offsetX,
            y = offsetY
        )
        .padding(all = 8.dp),
        colors = CardDefaults.cardColors(containerColor = cardContainerColor),
        border = BorderStroke(0.5.dp, colorBoarder)
    ){

    }
}

@Composable
fun subscriptionCards(
    subscriptionInfo: List<SubscriptionInfo>,
    onSelectProduct :  (SubscriptionInfo) ->Unit
){

    // Starts with "galmezo_monthly" selected; if no listed product has that id, no card is
    // highlighted until the first tap.
    var selectedProductId by remember { mutableStateOf("galmezo_monthly") }

    when (subscriptionInfo.size) {
        // An empty list is treated as still loading, so a centered spinner fills the available
        // space.
        0 -> {
            // No products available
            Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment =  Alignment.Center
            ) {
               CircularProgressIndicator()
            }
        }

        else -> {
            // Reads indexes 0 and 1 directly, so the list must have at least two entries; any
            // entries after the second are not shown.
            Row (
                horizontalArrangement = Arrangement.spacedBy(7.dp),
                verticalAlignment = Alignment.Top
            ){
                // The discount badge appears only on the card whose product id is
                // "answerai_yearly".
                SubscriptionCardInfo(subscriptionInfo[0],(subscriptionInfo[0].productId == "answerai_yearly"),(selectedProductId == subscriptionInfo[0].productId), { product ->
                    // Handle selection
                    selectedProductId = product.productId
                    onSelectProduct(product)
                })
                // This zero-width Spacer gives the Row a height of at least 100 dp. Because
                // spacedBy adds a gap on each side of it, the cards end up 7 + 7 = 14 dp apart.
                Spacer(modifier = Modifier.height(100.dp))
                SubscriptionCardInfo(subscriptionInfo[1],(subscriptionInfo[1].productId == "answerai_yearly"),(selectedProductId == subscriptionInfo[1].productId), { product ->
                    // Handle selection
                    selectedProductId = product.productId
                    onSelectProduct(product)
                })
            }
        }
    }

}


@Composable
fun paymentCardInfo(){
    Column(

    ) {
        Spacer(modifier = Modifier.height(100.dp))

        // With these samples, the monthly card starts selected and shows 1200 / 4 = "300.00/Week".
        // The yearly card shows 1000 / 52 ≈ "19.23/Week" and carries the discount badge.
        subscriptionCards(listOf(SubscriptionInfo("galmezo_monthly", " Monthly (GalmeZo)", "some description", "₹1,200.00", "P1M"),SubscriptionInfo("answerai_yearly", "Yearly (GalmeZo)", "some description", "₹1,000.00", "P1Y"))) { selectedProduct ->
            // Handle when user selects a product
            Log.d("ProductSelected", "product: ${selectedProduct.productId}")
        }

    }

}
