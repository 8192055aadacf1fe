/*
 * Serializable request body that holds a single question string.
 */
package com.galmezo.app.Model.Snapshot

import kotlinx.serialization.Serializable

@Serializable
data class OCRRequest(
    val question: String,
)
