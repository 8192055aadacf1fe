/*
 * Names the four corners of a rectangle, one enum constant each.
 */
package com.galmezo.app.screens.Camera

enum class Corner {TopLeft, TopRight, BottomLeft, BottomRight}
