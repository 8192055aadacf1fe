/*
 * Renders a swipeable carousel. Each pager page shows an image, a bold title and a description,
 * all taken from three parallel lists at that page's index. Below the pager is a row of dot
 * indicators. The caller owns the PagerState, so it sets the number of pages and can scroll or
 * observe the pager, and that same state decides which dot is highlighted. Colours, dot geometry,
 * image size and font sizes are parameters with defaults.
 */
package com.galmezo.app.screens.paywallScreen

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.galmezo.app.ui.theme.manrope

/**
 * Images, titles and descriptions are all indexed by the pager's page number, so each list needs
 * at least as many entries as the pager has pages, or the lookup throws IndexOutOfBoundsException.
 */
@Composable
fun CarouselContent(
    pagerState: PagerState,
    images: List<Int>,
    titles: List<String>,
    descriptions: List<String>,
    selectedColor: Color = Color(0xFF492EF4),
    unselectedColor: Color = Color.LightGray,
    dotSize: Dp = 10.dp,
    dotSpacing: Dp = 4.dp,
    imageWidth: Dp = 200.dp,
    imageHeight: Dp = 200.dp,
    titleFontSize: TextUnit = 25.sp,
    descriptionFontSize: TextUnit = 16.sp
) {
    Column(
        modifier = Modifier
            .fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        HorizontalPager(
            state = pagerState
        ) { page ->
            Column(
                modifier = Modifier.fillMaxWidth().padding(16.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // The title also serves as the accessibility description, and FillBounds stretches
                // the drawable to exactly imageWidth by imageHeight, ignoring its aspect ratio.
                Image(
                    painter = painterResource(id = images[page]),
                    contentDescription = titles[page],
                    modifier = Modifier
                        .width(imageWidth)
                        .height(imageHeight),
                    contentScale = ContentScale.FillBounds
                )
                Text(
                    text = titles[page],
                    fontSize = titleFontSize,
                    fontWeight = FontWeight.Bold,
                    modifier = Modifier.fillMaxWidth(),
                    fontFamily = manrope,
                    textAlign = TextAlign.Center
                )
                Spacer(modifier = Modifier.height(8.dp))
                Text(
                    text = descriptions[page],
                    fontSize = descriptionFontSize,
                    fontWeight = FontWeight.Normal,
                    modifier = Modifier.fillMaxWidth(),
                    fontFamily = manrope,
                    textAlign = TextAlign.Center
                )
            }
        }
        // The row only wraps its dots and sits centred because the outer column centres its
        // children horizontally.
        Row(
            modifier = Modifier,
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.Top
        ) {
            // The dot count follows images.size, not the pager's page count. Padding comes before
            // size, so each dot takes dotSize plus twice dotSpacing. With the defaults that is 10
            // + 2×4 = 18dp, leaving an 8dp gap between neighbouring dots.
            repeat(images.size) { index ->
                Box(
                    modifier = Modifier
                        .padding(dotSpacing)
                        .size(dotSize)
                        .clip(CircleShape)
                        .background(
                            if (pagerState.currentPage == index) {
                                // Reading pagerState.currentPage here makes the dots recompose as
                                // the user swipes, so the highlight moves to the page the pager
                                // treats as current.
                                selectedColor
                            } else {
                                unselectedColor
                            }
                        )
                )
            }
        }
    }
}
