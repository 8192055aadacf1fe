/*
 * Lets the user frame part of a photo before it is used. ImageCropper draws the image letterboxed
 * in a canvas, overlays the crop rectangle and routes corner drags to moveCorner. Confirm passes
 * cropImage's result back. fit converts between image pixels and canvas pixels, and both the
 * gesture handler and the drawing call it, so a touch lands on the corner that is drawn. cropRect
 * holds image pixels and only changes when a corner is dragged.
 */
package com.galmezo.app.screens.Camera

import android.graphics.Bitmap
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asAndroidBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import kotlin.math.min
import kotlin.math.roundToInt

/**
 * Shows the photo with a crop rectangle whose four corners are dragged. The rectangle is kept in
 * image pixels, starts as the whole image, and Confirm hands back exactly that part of it.
 */
@Composable
fun ImageCropper(
    image: ImageBitmap,
    onFinishedCropping: (ImageBitmap) -> Unit,
    cancelCropping: () -> Unit
) {
    // Keyed on image, so a new photo resets the rectangle to its full bounds, while recompositions
    // with the same image keep the user's crop.
    var cropRect by remember(image) { mutableStateOf(Rect(0f, 0f, image.width.toFloat(), image.height.toFloat())) }
    // Stays null when a drag starts farther than 48 dp from every corner, and in that case the
    // drag is ignored.
    var draggedCorner by remember { mutableStateOf<Corner?>(null) }

    Column(modifier = Modifier.fillMaxSize().background(Color.Black)) {
        Canvas(
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth()
                .pointerInput(image) {
                    // This is the same fit the drawing uses, so a touch converts to image pixels
                    // consistently with what is on screen.
                    val (scale, origin) = fit(image, size.width.toFloat(), size.height.toFloat())
                    detectDragGestures(
                        onDragStart = { start ->
                            // The corner under the finger, within 48 dp, is the one that moves.
                            draggedCorner = Corner.entries
                                .map { it to origin + cornerOf(cropRect, it) * scale }
                                .filter { (it.second - start).getDistance() <= 48.dp.toPx() }
                                .minByOrNull { (it.second - start).getDistance() }?.first
                        },
                        onDragEnd = { draggedCorner = null },
                        onDrag = { change, dragAmount ->
                            draggedCorner?.let {
                                // The change is consumed only while a corner is held, so other
                                // drags are left to other handlers.
                                change.consume()
                                // dragAmount is in canvas pixels, and dividing by scale turns it
                                // into image pixels. For example, at scale 0.5 a 40 px drag moves
                                // the corner 80 image pixels.
                                cropRect = moveCorner(cropRect, it, dragAmount / scale, image.width.toFloat(), image.height.toFloat())
                            }
                        }
                    )
                }
        ) {
            // Here size is the canvas size. For a 200x120 image in a 400x400 canvas, scale is
            // min(2, 3.33) = 2 and origin is (0, 80).
            val (scale, origin) = fit(image, size.width, size.height)
            drawImage(
                image,
                dstOffset = IntOffset(origin.x.roundToInt(), origin.y.roundToInt()),
                dstSize = IntSize((image.width * scale).roundToInt(), (image.height * scale).roundToInt())
            )
            // The rectangle is scaled like the image and shifted by the same origin, so it
            // outlines exactly the region Confirm will cut.
            drawRect(Color.White, origin + cropRect.topLeft * scale, cropRect.size * scale, style = Stroke(2.dp.toPx()))
            // Each handle is an 8 dp circle, much smaller than the 48 dp radius in which a touch
            // grabs it.
            Corner.entries.forEach { drawCircle(Color.White, 8.dp.toPx(), origin + cornerOf(cropRect, it) * scale) }
        }
        Row(
            modifier = Modifier.fillMaxWidth().padding(16.dp),
            horizontalArrangement = Arrangement.SpaceBetween
        ) {
            Button(onClick = cancelCropping, colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF51586B))) {
                Text("Cancel")
            }
            // The crop is computed only on Confirm, from the current cropRect. Cancel returns
            // without touching the image.
            Button(onClick = { onFinishedCropping(cropImage(image, cropRect)) }, colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF6150EF))) {
                Text("Confirm")
            }
        }
    }
}

/**
 * The scale and top-left corner that fit the image, centred, into an area of the given size.
 */
private fun fit(image: ImageBitmap, width: Float, height: Float): Pair<Float, Offset> {
    // The smaller ratio wins so that the whole image fits, and the other axis gets equal margins.
    // For example, a 200x120 image in a 300x300 area gives scale 1.5 and origin (0, 60).
    val scale = min(width / image.width, height / image.height)
    return scale to Offset((width - image.width * scale) / 2, (height - image.height * scale) / 2)
}

/**
 * Maps each Corner to the matching point of rect, for both hit-testing and drawing.
 */
private fun cornerOf(rect: Rect, corner: Corner): Offset = when (corner) {
    Corner.TopLeft -> rect.topLeft
    Corner.TopRight -> rect.topRight
    Corner.BottomLeft -> rect.bottomLeft
    Corner.BottomRight -> rect.bottomRight
}

private operator fun Size.times(scale: Float) = Size(width * scale, height * scale)

/**
 * Moves one corner by the drag, kept inside the image and at least a tenth of its sides away from
 * the opposite corner.
 */
fun moveCorner(rect: Rect, corner: Corner, drag: Offset, width: Float, height: Float): Rect {
    // Only the two edges that meet at the chosen corner move. Each is clamped between the image
    // border and the opposite edge minus a tenth of that image side. For example, with width 200
    // and right at 150, left can go no further than 130.
    val left = if (corner == Corner.TopLeft || corner == Corner.BottomLeft) (rect.left + drag.x).coerceIn(0f, rect.right - width / 10) else rect.left
    val right = if (corner == Corner.TopRight || corner == Corner.BottomRight) (rect.right + drag.x).coerceIn(rect.left + width / 10, width) else rect.right
    // The vertical edges follow the same rule with the image height. Because of this, the
    // rectangle never leaves the image and never shrinks below a tenth of it in either direction.
    val top = if (corner == Corner.TopLeft || corner == Corner.TopRight) (rect.top + drag.y).coerceIn(0f, rect.bottom - height / 10) else rect.top
    val bottom = if (corner == Corner.BottomLeft || corner == Corner.BottomRight) (rect.bottom + drag.y).coerceIn(rect.top + height / 10, height) else rect.bottom
    return Rect(left, top, right, bottom)
}

/**
 * Copies the pixels inside rect, rounded to whole pixels, into a new image.
 */
fun cropImage(image: ImageBitmap, rect: Rect): ImageBitmap {
    // Each edge is rounded on its own, so the crop follows the drawn edges. For example, left 10.4
    // and right 50.6 give left 10 and width 41.
    val left = rect.left.roundToInt()
    val top = rect.top.roundToInt()
    // The size is at least one pixel, because Bitmap.createBitmap rejects a width or height of
    // zero.
    val width = (rect.right.roundToInt() - left).coerceAtLeast(1)
    val height = (rect.bottom.roundToInt() - top).coerceAtLeast(1)
    // The region is taken from the Android bitmap behind image. It must lie inside that bitmap,
    // which holds because moveCorner keeps the rectangle within the image bounds.
    return Bitmap.createBitmap(image.asAndroidBitmap(), left, top, width, height).asImageBitmap()
}
